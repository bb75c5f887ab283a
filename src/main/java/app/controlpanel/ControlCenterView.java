/*
 * Builds and runs the overlay panel for ControlCenterService. The constructor inflates the layout
 * and wires the clicks and seek bars; addToWindow puts the view into the window manager once,
 * after which expandWindow and collapseWindow only swap visibility and the touch and focus flags.
 * loadData refreshes every control from system settings, the service's event logger and its menu
 * items. Taps write settings, send media keys or start activities, then reread the toggle levels.
 */
package app.controlpanel;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrinia.controlcenterios.R;
import com.calrinia.controlcenterios.activities.AllApplicationsActivity;
import com.calrinia.controlcenterios.activities.ScreenCaptureActivity;
import com.calrinia.controlcenterios.screenrecording.activity.ScreenRecordingSetupActivity;
import com.calrinia.controlcenterios.service.ControlCenterService;
import com.calrinia.controlcenterios.view.VerticalSeekBar;

import java.util.ArrayList;

import ads.BlurHelper;
import ads.DeviceUtils;
import ads.SystemUtils;
import app.controls.DataManager;
import app.controls.RotationSettings;
import app.controls.ScreenCaptureManager;
import app.controls.VolumeController;
import app.controls.VolumeState;
import app.controls.WifiController;
import common.EventLogger;
import listener.BackButtonCallback;
import receiver.ReceiverHolder;
import model.AppItem;
import settings.AppSettings;

/**
 * The control-center panel: a full-screen overlay with the toggles, sliders, media controls and
 * the item row. It stays in its window while hidden, so it can follow a drag on the handle.
 */
public class ControlCenterView extends FrameLayout implements View.OnClickListener,
        View.OnLongClickListener, VerticalSeekBar.OnSeekBarChangeListener {

    /**
     * A hidden panel lets touches pass to the apps below and never takes key focus; expandWindow
     * clears both by setting the flags to 0.
     */
    private static final int HIDDEN_FLAGS = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

    private final ControlCenterService service;
    private final ContentResolver resolver;
    private final AudioManager audioManager;
    private final WifiController wifiController;
    private final RotationSettings rotationSettings;
    private final VolumeController volumeController;
    private final VolumeState volumeState;
    private final ImageView background;
    private final ImageView wifi, airplane, sync, rotation, silent, autoBrightness;
    private final VerticalSeekBar brightness, volume;
    private final TextView title, artist, play;
    private final LinearLayout items;

    /**
     * Created on the first addToWindow and reused afterwards; setWindowFlags changes it in place.
     */
    private WindowManager.LayoutParams params;
    /**
     * Prevents a second addView, which the window manager rejects, and keeps setWindowFlags from
     * touching params before they exist.
     */
    private boolean added;
    /**
     * Whether the panel is expanded; onTouchEvent uses it to choose between following a drag and
     * closing on a tap.
     */
    private boolean showed;
    /**
     * Whether the current gesture began while the panel was expanded, so that a gesture which
     * expanded it midway does not close it on release.
     */
    private boolean downOnPanel;
    private float downX, downY;
    /**
     * Kept locally because the torch state is never read back from the camera; it flips only after
     * setTorchMode succeeds.
     */
    private boolean torchOn;
    private BackButtonCallback backListener;

    public ControlCenterView(ControlCenterService service) {
        super(service);
        this.service = service;
        resolver = service.getContentResolver();
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        wifiController = new WifiController(service);
        rotationSettings = new RotationSettings(service);
        volumeController = new VolumeController(service);
        volumeState = new VolumeState(service);
        LayoutInflater.from(service).inflate(R.layout.layout_control_center, this, true);
        background = findViewById(R.id.panel_background);
        wifi = findViewById(R.id.panel_wifi);
        airplane = findViewById(R.id.panel_airplane);
        sync = findViewById(R.id.panel_sync);
        rotation = findViewById(R.id.panel_rotation);
        silent = findViewById(R.id.panel_silent);
        autoBrightness = findViewById(R.id.panel_auto_brightness);
        brightness = findViewById(R.id.panel_brightness);
        volume = findViewById(R.id.panel_volume);
        title = findViewById(R.id.panel_media_title);
        artist = findViewById(R.id.panel_media_artist);
        play = findViewById(R.id.panel_media_play);
        items = findViewById(R.id.panel_items);
        for (View v : new View[]{wifi, airplane, sync, rotation, silent, autoBrightness, play,
                findViewById(R.id.panel_media_prev), findViewById(R.id.panel_media_next)}) {
            v.setOnClickListener(this);
        }
        wifi.setOnLongClickListener(this);
        // Brightness progress is written unchanged to SCREEN_BRIGHTNESS, so this bar covers 0 to
        // 250; volume's 0 to 200 range matches the scale loadLevels converts stream steps into.
        brightness.setMax(250);
        volume.setMax(200);
        brightness.setOnSeekBarChangeListener(this);
        volume.setOnSeekBarChangeListener(this);
    }

    public void setBackButtonListener(BackButtonCallback listener) {
        backListener = listener;
    }

    public boolean isShowed() {
        return showed;
    }

    /**
     * Changes only the flag, not visibility or window flags; expandWindow and collapseWindow
     * change what is actually shown.
     */
    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    /** Adds the panel as a full-screen overlay, expanded or hidden; once added it only changes state. */
    public void addToWindow(boolean expand) {
        if (!added) {
            // TYPE_PHONE serves before Android 8, from which apps must use
            // TYPE_APPLICATION_OVERLAY instead.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            // Starts with HIDDEN_FLAGS, so the newly added, still invisible window blocks no
            // touches before expand or collapse runs.
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, type, HIDDEN_FLAGS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
            // Lets the panel extend under a display cutout on the short edges, so it covers the
            // whole screen.
            WindowParamsHelper.setDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            setVisibility(INVISIBLE);
            windowManager().addView(this, params);
            added = true;
            // Registered only on the first add, so repeated calls do not register the receiver
            // again.
            service.registerReceiver(ReceiverHolder.create(this), ReceiverHolder.createFilter());
        }
        if (expand) {
            expandWindow();
        } else {
            collapseWindow();
        }
    }

    public void expandWindow() {
        // addToWindow calls back here once added is true, so that second pass reaches the state
        // change.
        if (!added) {
            addToWindow(true);
            return;
        }
        showed = true;
        // A drag may have left the view shifted and faded; this resets it before showing.
        restoreAlpha();
        setVisibility(VISIBLE);
        // Clearing the flags lets the panel take touches and key focus, which dispatchKeyEvent
        // needs in order to see BACK.
        setWindowFlags(0);
    }

    public void collapseWindow() {
        showed = false;
        setVisibility(INVISIBLE);
        setWindowFlags(HIDDEN_FLAGS);
    }

    public void collapseOrDismiss() {
        collapseWindow();
    }

    public void restoreAlpha() {
        setAlpha(1f);
        setTranslationX(0);
        setTranslationY(0);
    }

    private WindowManager windowManager() {
        return (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
    }

    private void setWindowFlags(int flags) {
        // The added check matters because collapseWindow can run before the first add, when params
        // is still null; matching flags skip a needless window update, and LAYOUT_IN_SCREEN is
        // always kept.
        if (added && params.flags != (flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)) {
            params.flags = flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            windowManager().updateViewLayout(this, params);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // BACK is consumed on both down and up, so it never reaches the app beneath; the listener
        // fires only on up, once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
                backListener.onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Gets the handle's forwarded touches while hidden (the panel follows the drag and hides again
     * on release unless it was expanded meanwhile) and its own touches while shown, where a tap
     * outside the content closes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A gesture that starts on the shown panel may close it on release; one that
                // starts while hidden is a drag.
                downOnPanel = showed;
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets come from raw screen coordinates, so they stay correct while the view
                // itself moves under the finger.
                if (!showed) {
                    follow(event.getRawX() - downX, event.getRawY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing while still hidden drops the partial slide; its translation and alpha
                // stay until expandWindow resets them. A panel that expanded during the gesture is
                // left open, because downOnPanel is false.
                if (!showed) {
                    collapseWindow();
                } else if (downOnPanel && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    collapseOrDismiss();
                }
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    /** Slides the panel in from the handle's edge (bar 0 bottom, 1 left, 2 right, 3 top). */
    private void follow(float dx, float dy) {
        // Example with bar 0 and height 2000: dy = -500 gives pulled 500, fraction 0.25 and offset
        // 0.75 * 2000 = 1500, so the panel sits 1500px down at 25% alpha.
        int bar = service.getBarPosition();
        boolean horizontal = bar == 1 || bar == 2;
        float size = horizontal ? getWidth() : getHeight();
        float pulled = bar == 1 ? dx : bar == 2 ? -dx : bar == 3 ? dy : -dy;
        // Clamping to 0..1 stops a drag back past the start, or beyond the panel's size, from
        // overshooting; a view not yet laid out gets fraction 0 and stays transparent instead of
        // dividing by zero.
        float fraction = size > 0 ? Math.max(0f, Math.min(1f, pulled / size)) : 0f;
        // Left and top handles use negative offsets and right and bottom handles positive ones, so
        // the panel enters from the handle's side.
        float offset = (1f - fraction) * size * (bar == 1 || bar == 3 ? -1 : 1);
        setTranslationX(horizontal ? offset : 0);
        setTranslationY(horizontal ? 0 : offset);
        setAlpha(fraction);
        // Made visible on each move because collapseWindow left it INVISIBLE; touches still pass
        // through, since HIDDEN_FLAGS stay set.
        setVisibility(VISIBLE);
    }

    /** Reads every state shown; with {@code withBackground} also the background. */
    public void loadData(boolean withBackground) {
        loadLevels();
        updateMediaInfo();
        updatePlayState();
        loadItems();
        // The background is optional because loading it may request a permission or start a
        // screenshot.
        if (withBackground) {
            loadBackground();
        }
    }

    private void loadLevels() {
        // Image levels carry each toggle's state, 0 for off and 1 for on.
        wifi.setImageLevel(wifiController.isWifiEnabled());
        airplane.setImageLevel(Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0));
        sync.setImageLevel(ContentResolver.getMasterSyncAutomatically() ? 1 : 0);
        // Shows 1 when auto-rotation is 0, so this icon marks the rotation lock rather than
        // auto-rotate.
        rotation.setImageLevel(rotationSettings.getAutoRotation() == 0 ? 1 : 0);
        silent.setImageLevel(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ? 0 : 1);
        autoBrightness.setImageLevel(Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
        // 125 is only the fallback for a missing setting.
        brightness.setProgress(Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 125));
        int max = volumeController.getMaxVolume(AudioManager.STREAM_MUSIC);
        // Stream steps scaled to 0 to 200: with max 15 and volume 6, progress is 6 * 200 / 15 =
        // 80. Multiplying before dividing keeps integer division from rounding small volumes to
        // zero; a max of 0 shows an empty bar.
        volume.setProgress(max > 0 ? volumeState.getVolume(AudioManager.STREAM_MUSIC) * 200 / max : 0);
    }

    public void updateMediaInfo() {
        EventLogger logger = service.getEventLogger();
        // With no known title the panel shows the not-playing text; the artist is set as returned.
        title.setText(logger.getTitle() != null ? logger.getTitle() : service.getString(R.string.panel_not_playing));
        artist.setText(logger.getArtist());
    }

    public void updatePlayState() {
        play.setText(service.getEventLogger().isPlaying() ? R.string.panel_pause : R.string.panel_play);
    }

    /** One cell (icon over label) per enabled item, in the saved order; the tag is its index. */
    private void loadItems() {
        // The cells are rebuilt from scratch on each load, so the row always matches the current
        // list and its order.
        items.removeAllViews();
        ArrayList<AppItem> list = service.getMenuItems();
        // Bounds are set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws with the drawable's own bounds.
        int icon = dp(32);
        for (int i = 0; i < list.size(); i++) {
            AppItem item = list.get(i);
            TextView cell = new TextView(getContext());
            Drawable d = item.getIcon();
            if (d != null) {
                d.setBounds(0, 0, icon, icon);
            }
            cell.setCompoundDrawables(null, d, null, null);
            cell.setText(item.getLabel());
            cell.setTextColor(Color.BLACK);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            cell.setSingleLine();
            cell.setGravity(Gravity.CENTER);
            cell.setBackgroundResource(R.drawable.control_item_bg);
            cell.setPadding(dp(4), dp(6), dp(4), dp(6));
            // The Integer tag marks this view as an item cell for onClick and onLongClick and
            // holds its index into getMenuItems, so that list must keep its order until the next
            // loadItems.
            cell.setTag(i);
            cell.setOnClickListener(this);
            cell.setOnLongClickListener(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(64), LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(dp(3), dp(6), dp(3), dp(6));
            items.addView(cell, lp);
        }
    }

    private int dp(int dp) {
        // Truncates rather than rounds: 3dp at density 2.625 gives 7, not 8.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /** wallpaper_type: 0 plain dark, 1 phone wallpaper, 2 saved image, 3 transparent, 4 screen capture. */
    private void loadBackground() {
        int type = AppSettings.getInstance(service).getInt("wallpaper_type", 0);
        // Clears the previous image first, so types that set none, such as 0 or 3, show only the
        // color.
        background.setImageDrawable(null);
        background.setBackgroundColor(type == 3 ? Color.TRANSPARENT : getResources().getColor(R.color.panel_dark));
        if (type == 1) {
            // Without the storage permission, a permission request starts and the panel keeps the
            // dark color for this load.
            if (SystemUtils.hasPermission(service, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                try {
                    Drawable d = WallpaperManager.getInstance(service).getDrawable();
                    // Only bitmap wallpapers are used; any other drawable type leaves the dark
                    // color.
                    if (d instanceof BitmapDrawable) {
                        setWallpaper(((BitmapDrawable) d).getBitmap());
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            } else {
                SystemUtils.requestPermission(service, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else if (type == 2) {
            Bitmap blurred = service.getBlurredBackgroundBitmap();
            // Falls back to the unblurred bitmap when no blurred copy exists; if both are null,
            // the dark color stays.
            background.setImageBitmap(blurred != null ? blurred : service.getBackgroundBitmap());
        } else if (type == 4) {
            // This only starts the screenshot; the background is not set in this method.
            ScreenCaptureManager.getInstance(service).takeScreenshot();
        }
    }

    public void setWallpaper(Bitmap bitmap) {
        // BlurHelper.blurAsync gets the background view as its target, so the image is set by that
        // helper rather than here.
        BlurHelper.blurAsync(service, bitmap, 0.2f, 8, background);
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from loadLevels arrive with fromUser false and are ignored, so
        // refreshing the bars never writes settings.
        if (!fromUser) {
            return;
        }
        if (seekBar == volume) {
            volumeController.setMusicVolumePercent(progress);
        } else {
            // Writing SCREEN_BRIGHTNESS needs the permission that SystemUtils.canWriteSettings
            // checks.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Item cells are recognised by their Integer tag before any id test, because the generated
        // cells have no id.
        if (v.getTag() instanceof Integer) {
            runItem(service.getMenuItems().get((Integer) v.getTag()));
        } else if (id == R.id.panel_wifi) {
            wifiController.toggleWifi();
            // From Android 10 the toggle opens a system panel, which the overlay would cover.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                collapseWindow();
            }
        } else if (id == R.id.panel_airplane) {
            startAndClose(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
        } else if (id == R.id.panel_sync) {
            // Each toggle reads the current value and writes its opposite, so the panel keeps no
            // copy of these states.
            ContentResolver.setMasterSyncAutomatically(!ContentResolver.getMasterSyncAutomatically());
        } else if (id == R.id.panel_rotation) {
            // 1 minus the value flips between 0 and 1.
            rotationSettings.setAutoRotation(1 - rotationSettings.getAutoRotation());
        } else if (id == R.id.panel_silent) {
            audioManager.setRingerMode(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                    ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
        } else if (id == R.id.panel_auto_brightness) {
            // Automatic mode is 1 and manual is 0, so 1 minus the current value swaps them.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    1 - Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
        } else if (id == R.id.panel_media_prev) {
            service.getMediaSessionController().sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        } else if (id == R.id.panel_media_play) {
            service.getMediaSessionController().sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        } else if (id == R.id.panel_media_next) {
            // Next goes through DataManager's player, while previous and play send media keys
            // through the session controller.
            DataManager.getInstance(service).getPlayer().playNext();
        }
        // Every click ends by rereading the levels, including clicks on item cells that may
        // already have closed the panel.
        loadLevels();
    }

    @Override
    public boolean onLongClick(View v) {
        // Only wifi and the item cells have this listener, so any view that reaches the cast below
        // carries an Integer tag.
        if (v == wifi) {
            wifiController.openWifiSettings();
            collapseWindow();
            return true;
        }
        int index = (Integer) v.getTag();
        AppItem item = service.getMenuItems().get(index);
        // Only entries with id 2000 handle a long press; returning false lets the press act as a
        // normal click on release.
        if (item.getId() != 2000) {
            return false;
        }
        Intent intent = new Intent(service, AllApplicationsActivity.class);
        intent.putExtra("all_app_title", item.getLabel());
        intent.putExtra("index_click", index);
        startAndClose(intent);
        return true;
    }

    private void runItem(AppItem item) {
        // Ids without a case fall through to collapseWindow and do nothing else.
        switch (item.getId()) {
            case 1010:
                startAndClose(new Intent(service, ScreenCaptureActivity.class));
                return;
            case 1000:
                // The torch API exists from Android 6 on; before that, the tap only closes the
                // panel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        CameraManager camera = (CameraManager) service.getSystemService(Context.CAMERA_SERVICE);
                        // Uses the first camera id; an exception leaves torchOn unchanged, so the
                        // next tap tries the same switch again.
                        camera.setTorchMode(camera.getCameraIdList()[0], !torchOn);
                        torchOn = !torchOn;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1001:
                startAndClose(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
                return;
            case 1028:
                startAndClose(new Intent(service, ScreenRecordingSetupActivity.class));
                return;
            case 1032:
                DeviceUtils.performGlobalAction(service, AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                break;
            case 1021:
                DeviceUtils.goHome(service);
                break;
            case 2000:
                Intent launch = service.getPackageManager().getLaunchIntentForPackage(item.getName());
                // A package with no launch intent only closes the panel.
                if (launch != null) {
                    startAndClose(launch);
                    return;
                }
                break;
        }
        // Cases that break rather than return end here, and every return goes through
        // startAndClose, so each item tap closes the panel.
        collapseWindow();
    }

    private void startAndClose(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A missing target activity throws ActivityNotFoundException, a RuntimeException,
            // which is printed; the panel closes either way.
            service.startActivity(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        collapseWindow();
    }
}
