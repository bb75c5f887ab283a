/*
 * Broadcast receiver bound to a ControlCenterService. It reloads that service's panel view when
 * the Wi-Fi state, ringer mode or airplane mode changes, and createFilter supplies the matching
 * filter to register it with.
 */
package control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import com.calrinia.controlcenterios.service.ControlCenterService;

import app.controlpanel.ControlCenterView;

/**
 * Refreshes the panel's toggles when Wi-Fi, the ringer mode or airplane mode change.
 */
public class ControlReceiver extends BroadcastReceiver {
    private final ControlCenterService service;

    public ControlReceiver(ControlCenterService service) {
        this.service = service;
    }

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ControlCenterView view = service.getControlCenterView();
        // While the service has no panel view, the broadcast is simply ignored.
        if (view != null) {
            view.loadData(false);
        }
    }
}
