/*
 * Parcelable holder of two ints, a string and a long, all final and set only in the constructor.
 * writeToParcel frames them in one object header with numbered fields, and CREATOR rebuilds the
 * object from that form.
 */
package app.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

/**
 * Request details, written with ids 1 to 4 as AdInfoCreator reads them.
 */
public final class AdInfo extends ParcelableBase {
    public static final Parcelable.Creator<AdInfo> CREATOR = new AdInfoCreator();
    public final int first;
    public final int second;
    public final String text;
    public final long value;

    public AdInfo(int first, int second, String text, long value) {
        this.first = first;
        this.second = second;
        this.text = text;
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The returned start is kept so that finishObjectHeader can close the object that was
        // opened here.
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, first);
        ParcelWriter.writeInt(parcel, 2, second);
        ParcelWriter.writeString(parcel, 3, text, false);
        ParcelWriter.writeLong(parcel, 4, value);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
