/*
 * Drives MainActivity and SelectLanguageActivity under Robolectric. Each test grants or denies
 * overlay and write-settings access, builds the screen, clicks views by id, and then checks what
 * was stored in AppSettings or PreferenceHelper, which service intent was sent, and which activity
 * or dialog opened. Dialogs are taken from the shadow's latest-dialog record. Choices inside them
 * are made by finding the first AdapterView of the wanted class in the dialog's view tree. start
 * replaces the activity field, so the helpers act on the newest screen, while stored settings
 * carry over between starts within a test.
 */
package com.calrinia.controlcenterios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.calrinia.controlcenterios.activities.ChangeBackgroundActivity;
import com.calrinia.controlcenterios.activities.MainActivity;
import com.calrinia.controlcenterios.activities.RequestPermissionActivity;
import com.calrinia.controlcenterios.activities.ScreenCaptureWallpaperActivity;
import com.calrinia.controlcenterios.activities.SelectLanguageActivity;
import com.calrinia.controlcenterios.activities.SplashActivity;
import com.calrinia.controlcenterios.service.ControlCenterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import ads.ActionSettingsController;
import colorpicker.ColorPickerDialog;
import dialogs.AppPickerDialog;
import dialogs.PermissionDialog;
import dialogs.RatingDialog;
import dialogs.VipDialog;
import settings.ActionCatalog;
import settings.AppSettings;
import settings.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The screen most recently built by start; click and next use it.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Sets up the androidx process lifecycle initializer under its authority before any
        // activity is built.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.calrinia.controlcenterios.lifecycle-process");
    }

    /**
     * Sets overlay access and the write-settings app op together; when denied, the op is set to
     * MODE_ERRORED rather than left at its default.
     */
    private static void grant(boolean granted) {
        ShadowSettings.setCanDrawOverlays(granted);
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:write_settings", Process.myUid(),
                app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * setup takes the activity through create, start and resume, so its views and initial service
     * start are in place before clicks.
     */
    private MainActivity start() {
        return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AppSettings prefs() {
        return AppSettings.getInstance(RuntimeEnvironment.getApplication());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Each call pops the oldest activity the current screen started, so repeated calls step
     * through the launches in order and return null once none remain.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Pops service starts from the application, so a test can discard the launch-time start and
     * then read the one a click caused.
     */
    private Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * Depth-first search that returns the root itself when it matches. For a view that is not a
     * ViewGroup the loop condition fails at once, and the result is null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Passes no row view and uses the position as the id, which suits item listeners that read
     * only the position or id.
     */
    private static void pick(Dialog dialog, Class<? extends AdapterView> type, int position) {
        AdapterView<?> list = find(dialog.getWindow().getDecorView(), type);
        list.performItemClick(null, position, position);
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work the button posts, such as dismissing or starting
        // activities, has run before assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void languageScreenMarksPickAndDoneStoresItAndOpensMain() {
        SelectLanguageActivity languageScreen = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        android.widget.ListView list = languageScreen.findViewById(R.id.language_recycler_view);
        // Position 2 is expected to be French; only the picked row's check mark is VISIBLE, and
        // the others are INVISIBLE rather than GONE.
        shadowOf(list).performItemClick(2);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_language_selected).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_language_selected).getVisibility());
        languageScreen.findViewById(R.id.tv_done).performClick();
        assertEquals("fr", PreferenceHelper.getInstance(languageScreen).getString("language_key", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(languageScreen).getNextStartedActivity().getComponent().getClassName());

        // Opened again, Done without a tap keeps the stored language.
        languageScreen = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        languageScreen.findViewById(R.id.tv_done).performClick();
        assertEquals("fr", PreferenceHelper.getInstance(languageScreen).getString("language_key", ""));
    }

    @Test
    public void languageDialogStoresKeyRestartsAndTheNewLanguageShows() {
        grant(true);
        start();
        click(R.id.main_language_container);
        // Item 1 stores "es"; the screen then restarts through SplashActivity and finishes itself.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("es", PreferenceHelper.getInstance(activity).getString("language_key", ""));
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The rebuilt activity shows the stored language by name and resolves its strings in
        // Spanish, so the stored key is applied when the activity is created.
        start();
        assertEquals("Español", ((TextView) activity.findViewById(R.id.main_language_tv)).getText().toString());
        assertEquals("Idioma", activity.getString(R.string.str_language));
    }

    @Test
    public void switchWithoutAccessStaysOffAndPermissionDialogLeadsToOn() {
        grant(false);
        start();
        SwitchCompat sw = activity.findViewById(R.id.main_switch_sw_onoff);
        click(R.id.main_switch_container);
        assertFalse(sw.isChecked());
        // Reading with a default of true and getting false proves a false value was written, not
        // merely left unset.
        assertFalse(prefs().getBoolean("is_enable", true));
        assertNull(nextService());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());

        // The positive button launches two activities for result, overlay and write settings; a
        // set is compared because their order is not fixed.
        press((AlertDialog) dialog);
        Intent first = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(java.util.Set.of("android.settings.action.MANAGE_OVERLAY_PERMISSION", "android.settings.action.MANAGE_WRITE_SETTINGS"),
                java.util.Set.of(first.getAction(), shadowOf(activity).getNextStartedActivityForResult().intent.getAction()));

        grant(true);
        // After access is granted, the result of the first request alone turns the switch on,
        // stores is_enable and sends the start action.
        shadowOf(activity).receiveResult(first, 0, null);
        assertTrue(sw.isChecked());
        assertTrue(prefs().getBoolean("is_enable", false));
        assertEquals("com.calrinia.controlcenterios.action.startforeground", nextService().getAction());
    }

    @Test
    public void switchWithAccessStartsAndStopsTheService() {
        grant(true);
        start();
        SwitchCompat sw = activity.findViewById(R.id.main_switch_sw_onoff);
        // With access and no stored is_enable, the switch starts checked and the launch itself
        // starts ControlCenterService.
        assertTrue(sw.isChecked());
        Intent started = nextService();
        assertEquals(ControlCenterService.class.getName(), started.getComponent().getClassName());
        click(R.id.main_switch_sw_onoff_container);
        assertFalse(sw.isChecked());
        assertEquals("com.calrinia.controlcenterios.action.stopforeground", nextService().getAction());
        assertFalse(prefs().getBoolean("is_enable", true));
        // Relaunched, the app keeps the service off.
        start();
        assertFalse(((SwitchCompat) activity.findViewById(R.id.main_switch_sw_onoff)).isChecked());
        assertNull(nextService());
        click(R.id.main_switch_container);
        assertTrue(prefs().getBoolean("is_enable", false));
        assertEquals("com.calrinia.controlcenterios.action.startforeground", nextService().getAction());
    }

    @Test
    public void positionRowStoresSideMovesMarkerAndPushesIt() {
        grant(true);
        prefs().putInt("bar_position", 2);
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cc_pos_right_iv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cc_pos_bottom_iv).getVisibility());
        // Discards the start intent sent at launch, so the assertion below reads the one caused by
        // the click.
        nextService();
        click(R.id.cc_pos_top_container);
        // Top is stored as 3; only its marker stays visible, and the service is sent
        // startforeground again with the new side.
        assertEquals(3, prefs().getInt("bar_position", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cc_pos_top_iv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cc_pos_right_iv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cc_pos_left_iv).getVisibility());
        assertEquals("com.calrinia.controlcenterios.action.startforeground", nextService().getAction());
    }

    @Test
    public void seekBarsMoveInFivePercentStepsAndStorePercents() {
        prefs().putInt("floatingview_width", 40);
        start();
        int[] ids = {R.id.main_seekbar_width, R.id.main_seekbar_height, R.id.main_seekbar_margin,
                R.id.main_seekbar_transparent, R.id.sb_position};
        String[] keys = {"floatingview_width", "floatingview_height", "floatingview_margin",
                "floatingview_opacity", "floatingview_position_percent"};
        // Each step is 5 percent: the stored width 40 shows as progress 8, and progress 7 on a bar
        // with max 20 stores 35.
        assertEquals(8, ((SeekBar) activity.findViewById(R.id.main_seekbar_width)).getProgress());
        for (int i = 0; i < ids.length; i++) {
            SeekBar bar = activity.findViewById(ids[i]);
            assertEquals(20, bar.getMax());
            bar.setProgress(7);
            // setProgress alone does not call onStopTrackingTouch, so the test calls it the way
            // the end of a drag would, then reads the stored key.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals(keys[i], 35, prefs().getInt(keys[i], 0));
        }
        assertEquals("35%", ((TextView) activity.findViewById(R.id.main_setting_tv_second_width)).getText().toString());
    }

    @Test
    public void colorPickerStoresTheTappedSwatch() {
        start();
        click(R.id.main_color_setting_container);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ColorPickerDialog);
        // Swatch 3 must be 0xFFF44336; it is stored under color, shown on the result card, and the
        // dialog closes.
        pick(dialog, android.widget.GridView.class, 3);
        int color = prefs().getInt("color", 0);
        assertEquals(0xFFF44336, color);
        assertEquals(color, ((CardView) activity.findViewById(R.id.main_color_setting_iv_result)).getCardBackgroundColor().getDefaultColor());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkboxesAndLockSwitchStoreTheirKeys() {
        start();
        click(R.id.main_vibration_container);
        // Each checkbox flips its key from the default: vibration from true to false,
        // hide_in_full_screen from false to true.
        assertFalse(prefs().getBoolean("vibration", true));
        click(R.id.main_hide_fullscreen_cb_container);
        assertTrue(prefs().getBoolean("hide_in_full_screen", false));
        // The lock-screen switch writes to PreferenceHelper, not AppSettings, and a second click
        // turns it back off.
        click(R.id.lockscreen_switch_container);
        assertTrue(PreferenceHelper.getInstance(activity).getBoolean("is_lock_screen", false));
        click(R.id.lockscreen_switch_container);
        assertFalse(PreferenceHelper.getInstance(activity).getBoolean("is_lock_screen", true));
    }

    @Test
    public void gestureRowShowsCatalogLabelAndPickerStoresChoice() {
        start();
        // With nothing stored, the up row shows the catalog label for id 1026.
        assertEquals(ActionCatalog.labels().get(1026), ((TextView) activity.findViewById(R.id.action_up_tv_second)).getText());
        click(R.id.action_left_container);
        int home = 2; // ActionCatalog.actionIds position of 1021
        assertEquals(1021, ActionCatalog.actionIds[home]);
        // The left row opens the action list; picking position 2 (1021) stores it under
        // action_down and updates the left row's label.
        pick(ShadowDialog.getLatestDialog(), android.widget.ListView.class, home);
        assertEquals(1021, prefs().getInt("action_down", 0));
        assertEquals(ActionCatalog.labels().get(1021), ((TextView) activity.findViewById(R.id.action_left_tv_second)).getText());
    }

    @Test
    public void lockedRowOpensAppPickerThatStoresAppForTheRow() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.music";
        app.activityInfo.name = "com.example.music.Main";
        app.nonLocalizedLabel = "Music";
        // Registers one launcher app so the app picker lists it at position 0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
        start();
        // Written after the screen is built, so the left row must read is_one_click when clicked;
        // with it off, the row opens the app picker instead of the action list.
        prefs().putBoolean("is_one_click", false);
        click(R.id.action_left_container);
        // The static pendingAction holds 2 while the picker is open; the picked app is then stored
        // under the app_down and app_activity_down keys.
        assertEquals(2, ActionSettingsController.pendingAction);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppPickerDialog);
        pick(dialog, android.widget.ListView.class, 0);
        assertEquals("com.example.music", prefs().getString("app_down", ""));
        assertEquals("com.example.music.Main", prefs().getString("app_activity_down", ""));
    }

    /**
     * The background dialog must list exactly five types; which is the tapped item's position.
     */
    private void background(int which) {
        click(R.id.cc_bg_setting_container);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(which);
    }

    @Test
    public void backgroundDialogStoresTypesAndOpensTheirScreens() {
        start();
        // Type 3 is stored straight away.
        background(3);
        assertEquals(3, prefs().getInt("wallpaper_type", 0));
        // Type 1 first requests READ_EXTERNAL_STORAGE through RequestPermissionActivity and leaves
        // the stored type at 3.
        background(1);
        Intent ask = next();
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("android.permission.READ_EXTERNAL_STORAGE", ask.getStringExtra("permission_extra"));
        assertEquals(3, prefs().getInt("wallpaper_type", 0));
        // Type 2 opens ChangeBackgroundActivity; the stored type is not checked for it.
        background(2);
        assertEquals(ChangeBackgroundActivity.class.getName(), next().getComponent().getClassName());
        // Type 4 is stored and opens ScreenCaptureWallpaperActivity; type 0 then overwrites it, so
        // the read returns 0 despite the stored 4.
        background(4);
        assertEquals(4, prefs().getInt("wallpaper_type", 0));
        assertEquals(ScreenCaptureWallpaperActivity.class.getName(), next().getComponent().getClassName());
        background(0);
        assertEquals(0, prefs().getInt("wallpaper_type", 4));
    }

    @Test
    public void shareRateVipAndLinksOpenTheirTargets() {
        start();
        // The share row wraps a text intent in a chooser; the shared text must end with the app's
        // store id.
        click(R.id.main_iv_more_container);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));

        click(R.id.main_other_rate_container);
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating instanceof RatingDialog && rating.isShowing());
        // The rating dialog's positive button opens the market details URI for this package.
        press(rating);
        assertEquals("market://details?id=" + activity.getPackageName(), next().getDataString());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_other_vip_container).getVisibility());
        click(R.id.main_other_vip_container);
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
        click(R.id.main_other_policy_container);
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        // No native ad view is added to its container in this setup.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.native_ads_container)).getChildCount());
    }

    @Test
    public void tutorialShowsOnceAndBackMustBePressedTwice() {
        grant(true);
        start();
        View tutor = activity.findViewById(R.id.tutor_container);
        // The tutorial shows on the first launch, and the first back only hides it.
        assertEquals(View.VISIBLE, tutor.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, tutor.getVisibility());
        // With the tutorial gone, back must be pressed twice: the first press keeps the activity
        // and the second finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // A new launch keeps the tutorial hidden, so having seen it is stored across starts.
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.tutor_container).getVisibility());
    }
}
