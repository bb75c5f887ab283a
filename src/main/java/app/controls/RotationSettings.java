/*
 * Reads the ACCELEROMETER_ROTATION system setting, treating a missing setting as 0, and writes a
 * given value straight back to it.
 */
package app.controls;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads and writes the auto-rotation system setting.
 */
public class RotationSettings {

    private Context context;
    public RotationSettings(Context context) {
        this.context = context;
    }

    /**
     * If the setting does not exist, the exception is logged and 0 is returned, the same value as
     * rotation off.
     */
    public int getAutoRotation() {
        try {
            return android.provider.Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writing to Settings.System needs the WRITE_SETTINGS permission granted to the app.
     */
    public void setAutoRotation(int flag) {
        android.provider.Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, flag);
    }
}
