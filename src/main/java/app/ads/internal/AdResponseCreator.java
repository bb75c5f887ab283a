/*
 * Rebuilds an AdResponseParcel from a tagged-field parcel, reading headers until the end position
 * from validateObjectHeader and routing each one by id. Ids 1 to 8 mirror the writes in
 * AdResponseParcel.writeToParcel: the request id, the timestamp, a nested c1_2, a Bundle, then
 * four strings. The collected values go to the AdResponseParcel constructor in id order.
 */
package app.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.c1_2;

import parcel.ParcelReader;

public final class AdResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        // Every field starts empty, so a field missing from the parcel arrives as null, or as 0
        // for the timestamp.
        String requestId = null;
        long timestamp = 0;
        c1_2 error = null;
        Bundle extras = null;
        String adUnitId = null;
        String mediationId = null;
        String sessionId = null;
        String creativeId = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    requestId = ParcelReader.createString(parcel, header);
                    break;
                case 2:
                    timestamp = ParcelReader.readLong(parcel, header);
                    break;
                case 3:
                    error = ParcelReader.createParcelable(parcel, header, c1_2.CREATOR);
                    break;
                case 4:
                    extras = ParcelReader.createBundle(parcel, header);
                    break;
                case 5:
                    adUnitId = ParcelReader.createString(parcel, header);
                    break;
                case 6:
                    mediationId = ParcelReader.createString(parcel, header);
                    break;
                case 7:
                    sessionId = ParcelReader.createString(parcel, header);
                    break;
                case 8:
                    creativeId = ParcelReader.createString(parcel, header);
                    break;
                default:
                    // Unknown ids are passed to skipUnknownField instead of being stored, and a
                    // repeated known id simply overwrites the earlier value.
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // This runs only after the loop has reached end.
        ParcelReader.ensureAtEnd(parcel, end);
        return new AdResponseParcel(requestId, timestamp, error, extras, adUnitId, mediationId, sessionId, creativeId);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AdResponseParcel[size];
    }
}
