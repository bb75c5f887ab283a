/*
 * Binder interface exposing ids, extras, an untyped asset List and an AdResponseParcel.
 */
package app.ads.internal;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface NativeAdInfo extends IInterface {

    String getAdUnitId();

    AdResponseParcel getResponseParcel();

    List getAssets();

    Bundle getExtras();

    String getSessionId();

    String getMediationId();

}
