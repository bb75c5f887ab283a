// Stands in for the Google Mobile Ads SDK internal type zzbxq: a remote ad callback.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface zzbxq {
    void zze(int code) throws RemoteException;
}
