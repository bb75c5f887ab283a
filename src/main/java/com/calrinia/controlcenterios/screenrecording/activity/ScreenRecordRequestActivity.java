/*
 * Opens the system screen-capture consent dialog as soon as it is created, forwards an accepted
 * result to RecorderService, and then closes.
 */
package com.calrinia.controlcenterios.screenrecording.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.calrinia.controlcenterios.screenrecording.service.RecorderService;

import ads.ToastHelper;

/** Asks for screen-capture consent and hands it to RecorderService, which starts recording. */
public class ScreenRecordRequestActivity extends Activity {

    private static final int REQUEST_CAPTURE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // No layout is set, so the consent dialog is all the user sees.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored and leave the activity open.
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, RecorderService.class)
                    .setAction(RecorderService.ACTION_START)
                    .putExtra(RecorderService.EXTRA_RESULT_CODE, resultCode)
                    .putExtra(RecorderService.EXTRA_RESULT_DATA, data);
            // startForegroundService is needed because RecorderService calls startForeground when
            // it begins. ContextCompat falls back to startService before API 26.
            ContextCompat.startForegroundService(this, intent);
        } else {
            ToastHelper.showToast(this, "Permission Denied", Toast.LENGTH_SHORT);
        }
        // The activity finishes whether consent was given or refused.
        finish();
    }
}
