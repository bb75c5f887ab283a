/*
 * Asks ControlCenterService to start in the foreground with is_show_icon set to false, then closes
 * at once without showing any screen. If MainActivity.canDrawOverlays reports no overlay
 * permission, it finishes without starting the service.
 */
package com.calrinia.controlcenterios.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrinia.controlcenterios.service.ControlCenterService;

public class NotificationHideIconActivity extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = new Intent(this, ControlCenterService.class);
        intent.setAction("com.calrinia.controlcenterios.action.startforeground");
        intent.putExtra("is_show_icon", false);
        if (!MainActivity.canDrawOverlays(this)) {
            finish();
            return;
        }
        this.startService(intent);
        this.finish();
    }
}
