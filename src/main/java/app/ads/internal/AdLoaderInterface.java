/*
 * Binder interface to read identifiers, start loads from an AdRequestParcel, and query the loading
 * state.
 */
package app.ads.internal;

import android.os.IInterface;

public interface AdLoaderInterface extends IInterface {

    String getAdUnitId();

    String getResponseId();

    void loadAd(AdRequestParcel adRequestParcel);

    void loadAdWithRetry(AdRequestParcel adRequestParcel, int i);

    boolean isLoading();

}
