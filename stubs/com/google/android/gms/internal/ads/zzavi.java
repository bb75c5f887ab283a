// Stands in for the Google Mobile Ads SDK internal type zzavi: reads transaction arguments.
package com.google.android.gms.internal.ads;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

public final class zzavi {
    private zzavi() {
    }

    /** Reads a nullable argument: a presence flag, then the object through its creator. */
    public static <T extends Parcelable> T zza(Parcel data, Parcelable.Creator<T> creator) {
        return data.readInt() == 0 ? null : creator.createFromParcel(data);
    }

    /** Checks that every argument was read. */
    public static void zzc(Parcel data) {
        if (data.dataAvail() > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + data.dataAvail());
        }
    }
}
