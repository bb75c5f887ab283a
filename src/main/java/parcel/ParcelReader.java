/*
 * Decodes the field format that ParcelWriter writes. Each field begins with an int header: the low
 * 16 bits are the field id, and the high 16 bits are the payload size, or all ones when the size
 * follows in the next int. Each read checks that size against the bytes left before using it.
 * Variable-size reads then jump to the payload end, so a field read short or long does not shift
 * the next header.
 */
package parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads what ParcelWriter writes. A creator takes the end offset from validateObjectHeader, reads
 * field headers until it gets there, and calls ensureAtEnd. A malformed parcel throws ParseException.
 */
public final class ParcelReader {
    /**
     * Field id of an object header. ParcelWriter.beginObjectHeader writes it, and
     * validateObjectHeader rejects any other id.
     */
    static final int OBJECT_HEADER = 0x4F45;

    public static final class ParseException extends RuntimeException {
        ParseException(String message, Parcel parcel) {
            super(message + " (position " + parcel.dataPosition() + ", size " + parcel.dataSize() + ")");
        }
    }

    private interface Read<T> {
        T from(Parcel parcel);
    }

    private ParcelReader() {
    }

    /** Returns the absolute offset where the object ends. */
    public static int validateObjectHeader(Parcel parcel) {
        int header = readHeader(parcel);
        if (getFieldId(header) != OBJECT_HEADER) {
            throw new ParseException("Expected object header, got 0x" + Integer.toHexString(header), parcel);
        }
        int size = readSize(parcel, header);
        // The size counts from just after the header and size words. For example, a 24-byte body
        // starting at offset 8 ends at 32.
        return parcel.dataPosition() + size;
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        // Drops the size half; for example, header 0x00040007 is field 7.
        return header & 0xFFFF;
    }

    public static int readInt(Parcel parcel, int header) {
        // A fixed-size field must declare exactly the expected byte count, as ParcelWriter's
        // headers do; any other size throws instead of misreading the payload.
        checkSize(parcel, header, 4);
        return parcel.readInt();
    }

    public static long readLong(Parcel parcel, int header) {
        checkSize(parcel, header, 8);
        return parcel.readLong();
    }

    public static String createString(Parcel parcel, int header) {
        return read(parcel, header, Parcel::readString);
    }

    public static Bundle createBundle(Parcel parcel, int header) {
        return read(parcel, header, Parcel::readBundle);
    }

    public static <T> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return read(parcel, header, creator::createFromParcel);
    }

    public static IBinder readIBinder(Parcel parcel, int header) {
        return read(parcel, header, Parcel::readStrongBinder);
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        // Skips the payload by its declared size, which readSize has already bounded to the bytes
        // left.
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new ParseException("Object should end at " + end, parcel);
        }
    }

    /** Reads a variable-size field, then moves to the end of its payload whatever the value read. */
    private static <T> T read(Parcel parcel, int header, Read<T> read) {
        int size = readSize(parcel, header);
        // Size 0 is the empty field that ParcelWriter writes for a null value when writeNull is
        // set, so it reads back as null.
        if (size == 0) {
            return null;
        }
        int end = parcel.dataPosition() + size;
        T value = read.from(parcel);
        parcel.setDataPosition(end);
        return value;
    }

    private static void checkSize(Parcel parcel, int header, int expected) {
        int size = readSize(parcel, header);
        if (size != expected) {
            throw new ParseException("Field " + getFieldId(header) + " has size " + size + ", expected " + expected, parcel);
        }
    }

    private static int readSize(Parcel parcel, int header) {
        // When the high half is all ones, the size is in the next int; otherwise the high half is
        // the size, and >>> keeps it unsigned. For example, 0x00080003 gives size 8 for field 3.
        int size = (header & 0xFFFF0000) == 0xFFFF0000 ? parcel.readInt() : header >>> 16;
        // A negative size, or one longer than the remaining data, throws, so no later
        // setDataPosition can jump past the end.
        if (size < 0 || size > parcel.dataAvail()) {
            throw new ParseException("Field " + getFieldId(header) + " of size " + size + " runs past the end", parcel);
        }
        return size;
    }
}
