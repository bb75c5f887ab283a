package parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes fields as an int header (id in the low 16 bits, payload size in the high 16 bits) and the
 * payload. Variable-size payloads get the size 0xFFFF and the real size in the next int, filled in
 * once the payload is written. A null value is left out unless writeNull asks for an empty field.
 */
public final class ParcelWriter {
    private interface Write<T> {
        void to(Parcel parcel, T value);
    }

    private ParcelWriter() {
    }

    /** Returns the start of the object body, to be passed to finishObjectHeader. */
    public static int beginObjectHeader(Parcel parcel) {
        return begin(parcel, ParcelReader.OBJECT_HEADER);
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        finish(parcel, start);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        parcel.writeInt(4 << 16 | id);
        parcel.writeInt(value);
    }

    public static void writeLong(Parcel parcel, int id, long value) {
        parcel.writeInt(8 << 16 | id);
        parcel.writeLong(value);
    }

    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        write(parcel, id, value, writeNull, Parcel::writeString);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value, boolean writeNull) {
        write(parcel, id, value, writeNull, Parcel::writeBundle);
    }

    /** The value writes itself, so its creator reads it back from the start of the payload. */
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        write(parcel, id, value, writeNull, (p, v) -> v.writeToParcel(p, flags));
    }

    public static void writeIBinder(Parcel parcel, int id, IBinder value, boolean writeNull) {
        write(parcel, id, value, writeNull, Parcel::writeStrongBinder);
    }

    /** A null value writes nothing, or an empty field when writeNull is set; else a sized payload. */
    private static <T> void write(Parcel parcel, int id, T value, boolean writeNull, Write<T> payload) {
        if (value == null) {
            if (writeNull) {
                parcel.writeInt(id);
            }
            return;
        }
        int start = begin(parcel, id);
        payload.to(parcel, value);
        finish(parcel, start);
    }

    private static int begin(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finish(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
