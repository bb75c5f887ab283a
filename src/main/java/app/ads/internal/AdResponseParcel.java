/*
 * Holds an ad response and writes it as a tagged-field parcel with ids 1 to 8, which
 * AdResponseCreator reads back through CREATOR. The write order and the constructor's parameter
 * order both follow the ids, so a new field needs an id in writeToParcel, a case in
 * AdResponseCreator and a constructor parameter.
 */
package app.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.c1_2;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

public final class AdResponseParcel extends ParcelableBase {
    public static final Parcelable.Creator<AdResponseParcel> CREATOR = new AdResponseCreator();
    public final String adUnitId;
    public final Bundle extras;
    public final String requestId;
    /**
     * timestamp and error are not final, so they can change after construction, and the next
     * writeToParcel sends the current values.
     */
    public long timestamp;
    public final String mediationId;
    public final String sessionId;
    public final String creativeId;
    public c1_2 error;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeString(parcel, 1, this.requestId, false);
        ParcelWriter.writeLong(parcel, 2, this.timestamp);
        // flags is handed on to the nested c1_2, so it is written under the same parcel flags.
        ParcelWriter.writeParcelable(parcel, 3, this.error, flags, false);
        ParcelWriter.writeBundle(parcel, 4, this.extras, false);
        ParcelWriter.writeString(parcel, 5, this.adUnitId, false);
        ParcelWriter.writeString(parcel, 6, this.mediationId, false);
        ParcelWriter.writeString(parcel, 7, this.sessionId, false);
        ParcelWriter.writeString(parcel, 8, this.creativeId, false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }

    public AdResponseParcel(String requestId, long timeStamp, c1_2 error, Bundle extras, String adUnitId, String mediationId, String sessionId, String creativeId) {
        this.requestId = requestId;
        this.timestamp = timeStamp;
        this.error = error;
        this.extras = extras;
        this.adUnitId = adUnitId;
        this.mediationId = mediationId;
        this.sessionId = sessionId;
        this.creativeId = creativeId;
    }


}
