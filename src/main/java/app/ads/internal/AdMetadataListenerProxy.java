/*
 * Sends onAdMetadataChanged to another process as a blocking binder transaction and checks the
 * reply for an exception that the remote side reported.
 */
package app.ads.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzcbn;

/**
 * Calls a remote AdMetadataListener through its binder with transaction code 1. A RemoteException is
 * logged, since onAdMetadataChanged cannot throw it.
 */
final class AdMetadataListenerProxy implements AdMetadataListener {
    private final IBinder remote;

    AdMetadataListenerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onAdMetadataChanged() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must match the descriptor that the remote stub checks, or the call is
            // rejected.
            data.writeInterfaceToken("com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
            remote.transact(1, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            zzcbn.zzl("#007 Could not call remote method.", e);
        } finally {
            // Both parcels go back to the pool on every path, including when transact throws.
            reply.recycle();
            data.recycle();
        }
    }
}
