package app.controlpanel;

import android.os.Build;
import android.view.WindowManager;

public class WindowParamsHelper {

    /** Mode 1 lets the window extend into the cutout on the short edges. */
    public static void setDisplayCutoutMode(WindowManager.LayoutParams params, int mode) {
        if (Build.VERSION.SDK_INT >= 28) {
            params.layoutInDisplayCutoutMode = mode;
        }
    }
}
