/*
 * Requests the one runtime permission named in the permission_extra string. When the result
 * arrives, the activity always finishes. finish is overridden, so every call to it also opens
 * NotificationShowIconActivity. A granted READ_EXTERNAL_STORAGE additionally stores wallpaper_type
 * 1 in AppSettings.
 */
package com.calrinia.controlcenterios.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import settings.AppSettings;

import ads.ToastHelper;

public class RequestPermissionActivity extends Activity {
    @Override
    public void finish() {
        super.finish();
        startActivity(new Intent(this, NotificationShowIconActivity.class));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent != null) {
            String permission = intent.getStringExtra("permission_extra");
            if (!(permission == null || permission == "")) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 15);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 15 is the request code used in onCreate.
        if (requestCode == 15) {
            // An empty result array means the request was interrupted.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastHelper.showToast(this, "Permission request was denied", Toast.LENGTH_SHORT);
            } else if (!permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AppSettings.getInstance(this).putInt("wallpaper_type", 1);
                }
            }
        }
        // Runs for every request code, so the overridden finish always follows a result.
        finish();
    }
}
