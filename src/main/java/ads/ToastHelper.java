/*
 * Shows messages through one cached Toast shared by all three methods, so every call after the
 * first reuses the same Toast object.
 */
package ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {

    /**
     * Created by whichever method runs first; its context and gravity then stay for every later
     * call, since only text and duration are updated.
     */
    private static Toast cachedToast = null;

    public static void showShortToast(Context context, String message) {
        if (cachedToast == null) {
            cachedToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            cachedToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 130);
        } else {
            cachedToast.setDuration(Toast.LENGTH_SHORT);
            cachedToast.setText(message);
        }

        cachedToast.show();
    }

    public static void showToast(Context context, String message, int time) {
        if (cachedToast == null) {
            cachedToast = Toast.makeText(context, message, time);
            cachedToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 130);
        } else {
            cachedToast.setText(message);
        }

        cachedToast.show();
    }
    public static void showCenteredToast(Context context, String message) {
        if (cachedToast == null) {
            cachedToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            cachedToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            cachedToast.setDuration(Toast.LENGTH_SHORT);
            cachedToast.setText(message);
        }

        cachedToast.show();
    }
}
