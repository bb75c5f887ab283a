/*
 * Binder interface that receives an AdInfo and reports a readiness flag.
 */
package app.ads.internal;

import android.os.IInterface;

public interface AdRequestCallback extends IInterface {

    void onAdRequest(AdInfo adInfo);

    boolean isReady();

}
