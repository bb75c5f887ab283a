/*
 * Receives transactions under the IOnAdMetadataChangedListener descriptor and calls the abstract
 * onAdMetadataChanged; asInterface turns a binder into an AdMetadataListener.
 */
package app.ads.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzavh;

public abstract class AdMetadataListenerStub extends zzavh implements AdMetadataListener {
    public AdMetadataListenerStub() {
        super("com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }

    public static AdMetadataListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // queryLocalInterface returns the in-process object attached under this descriptor, so
        // same-process callers skip the proxy; any other binder is wrapped in
        // AdMetadataListenerProxy.
        IInterface local = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
        if (local instanceof AdMetadataListener) {
            return (AdMetadataListener) local;
        }
        return new AdMetadataListenerProxy(iBinder);
    }

    @Override
    protected final boolean zzbK(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        onAdMetadataChanged();
        reply.writeNoException();
        return true;
    }
}
