/*
 * Static helpers for device facts and system actions: an icon lookup with fallbacks, screen and
 * version checks, dp conversion, and starting home or an accessibility action. Nothing is cached;
 * each call reads the current configuration or package data.
 */
package ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;

import com.calrinia.controlcenterios.service.NavigationService;

public class DeviceUtils {

    /** The activity's icon, else the app's, else the system default. */
    public static Drawable getAppIcon(Context context, String packageName, String activityClass) {
        PackageManager pm = context.getPackageManager();
        try {
            // Any exception here, not only a missing name, falls back to the app icon; if the
            // package itself is unknown, the platform's default activity icon is returned.
            return pm.getActivityIcon(new ComponentName(packageName, activityClass));
        } catch (Exception e) {
            try {
                return pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e2) {
                return pm.getDefaultActivityIcon();
            }
        }
    }

    public static boolean isTablet() {
        // Reads the system-wide configuration, not an activity's, so it needs no Context; 600dp is
        // the common smallest-width threshold for tablets.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean hasExtraWallpapers() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        // -1 when the value is absent, including for an empty array; with duplicates, the first
        // index wins.
        return -1;
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Runs a global action through the accessibility service, or asks the user to turn it on. */
    public static void performGlobalAction(Context context, int action) {
        // Only the static instance is checked; when it is null the user is sent to the
        // accessibility settings and the action is not performed.
        if (NavigationService.instance != null) {
            NavigationService.instance.performGlobalAction(action);
        } else {
            // NEW_TASK lets this start from a non-activity context such as a service.
            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void goHome(Context context) {
        context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
