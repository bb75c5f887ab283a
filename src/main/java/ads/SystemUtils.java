/*
 * Wraps permission checks and the system screens that grant them, plus action messages to
 * ControlCenterService and notification channel setup. The checks return booleans and never
 * prompt. The request methods only open a screen, so the caller has to check again afterwards.
 * Every startActivity here adds NEW_TASK, so these work from a service.
 */
package ads;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.calrinia.controlcenterios.R;
import com.calrinia.controlcenterios.activities.RequestPermissionActivity;
import com.calrinia.controlcenterios.service.ControlCenterService;

public class SystemUtils {

    public static boolean canWriteSettings(Context context) {
        // Below Android 6 this permission is granted at install, so there is nothing to ask for.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static void requestWriteSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Context context, String permission) {
        context.startActivity(new Intent(context, RequestPermissionActivity.class)
                .putExtra("permission_extra", permission).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Plain startService: these actions return before startForeground. */
    public static void updateData(Context context) {
        sendToService(context, "com.calrinia.controlcenterios.action.updatedata");
    }

    public static void notifyWallpaperChanged(Context context) {
        sendToService(context, "com.calrinia.controlcenterios.action.updatewallapper");
    }

    private static void sendToService(Context context, String action) {
        // Each message is an explicit intent to ControlCenterService, told apart only by its
        // action string, so the service has to match these strings exactly.
        context.startService(new Intent(context, ControlCenterService.class).setAction(action));
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        // Compares package names only, so any enabled listener that this package declares makes
        // this true.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static void openNotificationListenerSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void createNotificationChannel(Context context) {
        // Channels exist from Android 8 on; earlier versions skip this. Creating a channel again
        // with the same id does not add a second one, so repeat calls only update its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // LOW importance shows the notification without sound.
            NotificationChannel channel = new NotificationChannel("cc_channel_01",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /** True when the real display is larger than the app area, i.e. on-screen keys take space. */
    public static boolean hasSoftKeys(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics shown = new DisplayMetrics();
        // Example: real 1080x2340 against shown 1080x2214 leaves 126px to the on-screen keys, so
        // the result is true.
        display.getRealMetrics(real);
        display.getMetrics(shown);
        return real.widthPixels > shown.widthPixels || real.heightPixels > shown.heightPixels;
    }
}
