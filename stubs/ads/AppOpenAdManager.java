// Stand-in for the Google Mobile Ads app-open ad manager: no ad network here, so no ad is ever
// shown and the caller's callback runs at once.
package ads;

import android.app.Activity;

import com.calrinia.controlcenterios.MainApp;

public class AppOpenAdManager {
    public boolean showing = false;

    public void showAd(Activity activity) {
    }

    public void showAdIfAvailable(Activity activity, MainApp.AdCallback callback) {
        callback.onClosed();
    }
}
