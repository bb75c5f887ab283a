/*
 * Reads an AdInfo from a tagged-field parcel, looping over headers until the end position from
 * validateObjectHeader. Ids 1 and 2 are ints, 3 is a string and 4 is a long, and they go to the
 * AdInfo constructor in that order.
 */
package app.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class AdInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        long value = 0;
        int end = ParcelReader.validateObjectHeader(parcel);
        String text = null;
        int second = 0;
        int first = 0;
        // A repeated id overwrites the earlier value, so the last one wins, while ids not listed
        // go to skipUnknownField; fields that never appear stay 0 or null.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    first = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    second = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    text = ParcelReader.createString(parcel, header);
                    break;
                case 4:
                    value = ParcelReader.readLong(parcel, header);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new AdInfo(first, second, text, value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AdInfo[size];
    }
}
