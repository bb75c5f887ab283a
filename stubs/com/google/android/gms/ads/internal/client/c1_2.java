// Stands in for the Google Mobile Ads SDK internal type c1_2: the ad-error parcel (ids 1 to 5).
package com.google.android.gms.ads.internal.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.ads.internal.AdErrorCreator;
import parcel.ParcelWriter;
import parcel.ParcelableBase;

public final class c1_2 extends ParcelableBase {
    public static final Parcelable.Creator<c1_2> CREATOR = new AdErrorCreator();
    public final int code;
    public final String message;
    public final String detail;
    public final c1_2 cause;
    public final IBinder binder;

    public c1_2(int code, String message, String detail, c1_2 cause, IBinder binder) {
        this.code = code;
        this.message = message;
        this.detail = detail;
        this.cause = cause;
        this.binder = binder;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, code);
        ParcelWriter.writeString(parcel, 2, message, false);
        ParcelWriter.writeString(parcel, 3, detail, false);
        ParcelWriter.writeParcelable(parcel, 4, cause, flags, false);
        ParcelWriter.writeIBinder(parcel, 5, binder, false);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
