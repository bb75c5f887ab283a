/*
 * One exploratory run that drives the app from its launcher entry to the control-center overlay
 * and prints each step. start() walks the chain of started activities through open(), which builds
 * each activity with a full lifecycle and captures its window with save(). The permission grants
 * are written straight into Robolectric's shadows and settings. The service that the main switch
 * records is then built by reflection from the recorded intent and sent a second command. The only
 * state shared between methods is the Robolectric environment and the PNG files written under
 * target/screens.
 */
package com.calrinia.controlcenterios;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.calrinia.controlcenterios.activities.MainActivity;
import com.calrinia.controlcenterios.receiver.NotificationListener;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * The app's start, with Robolectric as the Android host: launches the manifest's launcher activity,
 * follows the activities it opens to the main screen (through the language screen on a first run),
 * grants overlay, write-settings and notification access as a user would in the system settings, turns the main
 * switch on, runs the service it starts and opens the control center. Each screen reached is
 * printed and saved as a PNG under target/screens/. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Registers the AndroidX process-lifecycle initializer before the application is used, as
        // a device would when the process starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.calrinia.controlcenterios.lifecycle-process");
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first activity that answers the launcher intent for this package; get(0)
        // throws if the manifest declares none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // setClassName changes launch itself and returns it, so next is the same intent object now
        // pointing at the resolved activity.
        Intent next = launch.setClassName(app, launcher.activityInfo.name);
        Activity activity = null;
        // Follows each activity's recorded next start. The loop ends when a MainActivity is
        // reached or when an activity starts nothing further.
        while (next != null && !(activity instanceof MainActivity)) {
            activity = open(next);
            // The language screen is matched by simple class name, so the test needs no import of
            // that class.
            if (activity.getClass().getSimpleName().equals("SelectLanguageActivity")) {
                ListView list = activity.findViewById(R.id.language_recycler_view);
                // Picks the first language row, then Done. Idling runs the work these clicks
                // queued on the main looper, so the activity they start is recorded before the
                // check below.
                list.performItemClick(list.getChildAt(0), 0, 0);
                activity.findViewById(R.id.tv_done).performClick();
                ShadowLooper.idleMainLooper();
            }
            next = shadowOf(activity).getNextStartedActivity();
        }

        // Grants the permissions by writing straight into Robolectric's shadows and settings, with
        // no settings screens involved.
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The secure setting lists enabled listeners as "package/class" component names, here this
        // app's NotificationListener.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationListener.class.getName());
        // The main switch is clicked only after all three grants are in place.
        activity.findViewById(R.id.main_switch_container).performClick();
        ShadowLooper.idleMainLooper();
        save(activity.getClass().getSimpleName() + "-on", activity.getWindow().getDecorView());

        // Takes the first service start recorded by the app; the switch click above is expected to
        // have recorded one.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        // Loads the service class named in the recorded intent. create() then startCommand with
        // flags 0 and start id 1 mimic the system's first start.
        Service service = Robolectric.buildService(
                Class.forName(serviceIntent.getComponent().getClassName()).asSubclass(Service.class), serviceIntent)
                .create().startCommand(0, 1).get();
        System.out.println("Reached service " + service.getClass().getName() + " (" + serviceIntent.getAction() + ")");
        // A second command, with start id 2, carries the show action that opens the control
        // center.
        service.onStartCommand(new Intent("com.calrinia.controlcenterios.action.show"), 0, 2);
        ShadowLooper.idleMainLooper();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Lists every view added through the window manager. Overlay views the service added are
        // saved under the name "window-" plus their class.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.getClass().getSimpleName().equals("DecorView")) {
                continue; // the activities' own windows, saved above
            }
            save("window-" + view.getClass().getSimpleName(), view);
        }
    }

    /**
     * setup() runs create, start, resume and visible. Idling then lets queued main-looper work
     * finish before the window is drawn and saved under the activity's simple name.
     */
    private static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Reached activity " + activity.getClass().getName());
        save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    /**
     * Draws a view tree into an ARGB_8888 bitmap and writes it as a PNG. A view with no width yet
     * is measured and laid out at exactly 1080 by 1920 first. For example, a root of width 0
     * becomes a 1080 by 1920 picture.
     */
    private static void save(String name, View root) throws Exception {
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        if (root.getWidth() <= 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens relative to the working directory if it is missing.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  saved " + out.getPath());
    }
}
