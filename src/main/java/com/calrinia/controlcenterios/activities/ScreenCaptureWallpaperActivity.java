/*
 * Gets screen-capture consent and hands it to ScreenCaptureManager, then closes. When launched
 * with the boolean extra "ScreenCaptureWallpaperActivity" set to true, it also asks the manager to
 * take a screenshot once consent is available.
 */
package com.calrinia.controlcenterios.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.controls.ScreenCaptureManager;

import ads.ToastHelper;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureWallpaperActivity extends Activity {


    private MediaProjectionManager projectionManager;

    /**
     * Read from the launch intent in onCreate; when false, the activity only collects consent.
     */
    private boolean wallpaperMode = false;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code used in onCreate. A refusal shows a toast and closes without
        // storing anything.
        if (requestCode == 100) {

            Log.e("TEST", "onActivityResult " + resultCode + " " + (data != null));
            if (resultCode != Activity.RESULT_OK) {
                ToastHelper.showToast(this, "Permission Denied", Toast.LENGTH_SHORT);
                finish();
                return;
            }
            // Stored before the screenshot call, so takeScreenshot can use the grant that was just
            // given.
            ScreenCaptureManager.getInstance(this).setProjectionData(resultCode, data);

            if (wallpaperMode) {
                ScreenCaptureManager.getInstance(this).takeScreenshot();
            }

            finish();

            Log.e("TEST", "onActivityResult " + resultCode + " " + (data != null));

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(getIntent() != null) {
            wallpaperMode = getIntent().getBooleanExtra("ScreenCaptureWallpaperActivity", false);
        }
        if(ScreenCaptureManager.getInstance(this).getProjectionData() != null){
            // Consent is already stored: no new dialog, and wallpaper mode captures at once.
            if (wallpaperMode) {
                ScreenCaptureManager.getInstance(this).takeScreenshot();
            }
            finish();
            return;
        }
        // Reached only when no consent is stored. The answer comes back through onActivityResult.
        this.projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 100);


    }


}
