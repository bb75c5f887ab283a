/*
 * Binder interface grouping lifecycle calls, loads from an AdRequestParcel, and setters and
 * getters for listeners, ids, options and the attached view.
 */
package app.ads.internal;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.ads.internal.client.j0_2;
import com.google.android.gms.internal.ads.zzaxm;
import com.google.android.gms.internal.ads.zzbea;
import com.google.android.gms.internal.ads.zzbty;
import com.google.android.gms.internal.ads.zzbub;
import com.google.android.gms.internal.ads.zzbww;

import wrapper.ObjectWrapper;

public interface AdService extends IInterface {

    /**
     * The view arrives wrapped in an ObjectWrapper, and getView also returns an ObjectWrapper.
     */
    void attachView(ObjectWrapper view);

    void destroy();

    void pause();

    void resume();

    void start();

    void stop();

    boolean isReady();

    boolean isLoading();

    /**
     * Returns a boolean directly, whereas loadAdWithCallback reports through AdLoadCallback, whose
     * stub maps transaction code 1 to onAdLoaded and code 2 to onAdFailedToLoad.
     */
    boolean loadAd(AdRequestParcel request);

    void loadAdWithCallback(AdRequestParcel adRequestParcel, AdLoadCallback adLoadCallback);

    void setAdSizeListener(AdSizeListener sizeEvents);

    void setAdListener(AdListener adEvents);

    void setAdEventListener(AdEventListener adEvents);

    void setAppEventCallback(AppEventCallback appEvents);

    void setAdUnitId(String adUnitId);

    void setAdSlotData(zzbub slotData, String slotName);

    VideoController getVideoController();

    /**
     * The code travels as an AdRequestCodeParcel, a single int stored under parcel field id 2.
     */
    void setErrorCode(AdRequestCodeParcel errorCode);

    ObjectWrapper getView();

    Bundle getExtras();

    String getAdUnitId();

    void setMediationListener(zzbww listener);

    AdSizeListener getAdListener();

    /**
     * The returned NativeAdInfo exposes the AdResponseParcel along with its ids, extras and asset
     * list.
     */
    NativeAdInfo getAdInfo();

    AdEventListener getAdEventListener();

    Correlator getCorrelator();

    void setManualImpressions(zzaxm impressions);

    void setVideoOptions(zzbty videoOptions);

    void setManualMute(boolean muted);

    void setImmersiveMode(boolean immersive);

    void setMediationAdapter(String adapter);

    String getMediationAdapter();

    void setOnLoadedListener(AdLoadedListener loaded);

    void setPublisherCallback(zzbea callback);

    /**
     * Takes the same Correlator type that getCorrelator returns and that
     * AdManagerService.setCorrelator accepts.
     */
    void setCorrelator(Correlator correlator);

    void setAdOptions(j0_2 options);

    String getResponseId();

    void setFullScreenCallback(FullScreenCallback fullScreen);

    void setAdMetadataListener(OnLoadedListener metadataListener);

    void setRequestCallback(AdRequestCallback requestCallback);


}
