/*
 * Runnable that calls zze(1) on the owner's callback and logs any RemoteException.
 */
package app.ads.internal;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzcbn;

final class AdLoadFailureNotifier implements Runnable {
    final AdLoaderOwner owner;

    @Override
    public final void run() {
        // The callback is read at run time, so one set after construction counts; a null callback
        // skips the call.
        if (this.owner.callback != null) {
            try {
                this.owner.callback.zze(1);
            } catch (RemoteException e) {
                zzcbn.zzk("Could not notify onAdFailedToLoad event.", e);
            }
        }
    }

    AdLoadFailureNotifier(AdLoaderOwner owner) {
        this.owner = owner;
    }

}
