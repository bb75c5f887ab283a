/*
 * Carries one int through a tagged-field parcel under id 2, and ErrorCodeCreator reads it back
 * from that same id.
 */
package app.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

public final class AdRequestCodeParcel extends ParcelableBase {
    /**
     * The field id here and the one in ErrorCodeCreator must stay in step, or the value comes back
     * as 0.
     */
    public static final Parcelable.Creator<AdRequestCodeParcel> CREATOR = new ErrorCodeCreator();
    public final int errorCode;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 2, this.errorCode);
        ParcelWriter.finishObjectHeader(parcel, start);
    }

    public AdRequestCodeParcel(int errorCode) {
        this.errorCode = errorCode;
    }
}
