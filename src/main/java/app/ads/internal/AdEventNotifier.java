/*
 * Runnable that calls zze(1) on the stored zzbxq if one was given; a RemoteException from that
 * call is logged through zzcbn rather than thrown out of run.
 */
package app.ads.internal;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzbxq;
import com.google.android.gms.internal.ads.zzcbn;

public final class AdEventNotifier implements Runnable {
    public final zzbxq callback;

    @Override
    public final void run() {
        if (this.callback != null) {
            try {
                this.callback.zze(1);
            } catch (RemoteException e) {
                zzcbn.zzl("#007 Could not call remote method.", e);
            }
        }
    }

    public AdEventNotifier(zzbxq callback) {
        this.callback = callback;
    }
}
