// Stand-in for the Google Mobile Ads helper (banner, native and interstitial ads): no ad network
// here, so nothing loads and a shown interstitial ends at once.
package ads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class AdmobUtils {
    private static Runnable interstitialCallback;

    public static void initialize(Context context) {
    }

    public static void loadNativeAds(Activity activity, FrameLayout container, String adUnitId) {
    }

    public static void createBanner(Activity activity, FrameLayout container, String adUnitId) {
    }

    public static void loadInterstitial(Activity activity) {
    }

    public static void setInterstitialCallback(Runnable callback) {
        interstitialCallback = callback;
    }

    public static void showInterstitial(Activity activity) {
        if (interstitialCallback != null) {
            interstitialCallback.run();
        }
    }
}
