/*
 * Binder interface that hands out an AdLoaderInterface and accepts the listeners, Correlator and
 * j0_2 options used alongside it.
 */
package app.ads.internal;

import android.os.IInterface;

import com.google.android.gms.ads.internal.client.j0_2;
import com.google.android.gms.internal.ads.zzbfw;
import com.google.android.gms.internal.ads.zzbhg;
import com.google.android.gms.internal.ads.zzbhj;
import com.google.android.gms.internal.ads.zzbhm;
import com.google.android.gms.internal.ads.zzbhp;
import com.google.android.gms.internal.ads.zzbht;
import com.google.android.gms.internal.ads.zzbhw;
import com.google.android.gms.internal.ads.zzbmm;
import com.google.android.gms.internal.ads.zzbmv;

import listeners.AdClickListener;
import listeners.PlayStoreListener;

public interface AdManagerService extends IInterface {

    /**
     * Returns the loader through which AdRequestParcel loads are started and through which its ids
     * and loading state are read.
     */
    AdLoaderInterface getAdLoader();

    void setAdListener(zzbhg listener);

    void setAppEventListener(zzbmv listener);

    /**
     * The same Correlator type is accepted by AdService.setCorrelator and returned by
     * AdService.getCorrelator.
     */
    void setCorrelator(Correlator correlator);

    void setAdClickListener(AdClickListener listener);

    void setRewardListener(zzbmm listener);

    /**
     * The same j0_2 type is also passed to AdService.setAdOptions.
     */
    void setAdOptions(j0_2 options);

    void setNativeAdListener(String id, zzbhp listener, zzbhm clickListener);

    void setVideoListener(zzbhj listener);

    void setAdSizeListener(zzbht listener, AdSizeListener sizeListener);

    void setOnPublisherAdListener(zzbhw listener);

    void setOmidListener(zzbfw listener);

    void setPlayStoreListener(PlayStoreListener listener);
}
