package com.calrinia.controlcenterios.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.calrinia.controlcenterios.R;

import app.controlpanel.WindowParamsHelper;

public class QuitActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 5894 combines the sticky immersive, fullscreen, hide-navigation and matching layout
        // flags.
        getWindow().getDecorView().setSystemUiVisibility(5894);
        if (Build.VERSION.SDK_INT >= 28) {
            // Display cutout modes exist only from API 28.
            WindowParamsHelper.setDisplayCutoutMode(getWindow().getAttributes(), 1);
        }
        setContentView(R.layout.quit_layout);
        // The screen closes itself after one second.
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
