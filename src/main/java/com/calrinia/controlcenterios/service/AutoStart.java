/*
 * Starts ControlCenterService with its start-foreground action when a broadcast arrives, but only
 * if the is_enable setting is true (default true) and both overlay and write-settings permissions
 * are held.
 */
package com.calrinia.controlcenterios.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.calrinia.controlcenterios.activities.MainActivity;

import ads.DeviceUtils;
import ads.SystemUtils;
import settings.AppSettings;

public class AutoStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(AppSettings.getInstance(context).getBoolean("is_enable",true)) {
            if (MainActivity.canDrawOverlays(context) && SystemUtils.canWriteSettings(context)) {
                final Intent i = new Intent(context, ControlCenterService.class);
                i.setAction("com.calrinia.controlcenterios.action.startforeground");
                // Before Oreo a plain startService is enough; from Oreo on, a start from the
                // background has to be a foreground-service start.
                if (DeviceUtils.isOreoOrLater()) {
                    ContextCompat.startForegroundService(context, i);
                } else {
                    context.startService(i);
                }
            }
        }
    }
}
