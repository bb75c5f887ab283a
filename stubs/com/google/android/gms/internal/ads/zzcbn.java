// Stands in for the Google Mobile Ads SDK internal type zzcbn: logging.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class zzcbn {
    private static final String TAG = "Ads";

    private zzcbn() {
    }

    public static void zzk(String message, Throwable t) {
        Log.w(TAG, message, t);
    }

    public static void zzl(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
