/*
 * Runs ControlCenterService under Robolectric and checks the floating handle it adds to the shadow
 * window manager, together with its foreground notification and what its gestures start. Each test
 * first writes AppSettings keys and then calls start. That lazily builds a single service
 * controller, sends a startCommand with a rising start id, idles the main looper and clears
 * started activities, so later reads see only what the gestures cause. The gesture helpers feed
 * synthetic MotionEvents to the handle and idle past the long-press or double-tap timeout. That
 * lets the handle's delayed click decisions run before the assertions read started activities,
 * broadcasts or vibration.
 */
package com.calrinia.controlcenterios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.calrinia.controlcenterios.activities.NotificationHideIconActivity;
import com.calrinia.controlcenterios.activities.NotificationShowIconActivity;
import com.calrinia.controlcenterios.activities.QuitActivity;
import com.calrinia.controlcenterios.floatingview.FloatingView;
import com.calrinia.controlcenterios.service.AutoStart;
import com.calrinia.controlcenterios.service.ControlCenterService;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import settings.AppSettings;

/** The handle, through ControlCenterService started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class HandleServiceTest {
    /**
     * intent appends a suffix to this prefix. For example, ACTION + "startforeground" gives
     * "com.calrinia.controlcenterios.action.startforeground", the same string MainScreenTest
     * expects the main screen to send.
     */
    private static final String ACTION = "com.calrinia.controlcenterios.action.";

    private Application app;
    private AppSettings settings;
    /**
     * Built on the first start call and reused, so every later command reaches the same service
     * instance; startId is incremented for each command sent.
     */
    private ServiceController<ControlCenterService> controller;
    private int startId;

    @Before
    public void setUp() {
        // Sets up the androidx process lifecycle initializer under its provider authority before
        // any app code runs, so ProcessLifecycleOwner is initialized for the service and
        // activities.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.calrinia.controlcenterios.lifecycle-process");
        app = RuntimeEnvironment.getApplication();
        settings = AppSettings.getInstance(app);
        // Overlay access and the write-settings app op are both granted here;
        // notificationHideAndShowRemoveAndRestoreHandle shows that without overlay access the
        // notification actions start no service.
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // No notification access; set explicitly, as androidx caches the last setting it read.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
    }

    @Test
    public void bootStartsHandleWithStoredStyleAndNotification() {
        // Width is a percent of the screen height, height and margin are dp, opacity is a percent,
        // and position_percent places the handle along the free space, as the asserts below work
        // out.
        settings.putInt("floatingview_width", 60);
        settings.putInt("floatingview_height", 20);
        settings.putInt("floatingview_margin", 10);
        settings.putInt("floatingview_opacity", 80);
        settings.putInt("color", 0xFF4CAF50);
        settings.putInt("bar_position", 2);
        settings.putInt("floatingview_position_percent", 25);
        // The boot receiver only asks for the service to start; the request is taken from the
        // shadow application and delivered through start.
        new AutoStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        FloatingView handle = start(shadowOf(app).getNextStartedService());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) handle.getLayoutParams();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // With a screen 800 px high, for example, a width of 60 gives a length of 480 px, and
        // position 25 gives y = (800 - 480) / 4 = 80. Thickness and margin are the dp values 20
        // and 10 scaled by density.
        int length = metrics.heightPixels * 60 / 100;
        assertEquals(length, params.height);
        assertEquals(Math.round(metrics.density * 20), params.width);
        assertEquals(Math.round(metrics.density * 10), params.x);
        assertEquals((metrics.heightPixels - length) / 4, params.y);
        // The test expects bar_position 2 to give TOP | RIGHT gravity, with x acting as the margin
        // from the right edge.
        assertEquals(Gravity.TOP | Gravity.RIGHT, params.gravity);
        assertEquals(0.8f, handle.getAlpha(), 0.001f);
        ImageView bar = handle.findViewById(R.id.floatingview_icon);
        assertEquals(0xFF4CAF50, ((GradientDrawable) bar.getDrawable()).getColor().getDefaultColor());
        // Action 0 must be Show and action 1 Hide; the next test relies on these indexes to fire
        // each action's saved intent.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("cc_channel_01", notification.getChannelId());
        assertEquals("Show", notification.actions[0].title.toString());
        assertEquals("Hide", notification.actions[1].title.toString());
    }

    @Test
    public void notificationHideAndShowRemoveAndRestoreHandle() {
        start(intent("startforeground"));
        Notification.Action[] actions = shadowOf(controller.get()).getLastForegroundNotification().actions;
        // Builds the activity from the intent saved in the Hide action's PendingIntent. The
        // activity then requests a service start, which start delivers, and after that no
        // FloatingView is left among the window views.
        Robolectric.buildActivity(NotificationHideIconActivity.class,
                shadowOf(actions[1].actionIntent).getSavedIntent()).create();
        assertNull(start(shadowOf(app).getNextStartedService()));
        // Hiding keeps the service in the foreground, so the notification and its Show action stay
        // available.
        assertFalse(shadowOf(controller.get()).isForegroundStopped());
        Robolectric.buildActivity(NotificationShowIconActivity.class,
                shadowOf(actions[0].actionIntent).getSavedIntent()).create();
        assertNotNull(start(shadowOf(app).getNextStartedService()));

        // Without overlay access neither action starts the service.
        ShadowSettings.setCanDrawOverlays(false);
        // Plain intents are enough here; the check is only that neither activity requests a
        // service start.
        Robolectric.buildActivity(NotificationHideIconActivity.class).create();
        Robolectric.buildActivity(NotificationShowIconActivity.class).create();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tapRunsSingleClickActionAndVibrates() {
        // is_one_click enables the tap action read from action_down; the test expects id 1021 to
        // launch a home-category activity.
        settings.putBoolean("is_one_click", true);
        settings.putInt("action_down", 1021);
        tap(start(intent("startforeground")));
        // A single tap is only resolved once the double-tap timeout passes with no second tap, so
        // the launch shows up only after this idle.
        idle(ViewConfiguration.getDoubleTapTimeout());
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
        // No vibration key is written, so this 30 ms pulse comes from the default setting.
        assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void doubleTapRunsDoubleClickActionOnly() {
        settings.putBoolean("is_one_click", true);
        settings.putBoolean("is_double_click", true);
        settings.putInt("action_down", 1021);
        settings.putInt("action_left", 1022);
        FloatingView handle = start(intent("startforeground"));
        tap(handle);
        // Two taps within the timeout run only the double-tap action, read from action_left; the
        // single-tap action from action_down must not fire as well.
        tap(handle);
        idle(ViewConfiguration.getDoubleTapTimeout());
        // Back needs the accessibility service; while it is off its settings open.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());
        // Nothing else was started, which proves the single-tap home launch was skipped.
        assertNull(nextActivity());
    }

    @Test
    public void longPressRunsItsActionAndSuppressesTheClick() {
        settings.putBoolean("is_one_click", true);
        settings.putInt("action_down", 1021);
        // With a long-click action and a stored music app, a long press is expected to send a
        // media-button broadcast carrying KEYCODE_MEDIA_NEXT to the stored component.
        settings.putInt("action_long_click", 1030);
        settings.putString("music_app_package", "com.example.music");
        settings.putString("music_app_activity", "com.example.music.MediaReceiver");
        longPress(start(intent("startforeground")));
        // No activity means the long press suppressed the tap action that is configured through
        // action_down.
        assertNull(nextActivity());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, because other broadcasts may be sent earlier in the
        // list.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, last.getAction());
        assertEquals("com.example.music.MediaReceiver", last.getComponent().getClassName());
        KeyEvent key = last.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, key.getKeyCode());
    }

    @Test
    public void longPressWithoutActionCountsAsTap() {
        settings.putBoolean("is_one_click", true);
        settings.putInt("action_down", 1021);
        // With no long-click action set, the long press falls through to the tap action and
        // launches home.
        longPress(start(intent("startforeground")));
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void swipeAwayFromEdgeRunsUpAction() {
        // The default up action opens the control center, which first asks for listener access.
        FloatingView handle = start(intent("startforeground"));
        // Moves 3 touch slops upward with the default settings; the activity started is the
        // listener-access screen, and there is only one.
        drag(handle, 0, -3);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextActivity().getAction());
        assertNull(nextActivity());
    }

    @Test
    public void onlyADragAwayFromTheEdgePastTouchSlopIsAMove() {
        settings.putBoolean("is_one_click", true);
        settings.putInt("action_down", 1022);
        settings.putInt("action_up", 1021);
        // With bar_position 1 a rightward drag is away from the edge. The downward drag along the
        // edge and the leftward drag toward it both pass the slop but start nothing.
        settings.putInt("bar_position", 1);
        FloatingView handle = start(intent("startforeground"));
        drag(handle, 0, 3);
        drag(handle, -3, 0);
        assertNull(nextActivity());
        // Half a slop stays within touch slop, so it counts as a tap and runs action_down (1022),
        // which opens accessibility settings.
        drag(handle, 0.5f, 0);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());
        // Three slops to the right is a move away from the edge, so it runs action_up (1021), and
        // home is launched.
        drag(handle, 3, 0);
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
        assertNull(nextActivity());
    }

    @Test
    public void tapsFartherApartThanDoubleTapTimeoutAreTwoClicks() {
        settings.putBoolean("is_one_click", true);
        settings.putBoolean("is_double_click", true);
        settings.putInt("action_down", 1021);
        settings.putInt("action_left", 1022);
        FloatingView handle = start(intent("startforeground"));
        tap(handle);
        // Waiting out the timeout between the taps makes each tap resolve on its own, so the tap
        // action runs twice and the double-tap action never runs.
        idle(ViewConfiguration.getDoubleTapTimeout());
        tap(handle);
        idle(ViewConfiguration.getDoubleTapTimeout());
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void hideInFullScreenHidesHandleWhileAppIsFullScreen() {
        settings.putBoolean("hide_in_full_screen", true);
        FloatingView handle = start(intent("startforeground"));
        assertEquals(View.VISIBLE, handle.getVisibility());
        setSystemUi(View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(View.GONE, handle.getVisibility());
        setSystemUi(0);
        assertEquals(View.VISIBLE, handle.getVisibility());
    }

    /**
     * Dispatches only to window views whose class is exactly View; the FloatingView and other
     * subclasses are skipped. The handle hides and shows, so the service's system UI listener must
     * sit on such a plain window view.
     */
    private void setSystemUi(int visibility) {
        for (View view : windowViews()) {
            if (view.getClass() == View.class) {
                view.dispatchSystemUiVisibilityChanged(visibility);
            }
        }
    }

    @Test
    public void stopActionRemovesHandleAndPanel() {
        assertNotNull(start(intent("startforeground")));
        // The stop command goes through the same controller; the service then stops itself, and
        // destroy must remove every window it added, the handle and panel included.
        controller.withIntent(intent("stopforeground")).startCommand(0, ++startId);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertNull(handle());
        assertTrue(windowViews().isEmpty());
    }

    @Test
    public void quitScreenClosesAfterOneSecond() {
        QuitActivity quit = Robolectric.buildActivity(QuitActivity.class).setup().get();
        // 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES. The idles then bracket the close: 901 ms
        // in, the activity is still open, and by 1102 ms it is finishing.
        assertEquals(1, quit.getWindow().getAttributes().layoutInDisplayCutoutMode);
        idle(900);
        assertFalse(quit.isFinishing());
        idle(200);
        assertTrue(quit.isFinishing());
    }

    private Intent intent(String action) {
        return new Intent(app, ControlCenterService.class).setAction(ACTION + action);
    }

    /**
     * Returns the handle on screen after the command, or null when none is attached, as after the
     * hide action.
     */
    private FloatingView start(Intent intent) {
        if (controller == null) {
            controller = Robolectric.buildService(ControlCenterService.class, intent).create();
        }
        // Every call, including the first, sends a command, so create runs once and onStartCommand
        // runs per call.
        controller.withIntent(intent).startCommand(0, ++startId);
        idle(0);
        // Drops activities started while the command ran, so nextActivity sees only what later
        // gestures start.
        shadowOf(app).clearNextStartedActivities();
        return handle();
    }

    /**
     * Returns the first FloatingView among the window manager's views in the order it holds them,
     * or null when there is none.
     */
    private FloatingView handle() {
        for (View view : windowViews()) {
            if (view instanceof FloatingView) {
                return (FloatingView) view;
            }
        }
        return null;
    }

    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle(long millis) {
        // One extra millisecond makes tasks posted with exactly the given delay come due; idle(0)
        // therefore just runs what is pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 1));
    }

    private static void touch(View view, int action, float x, float y) {
        // Every event uses down time 0 with the current uptime as event time; the coordinates are
        // relative to the view.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
    }

    private static void longPress(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // Holding past the long-press timeout triggers the long press; the final idle lets any
        // deferred tap resolve before assertions.
        idle(ViewConfiguration.getLongPressTimeout());
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        idle(ViewConfiguration.getDoubleTapTimeout());
    }

    /** A drag in two steps to (dx, dy) times the touch slop, then a wait past the double-tap timeout. */
    private static void drag(View view, float dx, float dy) {
        // With a slop of 8 px, for example, drag(0.5, 0) ends 4 px away, which is inside the slop,
        // while drag(3, 0) moves through 12 px to 24 px.
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100 + dx * slop / 2, 100 + dy * slop / 2);
        touch(view, MotionEvent.ACTION_MOVE, 100 + dx * slop, 100 + dy * slop);
        touch(view, MotionEvent.ACTION_UP, 100 + dx * slop, 100 + dy * slop);
        idle(ViewConfiguration.getDoubleTapTimeout());
    }
}
