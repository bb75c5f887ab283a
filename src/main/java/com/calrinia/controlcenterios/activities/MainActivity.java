/*
 * Settings screen for an overlay bar drawn by ControlCenterService, whose size, margin, opacity,
 * color, edge and position along that edge are stored as settings. onCreate restores the saved
 * values from AppSettings and PreferenceHelper into switches, check boxes and seek bars, then
 * attaches three shared listeners. Those listeners write each change back and call notifyService,
 * which sends the start intent to the service again when overlay and write-settings access are
 * held and the enable switch is on. Results of permission requests come back in two places:
 * onActivityResult handles the overlay and write-settings screens under DRAW_OVER_REQUEST_CODE,
 * and onRequestPermissionsResult handles the storage request under code 1000. Dialogs for color,
 * language, wallpaper, premium and rating all open from the shared click handler.
 */
package com.calrinia.controlcenterios.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calrinia.controlcenterios.MainApp;
import com.calrinia.controlcenterios.R;
import com.calrinia.controlcenterios.screenrecording.activity.ScreenRecordingSetupActivity;
import com.calrinia.controlcenterios.service.ControlCenterService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import ads.ActionSettingsController;
import ads.AdmobUtils;
import ads.DeviceUtils;
import ads.SystemUtils;
import ads.ToastHelper;

import analytics.ShareTracker;
import colorpicker.ColorPickerDialog;
import app.controls.ScreenCaptureManager;
import dialogs.PermissionDialog;
import dialogs.RatingDialog;
import dialogs.VipDialog;
import settings.AppSettings;
import settings.ColorDefaults;
import settings.PreferenceHelper;
import model.AppSlot;

public class MainActivity extends Activity {
    /**
     * Request code shared by the overlay screen and the write-settings screen in
     * requestOverlayPermissions, so onActivityResult checks both permissions whichever screen
     * returned.
     */
    public static int DRAW_OVER_REQUEST_CODE = 1234;

    /**
     * Appended to the app name in the title by updatePremiumViews when isPremium is set.
     */
    public static String PRO_SUFFIX = " PRO";

    /**
     * Public static; onCreate reloads it from the "fb_ads" preference on every create, default
     * true.
     */
    public static boolean fbAdsEnabled = true;

    /**
     * Loaded from "is_premium" in onCreate; it gates the VIP dialog in vipClickListener and drives
     * the title and VIP row in updatePremiumViews.
     */
    public static boolean isPremium;

    public static int adState;

    /**
     * Created and loaded in onCreate; updatePremiumViews turns its actions on or off by premium
     * state, so it must exist before that call.
     */
    private ActionSettingsController actionSettingsController;

    private boolean firstLaunch;

    /**
     * Shows the chosen color; filled in onCreate from the stored value and again after each pick
     * in showColorPicker.
     */
    private CardView colorResultCard;

    /**
     * One marker per edge; showBarPosition keeps at most one of the four visible.
     */
    private ImageView bottomPosIndicator;

    private ImageView topPosIndicator;

    private ImageView leftPosIndicator;

    private ImageView rightPosIndicator;

    private MainApp mainApp;

    private View musicSettingContainer;

    /**
     * Created lazily and reused by showPermissionDialog; onActivityResult dismisses it once both
     * permissions are granted.
     */
    private PermissionDialog permissionDialog;

    private RelativeLayout lockScreenContainer;

    private SeekBar heightSeekBar;

    private SeekBar marginSeekBar;

    private SeekBar transparentSeekBar;

    private SeekBar widthSeekBar;

    private SeekBar positionSeekBar;

    /**
     * Overlay shown once by showTutorial and hidden by a tap on it or by the back key.
     */
    private ViewGroup tutorContainer;

    private TextView heightText;

    private TextView languageText;

    private TextView marginText;

    private TextView transparentText;

    private TextView widthText;

    /**
     * Has no change listener: clickListener flips it by hand and runs the start and stop logic
     * itself.
     */
    private SwitchCompat enableSwitch;

    /**
     * Carries checkedChangeListener, so a setChecked call from a row tap saves the new value.
     */
    private SwitchCompat lockScreenSwitch;

    private FrameLayout newContainer;

    /**
     * Hidden for premium users and shown otherwise by updatePremiumViews.
     */
    private RelativeLayout vipContainer;

    private CheckBox hideFullscreenCheckBox;

    private CheckBox vibrationCheckBox;

    /**
     * Snapshot of the saved settings taken in onCreate; the listeners write new values straight to
     * AppSettings and do not update these fields.
     */
    int color;

    int height;

    boolean hideInFullScreen;

    int margin;

    int opacity;

    /**
     * Edge code: 0 bottom, 1 left, 2 right, 3 top, matching showBarPosition and the position rows
     * in clickListener.
     */
    int barPosition;

    /**
     * Place along the edge in percent, 0 to 100 in steps of 5; defaults to 100 on tablets and 50
     * otherwise.
     */
    int positionPercent;

    boolean shadow;

    boolean vibration;

    int vibrationStrength;

    int width;

    private int stepCount = 5;

    private ArrayList<AppSlot> appSlots = new ArrayList<>();

    /**
     * Set by the first back press and cleared by a delayed task 2100 ms later; a second press
     * inside that window exits.
     */
    private boolean backPressedOnce = false;

    private int defaultMode = 2;

    /**
     * Opens the VIP dialog only for users who are not premium and only for clicks on the
     * long-press action row; every other view, and every premium user, gets nothing.
     */
    private View.OnClickListener vipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!MainActivity.isPremium && view.getId() == R.id.action_long_container) {
                new VipDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar).show();
            }
        }
    };

    /**
     * Written only by the enable-switch handler; it records whether the last tap aimed the switch
     * on or off, not whether the service actually started.
     */
    private boolean serviceEnabled = true;

    /**
     * Shared by the lock-screen switch and the vibration and hide-in-fullscreen check boxes. Each
     * case stores the new state under its own key. Every case except the lock-screen one then
     * calls notifyService so a running service gets the start intent again.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            switch (button.getId()) {
                case R.id.lockscreen_switch_sw_onoff:
                    // The lock-screen state is written to both PreferenceHelper and AppSettings;
                    // initLockScreenSwitch reads the PreferenceHelper copy.
                    PreferenceHelper.getInstance(MainActivity.this).putBoolean("is_lock_screen", checked);
                    AppSettings.setLockScreenEnabled(MainActivity.this, checked);
                    return;
                case R.id.main_hide_fullscreen_cb:
                    AppSettings.getInstance(MainActivity.this).putBoolean("hide_in_full_screen", checked);
                    MainActivity.this.notifyService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 7");
                    return;
                case R.id.main_notification_switch_sw_onoff:
                    AppSettings.getInstance(MainActivity.this).putBoolean("is_notification", checked);
                    MainActivity.this.notifyService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 5");
                    return;
                case R.id.main_vibration_cb:
                    AppSettings.getInstance(MainActivity.this).putBoolean("vibration", checked);
                    MainActivity.this.notifyService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 6");
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * One listener for every row registered in initClickListeners, plus the tutorial overlay and
     * the music row. Ids with no case fall to default and do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cc_action_setting_container:
                    // These rows open other screens of this app; the later external rows leave the
                    // app through ACTION_VIEW links.
                    MainActivity.this.startActivity(new Intent(MainActivity.this, ControlCenterSettingActivity.class));
                    return;
                case R.id.cc_assistive_touch_container:
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.touchapp")));
                    return;
                case R.id.cc_bg_setting_container:
                    MainActivity.this.showBackgroundDialog();
                    return;
                case R.id.cc_launcher_ios_container:
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.launcher")));
                    return;
                case R.id.cc_music_setting_container:
                    MainActivity.this.startActivity(new Intent(MainActivity.this, SelectMusicAppActivity.class));
                    return;
                case R.id.cc_pos_bottom_container:
                    // Each position row moves the marker, stores its edge code and notifies the
                    // service. The marker updates even when notifyService sends nothing because
                    // the switch is off.
                    MainActivity.this.showBarPosition(0);
                    AppSettings.getInstance(MainActivity.this).putInt("bar_position", 0);
                    MainActivity.this.notifyService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 0");
                    return;
                case R.id.cc_pos_left_container:
                    MainActivity.this.showBarPosition(1);
                    AppSettings.getInstance(MainActivity.this).putInt("bar_position", 1);
                    MainActivity.this.notifyService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 1");
                    return;
                case R.id.cc_pos_right_container:
                    MainActivity.this.showBarPosition(2);
                    AppSettings.getInstance(MainActivity.this).putInt("bar_position", 2);
                    MainActivity.this.notifyService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 2");
                    return;
                case R.id.cc_pos_top_container:
                    MainActivity.this.showBarPosition(3);
                    AppSettings.getInstance(MainActivity.this).putInt("bar_position", 3);
                    MainActivity.this.notifyService();
                    Log.e("TEST", "XXXXXXXXXX notifi service 3");
                    return;
                case R.id.cc_screen_recording_setting_container:
                    // Overlay and write-settings access are required first. Then requestPermission
                    // either reports storage as usable, and the setup screen opens here, or it
                    // stops the service and asks for storage under code 1000, returning false. In
                    // that case onRequestPermissionsResult opens the setup screen after a grant.
                    if (MainActivity.canDrawOverlays(MainActivity.this) && SystemUtils.canWriteSettings(MainActivity.this)) {
                        if (MainActivity.this.requestPermission()) {
                            MainActivity.this.startActivity(new Intent(MainActivity.this,
                                    ScreenRecordingSetupActivity.class));
                            return;
                        }
                    } else {
                        MainActivity.this.showPermissionDialog();
                    }
                    return;
                case R.id.lockscreen_switch_container:
                    // Tapping the row flips the switch, which fires checkedChangeListener to store
                    // the value; the row and the switch share one saving path.
                    MainActivity.this.lockScreenSwitch.setChecked(!MainActivity.this.lockScreenSwitch.isChecked());
                    return;
                case R.id.main_color_setting_container:
                    MainActivity.this.showColorPicker();
                    return;
                case R.id.main_hide_fullscreen_cb_container:
                case R.id.main_hide_fullscreen_container:
                    // Both the row and the check box container flip the box, and its listener then
                    // saves and notifies.
                    MainActivity.this.hideFullscreenCheckBox.setChecked(!MainActivity.this.hideFullscreenCheckBox.isChecked());
                    return;
                case R.id.main_iv_more_container: {
                    // Plain-text share through a chooser, with a store link built from this app's
                    // package name; the share is logged after the chooser launches.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT,
                            "#Best touch app :D \nhttps://play.google.com/store/apps/details?id="
                                    + MainActivity.this.getPackageName());
                    intent.setType("text/plain");
                    MainActivity.this.startActivity(Intent.createChooser(intent, "Share via"));
                    ShareTracker.logShare(MainActivity.this);
                    return;
                }
                case R.id.main_iv_rate_container:
                case R.id.main_other_rate_container:
                    // Any exception while building the rating dialog is printed and swallowed, so
                    // the tap does not crash the screen.
                    try {
                        new RatingDialog(MainActivity.this);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    return;
                case R.id.main_language_container:
                    MainActivity.this.showLanguageDialog();
                    return;
                case R.id.main_other_policy_container:
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://policy.example/privacy")));
                    return;
                case R.id.main_other_share_container:
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                    return;
                case R.id.main_other_vip_container:
                    new VipDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar).show();
                    return;
                // The switch state is flipped by hand here. When it turns on without both
                // permissions it is flipped back off and the permission dialog opens, so the
                // "is_enable" write below stores false in that case.
                case R.id.main_switch_container:
                case R.id.main_switch_sw_onoff_container:
                    MainActivity.this.enableSwitch.setChecked(!MainActivity.this.enableSwitch.isChecked());
                    Log.d("TEST", "ONCLICK " + MainActivity.this.enableSwitch.isChecked());
                    if (MainActivity.this.enableSwitch.isChecked()) {
                        if (MainActivity.canDrawOverlays(MainActivity.this) && SystemUtils.canWriteSettings(MainActivity.this)) {
                            MainActivity.this.StartServiceRun(true);
                        } else {
                            MainActivity.this.enableSwitch.setChecked(false);
                            MainActivity.this.showPermissionDialog();
                        }
                        AppSettings.getInstance(MainActivity.this).putBoolean("is_enable", MainActivity.this.enableSwitch.isChecked());
                        MainActivity.this.serviceEnabled = true;
                        return;
                    }
                    // Turning the switch off stops the service and stores "is_enable" as false, so
                    // the next launch does not start it again.
                    AppSettings.getInstance(MainActivity.this).putBoolean("is_enable", false);
                    MainActivity.this.StopServiceRun();
                    MainActivity.this.serviceEnabled = false;
                    return;
                case R.id.main_vibration_cb_container:
                case R.id.main_vibration_container:
                    MainActivity.this.vibrationCheckBox.setChecked(!MainActivity.this.vibrationCheckBox.isChecked());
                    return;
                case R.id.tutor_container:
                    MainActivity.this.tutorContainer.setVisibility(View.GONE);
                    return;
                default:
                    return;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            switch (bar.getId()) {
                case R.id.main_seekbar_height:
                    MainActivity.this.heightText.setText(progress * 5 + "%");
                    return;
                case R.id.main_seekbar_margin:
                    MainActivity.this.marginText.setText(progress * 5 + "%");
                    return;
                case R.id.main_seekbar_transparent:
                    MainActivity.this.transparentText.setText(progress * 5 + "%");
                    return;
                case R.id.main_seekbar_width:
                    MainActivity.this.widthText.setText(progress * 5 + "%");
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {}

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Saving waits until the finger lifts, so one drag gives one write and one
            // notifyService call rather than one per step.
            int id = bar.getId();
            // Every bar other than the position bar returns from inside this switch; only the
            // position bar reaches the write after it.
            if (id != R.id.sb_position) {
                switch (id) {
                    case R.id.main_seekbar_height:
                        // Stored as a percent: progress 5 saves 25 under "floatingview_height",
                        // and the label is refreshed to match.
                        AppSettings.getInstance(MainActivity.this).putInt("floatingview_height", bar.getProgress() * 5);
                        MainActivity.this.heightText.setText(bar.getProgress() * 5 + "%");
                        MainActivity.this.notifyService();
                        Log.e("TEST", "XXXXXXXXXX notifi service 9");
                        return;
                    case R.id.main_seekbar_margin:
                        AppSettings.getInstance(MainActivity.this).putInt("floatingview_margin", bar.getProgress() * 5);
                        MainActivity.this.marginText.setText(bar.getProgress() * 5 + "%");
                        MainActivity.this.notifyService();
                        Log.e("TEST", "XXXXXXXXXX notifi service 10");
                        return;
                    case R.id.main_seekbar_transparent:
                        AppSettings.getInstance(MainActivity.this).putInt("floatingview_opacity", bar.getProgress() * 5);
                        MainActivity.this.transparentText.setText(bar.getProgress() * 5 + "%");
                        MainActivity.this.notifyService();
                        Log.e("TEST", "XXXXXXXXXX notifi service 11");
                        return;
                    case R.id.main_seekbar_width:
                        AppSettings.getInstance(MainActivity.this).putInt("floatingview_width", bar.getProgress() * 5);
                        MainActivity.this.widthText.setText(bar.getProgress() * 5 + "%");
                        MainActivity.this.notifyService();
                        Log.e("TEST", "XXXXXXXXXX notifi service 8");
                        return;
                    default:
                        return;
                }
            }
            // Position progress 10 saves 50, the middle of the edge; the service is then notified
            // like the other bars.
            AppSettings.getInstance(MainActivity.this).putInt("floatingview_position_percent", bar.getProgress() * 5);
            MainActivity.this.notifyService();
        }
    };

    // 0 = bottom, 1 = left, 2 = right, 3 = top
    private void showBarPosition(int position) {
        // Hides all four markers first so exactly one shows for 0 to 3. Any other value leaves
        // none visible.
        this.leftPosIndicator.setVisibility(View.GONE);
        this.rightPosIndicator.setVisibility(View.GONE);
        this.bottomPosIndicator.setVisibility(View.GONE);
        this.topPosIndicator.setVisibility(View.GONE);
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position == 3)
                        this.topPosIndicator.setVisibility(View.VISIBLE);
                } else {
                    this.rightPosIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                this.leftPosIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            this.bottomPosIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the four markers before showing one, so this must run before tintIcons, which tints
     * these same fields. A stored "bar_position" wins. With none stored, tablets default to 3
     * (top), landscape devices to 2 (right) and all others to 0 (bottom).
     */
    private void initBarPosition() {
        this.leftPosIndicator = findViewById(R.id.cc_pos_left_iv);
        this.rightPosIndicator = findViewById(R.id.cc_pos_right_iv);
        this.bottomPosIndicator = findViewById(R.id.cc_pos_bottom_iv);
        this.topPosIndicator = findViewById(R.id.cc_pos_top_iv);
        if (DeviceUtils.isTablet()) {
            this.barPosition = AppSettings.getInstance(this).getInt("bar_position", 3);
        } else if (DeviceUtils.isLandscape(getResources())) {
            this.barPosition = AppSettings.getInstance(this).getInt("bar_position", 2);
        } else {
            this.barPosition = AppSettings.getInstance(this).getInt("bar_position", 0);
        }
        showBarPosition(this.barPosition);
    }

    /**
     * Opens the picker at the stored color, or the palette default when none is stored. A pick is
     * saved, shown on the result card and pushed to the service through notifyService.
     */
    private void showColorPicker() {
        new ColorPickerDialog(this, AppSettings.getInstance(this).getInt("color", ColorDefaults.Palette.DEFAULT_COLOR), new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
                AppSettings.getInstance(MainActivity.this).putInt("color", selectedColor);
                MainActivity.this.colorResultCard.setCardBackgroundColor(selectedColor);
                MainActivity.this.notifyService();
                Log.e("TEST", "XXXXXXXXXX notifi service 1");
            }
        }).show();
    }

    /**
     * Shown when storage access is refused for screen recording. Yes retries requestPermission and
     * No just closes. It is not cancelable, so back and outside taps cannot dismiss it without a
     * choice.
     */
    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_permission_denied_title)
                .setMessage(R.string.alert_permission_denied_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        MainActivity.this.requestPermission();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {}
                }).setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(false).create().show();
    }

    /**
     * Builds the dialog once and reuses it; the isShowing check keeps calls from onCreate, clicks
     * and onActivityResult from calling show while it is already up.
     */
    private void showPermissionDialog() {
        if (this.permissionDialog == null) {
            this.permissionDialog = new PermissionDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        }
        if (!this.permissionDialog.isShowing()) {
            Log.d("TEST", "onActivityResult show permissionDialog");
            this.permissionDialog.show();
        }
    }

    private void showTutorial() {
        // The assignment inside the test keeps the flag in firstLaunch. "lauch_time" defaults to
        // true, so the tutorial shows on the first call and the flag is then stored false; later
        // calls, from onCreate or onActivityResult, do nothing.
        if (this.firstLaunch = AppSettings.getInstance(this).getBoolean("lauch_time", true)) {
            this.tutorContainer.setVisibility(View.VISIBLE);
            this.tutorContainer.setOnClickListener(this.clickListener);
            AppSettings.getInstance(this).putBoolean("lauch_time", false);
        }
    }

    private void initLockScreenSwitch() {
        this.lockScreenContainer = findViewById(R.id.lockscreen_switch_container);
        this.lockScreenSwitch = findViewById(R.id.lockscreen_switch_sw_onoff);
        // The row is hidden while "is_lock_screen" is true, which is also the default, and shows
        // only after it has been stored false.
        if (PreferenceHelper.getInstance(this).getBoolean("is_lock_screen", true)) {
            this.lockScreenContainer.setVisibility(View.GONE);
        } else {
            this.lockScreenContainer.setVisibility(View.VISIBLE);
        }
        // The listener is attached without any setChecked call here, so this method writes no
        // preferences.
        this.lockScreenSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
    }

    @SuppressLint("NewApi")
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Applies the locale by updating the app Resources configuration in place. With restart set,
     * it relaunches through SplashActivity and finishes this screen so all views are rebuilt with
     * the new strings. onCreate calls it without restart and before setContentView, so the layout
     * inflates in the chosen language.
     */
    private void changeLanguage(String language, boolean restart) {
        if (language.equals("") && restart) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        // The stored key is passed to Locale as its language code.
        Locale locale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        if (restart) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    /**
     * MULTIPLY multiplies each icon pixel by the color, keeping the icon's shading, while SRC_ATOP
     * paints the color over every opaque pixel, keeping only the shape. The four position markers
     * at the end depend on initBarPosition having set their fields.
     */
    private void tintIcons() {
        ((ImageView) findViewById(R.id.main_switch_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_8), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_init_setting_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_7), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.lockscreen_switch_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_5), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_color_setting_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_4), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_width_setting_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_3), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_height_setting_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_2), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_transparent_setting_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_1), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.cc_action_setting_iv))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_8), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.cc_music_setting_iv))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_10), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.cc_bg_setting_iv))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_13), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_vibration_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_8), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_hide_fullscreen_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_7), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_other_vip_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_5), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_other_rate_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_4), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_other_share_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_3), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_other_policy_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_2), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.main_notification_switch_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_1), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.cc_pos_bottom_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_8), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.cc_pos_top_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_3), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.cc_pos_left_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_10), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.cc_pos_right_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_4), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.main_language_icon))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_5), PorterDuff.Mode.SRC_ATOP);
        ((ImageView) findViewById(R.id.cc_screen_recording_setting_iv))
                .setColorFilter(getResources().getColor(R.color.color_setting_icon_3), PorterDuff.Mode.SRC_ATOP);
        this.leftPosIndicator.setColorFilter(getResources().getColor(R.color.color_setting_label), PorterDuff.Mode.MULTIPLY);
        this.rightPosIndicator.setColorFilter(getResources().getColor(R.color.color_setting_label), PorterDuff.Mode.MULTIPLY);
        this.bottomPosIndicator.setColorFilter(getResources().getColor(R.color.color_setting_label), PorterDuff.Mode.MULTIPLY);
        this.topPosIndicator.setColorFilter(getResources().getColor(R.color.color_setting_label), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Each id looked up here must exist in activity_main, since a null from findViewById would
     * throw on setOnClickListener. Rows registered here without a case in clickListener do nothing
     * when tapped.
     */
    private void initClickListeners() {
        findViewById(R.id.cc_action_setting_container).setOnClickListener(this.clickListener);
        findViewById(R.id.cc_bg_setting_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_iv_more_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_switch_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_switch_sw_onoff_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_notification_switch_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_notification_switch_sw_onoff_container).setOnClickListener(this.clickListener);
        findViewById(R.id.lockscreen_switch_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_init_setting_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_color_setting_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_more_detail_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_other_vip_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_other_rate_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_other_share_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_other_policy_container).setOnClickListener(this.clickListener);
        findViewById(R.id.cc_pos_left_container).setOnClickListener(this.clickListener);
        findViewById(R.id.cc_pos_right_container).setOnClickListener(this.clickListener);
        findViewById(R.id.cc_pos_bottom_container).setOnClickListener(this.clickListener);
        findViewById(R.id.cc_pos_top_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_vibration_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_vibration_cb_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_hide_fullscreen_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_hide_fullscreen_cb_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_language_container).setOnClickListener(this.clickListener);
        findViewById(R.id.cc_screen_recording_setting_container).setOnClickListener(this.clickListener);
        findViewById(R.id.main_iv_rate_container).setOnClickListener(this.clickListener);
        findViewById(R.id.cc_launcher_ios_container).setOnClickListener(this.clickListener);
        findViewById(R.id.cc_assistive_touch_container).setOnClickListener(this.clickListener);
    }

    /**
     * Keys and labels both come from the LANGUAGES map, so row index which maps to
     * keys.get(which). A stored key that is empty or not in the map gives selected -1, which
     * leaves no row checked, and then any choice is applied.
     */
    public void showLanguageDialog() {
        String current = PreferenceHelper.getInstance(this).getString("language_key", "");
        final ArrayList<String> keys = new ArrayList<>(ColorDefaults.LANGUAGES.keySet());
        final int selected = keys.indexOf(current);
        new AlertDialog.Builder(this).setTitle(R.string.str_language)
                .setSingleChoiceItems(ColorDefaults.LANGUAGES.values().toArray(new CharSequence[keys.size()]), selected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                // Choosing the current language only closes the dialog. Otherwise
                                // changeLanguage restarts through SplashActivity, and the key is
                                // still stored right after, because finish() does not end this
                                // method.
                                if (which != selected) {
                                    MainActivity.this.changeLanguage(keys.get(which), true);
                                    PreferenceHelper.getInstance(MainActivity.this).putString("language_key", keys.get(which));
                                }
                            }
                        }).create().show();
    }

    /**
     * The stored "wallpaper_type" preselects its row. Without extra wallpapers the last two labels
     * are dropped: with five labels, only rows 0 to 2 remain.
     */
    public void showBackgroundDialog() {
        int wallpaperType = AppSettings.getInstance(this).getInt("wallpaper_type", 0);
        String[] stringArray = getResources().getStringArray(R.array.arr_wallpaper);
        String[] items = !DeviceUtils.hasExtraWallpapers() ? Arrays.copyOfRange(stringArray, 0, stringArray.length - 2) : stringArray;
        new AlertDialog.Builder(this).setTitle(R.string.str_custom_bg)
                .setSingleChoiceItems(items, wallpaperType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0:
                                dialogInterface.dismiss();
                                AppSettings.getInstance(MainActivity.this).putInt("wallpaper_type", 0);
                                return;
                            case 1:
                                dialogInterface.dismiss();
                                // From API 27 on, this choice requires READ_EXTERNAL_STORAGE. When
                                // that is missing it is requested and the type is not saved, so
                                // the row must be picked again after a grant.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                                    if (SystemUtils.hasPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                        AppSettings.getInstance(MainActivity.this).putInt("wallpaper_type", 1);
                                    } else {
                                        SystemUtils.requestPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                                    }
                                } else {
                                    AppSettings.getInstance(MainActivity.this).putInt("wallpaper_type", 1);
                                }
                                return;
                            case 2:
                                dialogInterface.dismiss();
                                // This row only opens ChangeBackgroundActivity; no type is stored
                                // here.
                                MainActivity.this.startActivity(new Intent(MainActivity.this, ChangeBackgroundActivity.class));
                                return;
                            case 3:
                                dialogInterface.dismiss();
                                AppSettings.getInstance(MainActivity.this).putInt("wallpaper_type", 3);
                                return;
                            case 4:
                                dialogInterface.dismiss();
                                AppSettings.getInstance(MainActivity.this).putInt("wallpaper_type", 4);
                                // Type 4 also needs screen-capture permission, requested here and
                                // requested again in onCreate on each launch while the stored type
                                // stays 4.
                                ScreenCaptureManager.getInstance(MainActivity.this).requestPermission(MainActivity.this);
                                return;
                            default:
                                return;
                        }
                    }
                }).create().show();
    }

    /**
     * Sends the start-foreground action through startService. Every settings change reaches the
     * service through this same intent, sent from notifyService.
     */
    public void StartServiceRun(boolean foreground) {
        Log.e("TEST", "XXXXXXXXXX startService");
        Intent intent = new Intent(this, ControlCenterService.class);
        intent.setAction("com.calrinia.controlcenterios.action.startforeground");
        startService(intent);
    }

    /**
     * Stopping goes through startService with a stop action, not stopService, and is sent only
     * while both permissions are held.
     */
    public void StopServiceRun() {
        if (canDrawOverlays(this) && SystemUtils.canWriteSettings(this)) {
            Log.e("TEST", "XXXXXXXXXX stopService");
            Intent intent = new Intent(this, ControlCenterService.class);
            intent.setAction("com.calrinia.controlcenterios.action.stopforeground");
            startService(intent);
        }
    }

    /**
     * Must run after onCreate has set actionSettingsController and vipContainer, since both are
     * used without null checks.
     */
    public void updatePremiumViews() {
        TextView titleView = findViewById(R.id.tv_app_title);
        this.actionSettingsController.setActionsEnabled(isPremium);
        if (isPremium) {
            this.vipContainer.setVisibility(View.GONE);
            titleView.setText(getString(R.string.app_name) + PRO_SUFFIX);
            return;
        }
        this.vipContainer.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.app_name));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DRAW_OVER_REQUEST_CODE) {
            if (canDrawOverlays(this) && SystemUtils.canWriteSettings(this)) {
                if (this.permissionDialog != null && this.permissionDialog.isShowing()) {
                    this.permissionDialog.dismiss();
                }
                this.enableSwitch.setChecked(true);
                AppSettings.getInstance(this).putBoolean("is_enable", this.enableSwitch.isChecked());
                StartServiceRun(true);
                showTutorial();
                requestNotificationPermission();
            } else {
                showPermissionDialog();
                this.enableSwitch.setChecked(false);
                AppSettings.getInstance(this).putBoolean("is_enable", this.enableSwitch.isChecked());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open tutorial overlay takes the back press first and is closed without starting the
        // exit timer.
        if (this.tutorContainer.getVisibility() == View.VISIBLE) {
            this.tutorContainer.setVisibility(View.GONE);
        } else {
            if (this.backPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.backPressedOnce = true;
            ToastHelper.showToast(this, "Press back again to exit", Toast.LENGTH_SHORT);
            // Clears the flag after 2100 ms, about the span of the short toast, so only a second
            // press while the toast is up exits.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.backPressedOnce = false;
                }
            }, 2100L);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The application object is cast to MainApp; any other application class would throw
        // ClassCastException here.
        this.mainApp = (MainApp) getApplicationContext();
        String language = PreferenceHelper.getInstance(this).getString("language_key", "");
        if (!language.equals("")) {
            changeLanguage(language, false);
        }
        setContentView(R.layout.activity_main);
        this.languageText = findViewById(R.id.main_language_tv);
        // An empty key or "auto" shows the generic language label instead of a language name.
        if (!language.equals("") && !language.equals("auto")) {
            this.languageText.setText(ColorDefaults.LANGUAGES.get(language));
        } else {
            this.languageText.setText(getResources().getString(R.string.str_language));
        }
        this.tutorContainer = findViewById(R.id.tutor_container);
        // These four action flags are forced to true on every launch, before
        // ActionSettingsController loads its settings.
        AppSettings.getInstance(this).putBoolean("is_swipe_up", true);
        AppSettings.getInstance(this).putBoolean("is_one_click", true);
        AppSettings.getInstance(this).putBoolean("is_double_click", true);
        AppSettings.getInstance(this).putBoolean("is_long_press", true);
        (this.actionSettingsController = new ActionSettingsController(this)).loadSettings();
        initClickListeners();
        fbAdsEnabled = PreferenceHelper.getInstance(this).getBoolean("fb_ads", true);
        Log.d("TEST", "OnCreate...");
        isPremium = AppSettings.getInstance(this).getBoolean("is_premium", false);
        // "is_enable" defaults to true, so a first launch with both permissions already held
        // starts the service at once.
        boolean enabled = AppSettings.getInstance(this).getBoolean("is_enable", true);
        boolean notification = AppSettings.getInstance(this).getBoolean("is_notification", false);
        this.hideInFullScreen = AppSettings.getInstance(this).getBoolean("hide_in_full_screen", false);
        this.shadow = AppSettings.getInstance(this).getBoolean("shadow", true);
        this.vibration = AppSettings.getInstance(this).getBoolean("vibration", true);
        this.vibrationStrength = AppSettings.getInstance(this).getInt("vibration_strength", 50);
        this.width = AppSettings.getInstance(this).getInt("floatingview_width", 40);
        this.height = AppSettings.getInstance(this).getInt("floatingview_height", 25);
        this.margin = AppSettings.getInstance(this).getInt("floatingview_margin", 5);
        this.color = AppSettings.getInstance(this).getInt("color", ColorDefaults.Palette.DEFAULT_COLOR);
        this.opacity = AppSettings.getInstance(this).getInt("floatingview_opacity", 50);
        // The resolved value is written back, so the device default becomes the stored value: a
        // tablet with nothing stored saves 100.
        this.positionPercent = AppSettings.getInstance(this).getInt("floatingview_position_percent", DeviceUtils.isTablet() ? 100 : 50);
        AppSettings.getInstance(this).putInt("floatingview_position_percent", this.positionPercent);
        (this.enableSwitch = findViewById(R.id.main_switch_sw_onoff)).setChecked(false);
        this.widthText = findViewById(R.id.main_setting_tv_second_width);
        this.heightText = findViewById(R.id.main_setting_tv_second_height);
        this.marginText = findViewById(R.id.main_setting_tv_second_margin);
        this.transparentText = findViewById(R.id.main_setting_tv_second_transparent);
        (this.colorResultCard = findViewById(R.id.main_color_setting_iv_result)).setCardBackgroundColor(this.color);
        this.widthSeekBar = findViewById(R.id.main_seekbar_width);
        this.heightSeekBar = findViewById(R.id.main_seekbar_height);
        this.marginSeekBar = findViewById(R.id.main_seekbar_margin);
        this.transparentSeekBar = findViewById(R.id.main_seekbar_transparent);
        this.positionSeekBar = findViewById(R.id.sb_position);
        // Stored percents become seek-bar steps: width 40 gives progress 8 and height 25 gives 5.
        // Integer division drops any remainder below 5.
        this.widthSeekBar.setProgress(this.width / 5);
        this.heightSeekBar.setProgress(this.height / 5);
        this.marginSeekBar.setProgress(this.margin / 5);
        this.transparentSeekBar.setProgress(this.opacity / 5);
        this.positionSeekBar.setProgress(this.positionPercent / 5);
        // Listeners are attached after setProgress, so the initial values do not reach
        // onProgressChanged.
        this.widthSeekBar.setOnSeekBarChangeListener(this.seekBarChangeListener);
        this.heightSeekBar.setOnSeekBarChangeListener(this.seekBarChangeListener);
        this.marginSeekBar.setOnSeekBarChangeListener(this.seekBarChangeListener);
        this.transparentSeekBar.setOnSeekBarChangeListener(this.seekBarChangeListener);
        this.positionSeekBar.setOnSeekBarChangeListener(this.seekBarChangeListener);
        this.vibrationCheckBox = findViewById(R.id.main_vibration_cb);
        this.hideFullscreenCheckBox = findViewById(R.id.main_hide_fullscreen_cb);
        // Checked state is restored before the listener is attached, so it neither writes
        // preferences nor notifies the service.
        this.vibrationCheckBox.setChecked(this.vibration);
        this.hideFullscreenCheckBox.setChecked(this.hideInFullScreen);
        this.vibrationCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
        this.hideFullscreenCheckBox.setOnCheckedChangeListener(this.checkedChangeListener);
        // Labels show the stored percent directly rather than progress times 5.
        this.widthText.setText(this.width + "%");
        this.heightText.setText(this.height + "%");
        this.marginText.setText(this.margin + "%");
        this.transparentText.setText(this.opacity + "%");
        initLockScreenSwitch();
        this.vipContainer = findViewById(R.id.main_other_vip_container);
        this.newContainer = findViewById(R.id.main_iv_new_container);
        initBarPosition();
        tintIcons();
        findViewById(R.id.main_update_iv_icon).startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in_out));
        findViewById(R.id.main_tv_new).startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_shake));
        // Without both permissions the dialog opens and the switch stays off; the outcome returns
        // through onActivityResult.
        if (canDrawOverlays(this) && SystemUtils.canWriteSettings(this)) {
            if (enabled) {
                this.enableSwitch.setChecked(enabled);
                StartServiceRun(notification);
                showTutorial();
            }
        } else {
            showPermissionDialog();
        }
        (this.musicSettingContainer = findViewById(R.id.cc_music_setting_container)).setOnClickListener(this.clickListener);
        // A saved wallpaper type 4 asks for screen-capture permission again on every start.
        if (AppSettings.getInstance(this).getInt("wallpaper_type", 0) == 4) {
            ScreenCaptureManager.getInstance(this).requestPermission(this);
        }
        // Runs last, after vipContainer and actionSettingsController are set and isPremium is
        // loaded, followed only by the ad load.
        updatePremiumViews();
        loadNativeAds();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            StartServiceRun(true);
            // An empty result array, as after a cancelled request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, ScreenRecordingSetupActivity.class));
            } else {
                showPermissionDeniedDialog();
            }
        }
    }

    /**
     * Opens the overlay screen, the write-settings screen or both for this package, each only when
     * its permission is missing, and both report to onActivityResult under DRAW_OVER_REQUEST_CODE.
     * Settings.canDrawOverlays exists only from API 23 on.
     */
    @SuppressLint("NewApi")
    public void requestOverlayPermissions() {
        if (!Settings.canDrawOverlays(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), DRAW_OVER_REQUEST_CODE);
            ToastHelper.showToast(this, getString(R.string.str_permission_remind), Toast.LENGTH_SHORT);
        }
        if (!SystemUtils.canWriteSettings(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, DRAW_OVER_REQUEST_CODE);
            ToastHelper.showToast(this, getString(R.string.str_permission_remind), Toast.LENGTH_SHORT);
        }
    }

    public void notifyService() {
        // Re-sends the start intent after a setting is saved, only when both permissions are held
        // and the enable switch is on. Otherwise nothing is sent, and the new value waits in
        // storage for the next start.
        if (canDrawOverlays(this) && SystemUtils.canWriteSettings(this) && this.enableSwitch.isChecked()) {
            StartServiceRun(true);
        }
    }

    /**
     * Returns true on API 33 and later without checking storage. Below that it returns true if
     * WRITE_EXTERNAL_STORAGE is already granted. Otherwise it asks under code 1000 and returns
     * false, and the answer arrives later in onRequestPermissionsResult.
     */
    public boolean requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The service is stopped before the request; onRequestPermissionsResult starts it again.
        StopServiceRun();
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1000);
        return false;
    }

    /**
     * Below API 33 there is no runtime notification permission, and this returns false without
     * asking. On 33 and later a missing grant is requested under code 1999, also returning false.
     * onActivityResult ignores the result.
     */
    public boolean requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.POST_NOTIFICATIONS }, 1999);
        }
        return false;
    }

    public void refreshViews() {}

    /**
     * Fills the native ad container through AdmobUtils; onCreate calls it last, after the layout
     * is bound.
     */
    public void loadNativeAds() {
        AdmobUtils.loadNativeAds(this, findViewById(R.id.native_ads_container),
                "YOUR_NATIVE_AD_UNIT_ID");
    }
}
