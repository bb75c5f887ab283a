package com.calrinia.controlcenterios.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import settings.PreferenceHelper;

/**
 * Launcher: the first start picks a language, later starts open the main screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean chosen = !PreferenceHelper.getInstance(this).getString("language_key", "").equals("");
        startActivity(new Intent(this, chosen ? MainActivity.class : SelectLanguageActivity.class));
        finish();
    }
}
