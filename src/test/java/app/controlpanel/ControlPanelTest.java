/*
 * Drives the control-center panel end to end under Robolectric. Each test starts
 * ControlCenterService with an action intent, then touches, clicks or broadcasts, and checks
 * system settings, started activities, tile colors and media text. setUp grants overlay and
 * write-settings access and lists the notification listener as enabled before any service starts.
 * start keeps one ServiceController per test, idles the main looper and clears activities the
 * start launched, so next() returns only what the following step opens. Shown and hidden are each
 * judged on three things together: isShowed, visibility and FLAG_NOT_TOUCHABLE on the panel
 * window.
 */
package app.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.calrinia.controlcenterios.R;
import com.calrinia.controlcenterios.activities.AllApplicationsActivity;
import com.calrinia.controlcenterios.activities.RequestPermissionActivity;
import com.calrinia.controlcenterios.activities.ScreenCaptureActivity;
import com.calrinia.controlcenterios.activities.ScreenCaptureWallpaperActivity;
import com.calrinia.controlcenterios.floatingview.FloatingView;
import com.calrinia.controlcenterios.service.ControlCenterService;

import java.util.Arrays;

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

import model.SavedItem;
import settings.AppSettings;

/** The control-center panel, through ControlCenterService as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {
    /**
     * Prefix of the service's action names. start appends a suffix such as startforeground or
     * show.
     */
    private static final String ACTION = "com.calrinia.controlcenterios.action.";

    private Application app;
    /**
     * Null until the first start call in a test. Later calls reuse it, so the panel object stays
     * the same across starts.
     */
    private ServiceController<ControlCenterService> controller;

    @Before
    public void setUp() {
        // ProcessLifecycleOwnerInitializer is a content provider, so Robolectric sets it up under
        // its authority to initialize ProcessLifecycleOwner before the service is built.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.calrinia.controlcenterios.lifecycle-process");
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // Grants WRITE_SETTINGS through app ops for this uid and package, which the toggle and
        // slider tests need to change Settings.System values.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Settings.Secure stores listeners as package/class component names. This entry marks the
        // app's NotificationListener as enabled.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.calrinia.controlcenterios.receiver.NotificationListener");
    }

    @Test
    public void swipeOpensPanelAndBackBackgroundTapScreenOffCloseIt() {
        start("startforeground");
        ControlCenterView panel = controller.get().getControlCenterView();
        assertHidden(panel);
        FloatingView handle = handle();
        // Swipe distances are given in multiples of the device's touch slop, so they scale with
        // density.
        int slop = ViewConfiguration.get(app).getScaledTouchSlop();
        touch(handle, MotionEvent.ACTION_DOWN, 100, 100);
        // Half the slop is below the touch slop, yet the panel already turns visible and sits
        // partly translated between 0 and its height.
        touch(handle, MotionEvent.ACTION_MOVE, 100, 100 - slop / 2f);
        // The hidden panel follows the finger up from the bottom edge.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(panel.getTranslationY() > 0 && panel.getTranslationY() < panel.getHeight());
        // Three slops up counts as a swipe, so releasing there opens the panel fully.
        touch(handle, MotionEvent.ACTION_MOVE, 100, 100 - 3 * slop);
        touch(handle, MotionEvent.ACTION_UP, 100, 100 - 3 * slop);
        assertShown(panel);

        // A full back press, down then up, closes the shown panel.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertHidden(panel);

        // show opens the panel directly without a swipe.
        start("show");
        assertShown(panel);
        // A tap at (2, 2) lands on the panel background near its corner and closes it.
        touch(panel, MotionEvent.ACTION_DOWN, 2, 2);
        touch(panel, MotionEvent.ACTION_UP, 2, 2);
        assertHidden(panel);

        start("show");
        // Screen-off arrives as a broadcast, so the looper must idle before the panel reacts.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertHidden(panel);
    }

    @Test
    public void dragReleasedBeforeSwipeHidesPanelAgain() {
        // handle() scans the window manager's views again on each call, so repeated calls find the
        // same attached FloatingView.
        ControlCenterView panel = start("startforeground");
        int slop = ViewConfiguration.get(app).getScaledTouchSlop();
        touch(handle(), MotionEvent.ACTION_DOWN, 100, 100);
        touch(handle(), MotionEvent.ACTION_MOVE, 100, 100 - slop / 2f);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Released before reaching the swipe distance, the partly shown panel returns to hidden.
        touch(handle(), MotionEvent.ACTION_UP, 100, 100 - slop / 2f);
        assertHidden(panel);
    }

    @Test
    public void wifiTapOpensInternetPanelAndLevelFollowsWifiState() {
        ControlCenterView panel = start("show");
        View wifi = panel.findViewById(R.id.panel_wifi);
        // Tapping wifi opens the system internet panel and closes the control panel in the same
        // step.
        wifi.performClick();
        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, next().getAction());
        assertHidden(panel);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // The wifi tile's color is set on its parent view, so color() reads the parent's
        // background. It is the off color after wifi is disabled and blue after it is enabled.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals(app.getColor(R.color.panel_toggle_off), color((View) wifi.getParent()));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals(app.getColor(R.color.panel_on_blue), color((View) wifi.getParent()));
        // A long press opens full Wi-Fi settings instead of the internet panel.
        wifi.performLongClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next().getAction());
    }

    @Test
    public void togglesFlipTheirSettingAndShowIt() {
        ControlCenterView panel = start("show");
        ContentResolver resolver = app.getContentResolver();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        // The ringer and rotation values are set first, then loadData(false) makes the panel read
        // them. With the normal ringer, the silent tile shows the plain tile color.
        panel.loadData(false);
        View silent = panel.findViewById(R.id.panel_silent);
        View rotation = panel.findViewById(R.id.panel_rotation);
        assertEquals(app.getColor(R.color.panel_tile), color((View) silent.getParent()));

        // The silent tile switches between normal and vibrate and turns white while vibrate is on.
        // A second tap goes back to normal.
        silent.performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(app.getColor(R.color.panel_on_white), color((View) silent.getParent()));
        silent.performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // Rotation was 1, so a tap writes 0. This tile's color sits two levels up, on its
        // grandparent.
        rotation.performClick();
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(app.getColor(R.color.panel_on_white), color((View) rotation.getParent().getParent()));

        // The starting sync value is not fixed here, so the test only checks that a tap inverts
        // it.
        boolean sync = ContentResolver.getMasterSyncAutomatically();
        panel.findViewById(R.id.panel_sync).performClick();
        assertEquals(!sync, ContentResolver.getMasterSyncAutomatically());

        // Manual brightness mode 0 becomes automatic mode 1. This tile colors its own background
        // orange, not a parent's.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        View auto = panel.findViewById(R.id.panel_auto_brightness);
        auto.performClick();
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
        assertEquals(app.getColor(R.color.panel_on_orange), color(auto));

        // The airplane tile opens its settings screen instead of writing a setting, and closes the
        // panel.
        panel.findViewById(R.id.panel_airplane).performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, next().getAction());
        assertHidden(panel);
    }

    @Test
    public void slidersSetMusicVolumeAndBrightness() {
        ControlCenterView panel = start("show");
        View volume = panel.findViewById(R.id.panel_volume);
        // The slider needs a laid-out height for touch positions to map to levels.
        assertTrue(volume.getHeight() > 0);
        // Halfway up is 100 of 200 percent, half the maximum music volume.
        drag(volume, volume.getHeight() / 2f);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // max / 2 is integer division, so an odd maximum such as 15 expects 7.
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Touching y 0, the top edge, sets the maximum.
        drag(volume, 0);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        View brightness = panel.findViewById(R.id.panel_brightness);
        // The bottom edge gives brightness 0 and the top gives 250, so this slider spans 0 to 250.
        drag(brightness, brightness.getHeight());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        drag(brightness, 0);
        assertEquals(250, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        // The up key raises the level by one key step (250 / 20, rounded).
        com.calrinia.controlcenterios.view.VerticalSeekBar slider = panel.findViewById(R.id.panel_brightness);
        // From 100, one key step of 13 (250 / 20 = 12.5, rounded) gives 113.
        slider.setProgress(100);
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(113, slider.getProgress());
    }

    @Test
    public void mediaSessionTitleArtistAndPlayStateAppear() {
        ControlCenterView panel = start("show");
        TextView title = panel.findViewById(R.id.panel_media_title);
        // Before any media session exists, the title shows the not-playing text.
        assertEquals(app.getString(R.string.panel_not_playing), title.getText().toString());
        MediaController session = new MediaController(app, new MediaSession(app, "test").getSessionToken());
        shadowOf(session).setMetadata(metadata("Song", "Band"));
        // Adding the controller to the session manager is enough for title and artist to update at
        // once. Later changes arrive through controller callbacks and need idle() first.
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(session);
        assertEquals("Song", title.getText().toString());
        assertEquals("Band", ((TextView) panel.findViewById(R.id.panel_media_artist)).getText().toString());

        shadowOf(session).executeOnMetadataChanged(metadata("Next song", "Band"));
        idle();
        assertEquals("Next song", title.getText().toString());
        TextView play = panel.findViewById(R.id.panel_media_play);
        assertEquals(app.getString(R.string.panel_play), play.getText().toString());
        // A playing state flips the button text from play to pause.
        shadowOf(session).executeOnPlaybackStateChanged(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        idle();
        assertEquals(app.getString(R.string.panel_pause), play.getText().toString());

        // A track without an artist keeps its title.
        shadowOf(session).executeOnMetadataChanged(metadata("Solo", null));
        idle();
        assertEquals("Solo", title.getText().toString());
        // A null artist shows the literal text Unknown.
        assertEquals("Unknown", ((TextView) panel.findViewById(R.id.panel_media_artist)).getText().toString());
    }

    @Test
    public void oldSessionsAndAStoppedServiceNoLongerFeedThePanel() {
        ControlCenterView panel = start("show");
        MediaSessionManager sessions = (MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE);
        MediaController first = new MediaController(app, new MediaSession(app, "first").getSessionToken());
        shadowOf(sessions).addController(first);
        MediaController second = new MediaController(app, new MediaSession(app, "second").getSessionToken());
        shadowOf(second).setMetadata(metadata("Second", "Band"));
        shadowOf(sessions).clearControllers();
        // Replacing the active controllers moves the panel's callback. The first controller loses
        // it and the second gets exactly one.
        shadowOf(sessions).addController(second);
        assertTrue(shadowOf(first).getCallbacks().isEmpty());
        assertEquals(1, shadowOf(second).getCallbacks().size());

        // After destroy, the second controller's callback is removed and later sessions are
        // ignored. The event logger keeps the last title it saw, and the third controller gets no
        // callback.
        controller.destroy();
        assertTrue(shadowOf(second).getCallbacks().isEmpty());
        MediaController third = new MediaController(app, new MediaSession(app, "third").getSessionToken());
        shadowOf(third).setMetadata(metadata("Third", "Band"));
        shadowOf(sessions).clearControllers();
        shadowOf(sessions).addController(third);
        assertEquals("Second", controller.get().getEventLogger().getTitle());
        assertTrue(shadowOf(third).getCallbacks().isEmpty());
    }

    @Test
    public void itemsFollowSavedListAndTapRunsItemLongPressPicksApp() {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = "com.example.music";
        info.name = "Music";
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = info.packageName;
        pkg.applicationInfo = info;
        // Installs the music package so the first saved item can resolve to an app.
        shadowOf(app.getPackageManager()).installPackage(pkg);
        // Two saved items are stored as JSON under list_key_app before the panel is built, and the
        // panel makes one child view per item.
        AppSettings.getInstance(app).putString("list_key_app", new com.google.gson.Gson().toJson(Arrays.asList(
                new SavedItem(2000, "com.example.music", ""), new SavedItem(1010, "", ""))));
        ControlCenterView panel = start("show");
        LinearLayout items = panel.findViewById(R.id.panel_items);
        assertEquals(2, items.getChildCount());

        // A long press opens the app picker with the item's index, 0, and a title.
        items.getChildAt(0).performLongClick();
        Intent pick = next();
        assertEquals(AllApplicationsActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(0, pick.getIntExtra("index_click", -1));
        assertNotNull(pick.getStringExtra("all_app_title"));

        start("show");
        // The second item, saved with 1010, starts ScreenCaptureActivity and hides the panel.
        items.getChildAt(1).performClick();
        assertEquals(ScreenCaptureActivity.class.getName(), next().getComponent().getClassName());
        assertHidden(panel);
    }

    @Test
    public void backgroundFollowsWallpaperType() {
        ControlCenterView panel = start("startforeground");
        View background = panel.findViewById(R.id.panel_background);
        AppSettings settings = AppSettings.getInstance(app);
        // Each loadData(true) rereads wallpaper_type. Type 0 gives the dark panel color and type 3
        // a fully transparent color, 0.
        settings.putInt("wallpaper_type", 0);
        panel.loadData(true);
        assertEquals(app.getColor(R.color.panel_dark), ((ColorDrawable) background.getBackground()).getColor());
        settings.putInt("wallpaper_type", 3);
        panel.loadData(true);
        assertEquals(0, ((ColorDrawable) background.getBackground()).getColor());
        // Type 1 starts RequestPermissionActivity and asks for READ_EXTERNAL_STORAGE through the
        // permission_extra extra.
        settings.putInt("wallpaper_type", 1);
        panel.loadData(true);
        Intent ask = next();
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("android.permission.READ_EXTERNAL_STORAGE", ask.getStringExtra("permission_extra"));
        // Type 4 starts ScreenCaptureWallpaperActivity.
        settings.putInt("wallpaper_type", 4);
        panel.loadData(true);
        assertEquals(ScreenCaptureWallpaperActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Builds and creates the service only on the first call in a test. Later calls deliver another
     * start command to the same instance, so the returned panel is always the same object.
     * Clearing started activities after idling drops anything the start itself launched.
     */
    private ControlCenterView start(String action) {
        Intent intent = new Intent(app, ControlCenterService.class).setAction(ACTION + action);
        if (controller == null) {
            controller = Robolectric.buildService(ControlCenterService.class, intent).create();
        }
        controller.withIntent(intent).startCommand(0, 1);
        idle();
        shadowOf(app).clearNextStartedActivities();
        return controller.get().getControlCenterView();
    }

    /**
     * Finds the swipe handle among the windows the service added, and returns null when no
     * FloatingView is attached.
     */
    private FloatingView handle() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof FloatingView) return (FloatingView) v;
        }
        return null;
    }

    private static void assertShown(ControlCenterView panel) {
        assertTrue(panel.isShowed());
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A shown panel must take touches, so FLAG_NOT_TOUCHABLE is clear. assertHidden requires
        // the flag to be set.
        assertEquals(0, ((WindowManager.LayoutParams) panel.getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private static void assertHidden(ControlCenterView panel) {
        assertFalse(panel.isShowed());
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertTrue((((WindowManager.LayoutParams) panel.getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
    }

    private static MediaMetadata metadata(String title, String artist) {
        return new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist).build();
    }

    /**
     * Tile colors are read from a GradientDrawable background, so any other background type throws
     * ClassCastException here.
     */
    private static int color(View view) {
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    /**
     * Removes and returns the oldest unread started activity, or null when there is none.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Runs every task posted to the main looper, including broadcast receivers and media
     * callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A press and release at the same y with no move in between. The slider tests rely on this
     * alone to set the level.
     */
    private static void drag(View view, float y) {
        touch(view, MotionEvent.ACTION_DOWN, 10, y);
        touch(view, MotionEvent.ACTION_UP, 10, y);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time 0 and meta state 0. The event goes back to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
