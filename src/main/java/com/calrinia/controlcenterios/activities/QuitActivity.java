/*
 * Shows quit_layout full screen, with the status and navigation bars hidden, and closes itself one
 * second later.
 */
package com.calrinia.controlcenterios.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.calrinia.controlcenterios.R;

import app.controlpanel.WindowParamsHelper;

public class QuitActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sticky immersive mode keeps the bars hidden; a swipe shows them only briefly. The layout
        // flags let the content draw behind the bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Cutout modes exist only from API 28, so on older devices the content stays clear of the
        // cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowParamsHelper.setDisplayCutoutMode(getWindow().getAttributes(),
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        setContentView(R.layout.quit_layout);
        // The Handler uses this thread's looper, so finish runs on the UI thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                QuitActivity.this.finish();
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
