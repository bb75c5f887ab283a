/*
 * Starts RecordingFloatingTouchService and finishes at once, so the activity only relays the
 * request and leaves no screen behind.
 */
package com.calrinia.controlcenterios.screenrecording.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrinia.controlcenterios.screenrecording.view.RecordingFloatingTouchService;

/** Shows the floating recording control and closes. */
public class ScreenRecordingSetupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, RecordingFloatingTouchService.class));
        finish();
    }
}
