package app.controlpanel;

import android.os.Build;
import android.view.WindowManager;

public class WindowParamsHelper {

    /** Sets the window's display cutout mode where the platform has one (API 28 and later). */
    public static void setDisplayCutoutMode(WindowManager.LayoutParams params, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = mode;
        }
    }
}
