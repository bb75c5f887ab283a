/*
 * Reads an AdRequestCodeParcel from a tagged-field parcel and keeps only field id 2, the id that
 * AdRequestCodeParcel writes.
 */
package app.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class ErrorCodeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        // Stays 0 when id 2 is absent; if id 2 repeats, the last value wins.
        int errorCode = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 2:
                    errorCode = ParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Every other id, including 1, is skipped rather than read.
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new AdRequestCodeParcel(errorCode);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AdRequestCodeParcel[size];
    }
}
