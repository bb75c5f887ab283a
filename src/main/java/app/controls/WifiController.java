/*
 * Opens the Wi-Fi settings screen and switches Wi-Fi in a way that depends on the Android version.
 * From Android 10 it shows the system internet connectivity panel, so the user switches Wi-Fi
 * there. Older versions switch Wi-Fi directly through WifiManager. isWifiEnabled reports the state
 * as 1 or 0.
 */
package app.controls;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

public class WifiController {

    private WifiManager wifiManager;

    private Context context;

    public WifiController(final Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifiSettings(){
        Intent intentOpenWifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        intentOpenWifiSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentOpenWifiSettings);
    }

    public void toggleWifi() {
        // From Android 10, setWifiEnabled no longer switches Wi-Fi for regular apps. Both branches
        // below open the same panel whatever the current state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (wifiManager.isWifiEnabled()) {
                Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(panelIntent);
            } else {
                Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                panelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(panelIntent);
            }
        } else {
            // Before Android 10, the state is flipped directly, which needs the CHANGE_WIFI_STATE
            // permission.
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            } else {
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    /**
     * Returns 1 when Wi-Fi is enabled and 0 otherwise, as an int rather than a boolean.
     */
    public int isWifiEnabled() {
        return wifiManager.isWifiEnabled() ? 1 : 0;
    }
}
