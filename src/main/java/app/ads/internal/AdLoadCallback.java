/*
 * Binder interface with a success callback and a failure callback that carries a c1_2.
 */
package app.ads.internal;

import android.os.IInterface;

import com.google.android.gms.ads.internal.client.c1_2;

public interface AdLoadCallback extends IInterface {
    void onAdFailedToLoad(c1_2 adError);

    void onAdLoaded();
}
