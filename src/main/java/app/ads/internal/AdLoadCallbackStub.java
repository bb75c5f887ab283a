/*
 * Receives transactions under the IAdLoadCallback descriptor and turns them into calls on the
 * abstract AdLoadCallback methods that subclasses implement.
 */
package app.ads.internal;

import android.os.Parcel;

import com.google.android.gms.ads.internal.client.c1_2;
import com.google.android.gms.internal.ads.zzavh;
import com.google.android.gms.internal.ads.zzavi;

public abstract class AdLoadCallbackStub extends zzavh implements AdLoadCallback {
    public AdLoadCallbackStub() {
        super("com.google.android.gms.ads.internal.client.IAdLoadCallback");
    }


    @Override
    protected final boolean zzbK(int code, Parcel data, Parcel reply, int flags) {
        // Code 1 maps to onAdLoaded and code 2 to onAdFailedToLoad with a c1_2 decoded from data;
        // any other code returns false without touching reply.
        switch (code) {
            case 1:
                onAdLoaded();
                reply.writeNoException();
                break;
            case 2:
                c1_2 error = (c1_2) zzavi.zza(data, c1_2.CREATOR);
                zzavi.zzc(data);
                onAdFailedToLoad(error);
                reply.writeNoException();
                break;
            default:
                return false;
        }
        return true;
    }
}
