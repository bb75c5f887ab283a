/*
 * Keeps a floating bar on screen and opens a ControlCenterView panel from it. onCreate builds the
 * bar with its click, long-press, move and touch listeners, the panel when write-settings
 * permission is held, and the ongoing notification. onStartCommand then branches on the intent
 * action: stop, reload the menu items, reload the wallpapers, or by default attach and style the
 * bar from saved settings, collapse the panel and enter the foreground. Gestures map to numeric
 * action ids from settings, which runAction dispatches. Other classes read the panel, menu items
 * and bitmaps through the getters, and onDestroy detaches the views and unregisters the receivers.
 */
package com.calrinia.controlcenterios.service;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.calrinia.controlcenterios.MainApp;
import com.calrinia.controlcenterios.R;
import com.calrinia.controlcenterios.activities.ChangeBackgroundActivity;
import com.calrinia.controlcenterios.activities.MainActivity;
import com.calrinia.controlcenterios.activities.NotificationHideIconActivity;
import com.calrinia.controlcenterios.activities.NotificationShowIconActivity;
import com.calrinia.controlcenterios.activities.SplashActivity;
import com.calrinia.controlcenterios.floatingview.FloatingView;
import com.calrinia.controlcenterios.floatingview.FloatingViewManager;

import java.util.ArrayList;

import app.controlpanel.ControlCenterView;

import app.controls.DataManager;
import app.controls.MediaSessionController;

import ads.DeviceUtils;
import ads.SystemUtils;

import settings.AppSettings;
import settings.ColorDefaults;
import settings.WallpaperStore;

import listener.BackButtonCallback;

import receiver.ReceiverHolder;

import model.AppItem;
import common.EventLogger;
import common.OnFloatingClickListener;
import common.OnFloatingTouchListener;

import control.ControlReceiver;

/**
 * Service que gerencia a exibicao do icone na tela.
 */
public class ControlCenterService extends Service implements BackButtonCallback {

    /**
     * Shared tag for this service's log lines; being public and static, it can be used outside
     * this class.
     */
    public static String logTag = "ControlCenterService";

    /**
     * Cached in onCreate and fetched again by addControlCenterViewToWindow if null; also used
     * directly to detach the bar.
     */
    private WindowManager windowManager;
    private FloatingViewManager floatingViewManager;
    private FrameLayout frameLayout;

    private ImageView iconImage;
    private Notification notification;
    private FloatingView floatingView;

    private ControlCenterView controlCenterView;
    /**
     * Set by loadBackgrounds from WallpaperStore and read back as a public field.
     */
    public String wallpaperPath;
    /**
     * Path of the blurred wallpaper; its bitmap is decoded only when the plain path is non-empty.
     */
    public String wallpaperBlurPath;
    MainApp app;
    private boolean hasSoftKeys;
    private Vibrator vibrator;

    /**
     * True until the first default start command reads the vibration setting; it gates the pulse
     * on touch-down.
     */
    boolean vibrationEnabled = true;
    boolean hideInFullScreen;
    boolean shadow;
    int vibrationStrength;
    /**
     * Bar width, height and margin, read from settings (defaults 40, 25 and 5) and handed to
     * FloatingView.setStyle.
     */
    int floatingViewWidth;
    int floatingViewHeight;
    int floatingViewMargin;

    /**
     * Bar opacity setting, default 50, also passed to setStyle.
     */
    int floatingViewOpacity;
    /**
     * Bar fill color, applied to the bar drawable after its image is chosen.
     */
    int color;
    /**
     * Screen edge the bar sits on; it selects both the style passed to the bar and the cc_bar
     * drawable it shows.
     */
    int barPosition;
    /**
     * Position along the chosen edge as a percentage; it defaults to 100 for a top bar and 50 for
     * the other edges.
     */
    int positionPercent;

    private boolean started = false;
    private FloatingViewManager.ViewConfig viewConfig;

    /**
     * Replaced, not merged, with the application's restored list on each update-data or default
     * start command.
     */
    private ArrayList<AppItem> menuItems = new ArrayList<>();

    private int viewMode = 1;
    private Bitmap backgroundBitmap;
    private Bitmap blurredBackgroundBitmap;

    /**
     * Created with this service as its argument, then registered with the media session
     * controller.
     */
    private ControlReceiver controlReceiver = new ControlReceiver(this);
    private DataManager dataManager;

    public MediaSessionController getMediaSessionController() {
        return mediaSessionController;
    }

    /**
     * Built in onCreate and registered with controlReceiver there only if notification listener
     * access is already on; it is registered again each time the panel opens.
     */
    private MediaSessionController mediaSessionController;
    /**
     * Filled only when overlay permission is held at creation; otherwise it stays null.
     */
    private DisplayMetrics displayMetrics;
    private EventLogger eventLogger;

    public EventLogger getEventLogger() {
        return eventLogger;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate() {
        super.onCreate();
        eventLogger = new EventLogger();

        dataManager = DataManager.getInstance(this);
        mediaSessionController = new MediaSessionController(this);
        // Registering needs notification listener access; without it, showControlCenter sends the
        // user to those settings instead.
        if (SystemUtils.isNotificationListenerEnabled(this)) {
            mediaSessionController.register(controlReceiver);
        }


        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // The notification is built once here and reused by every later startForeground call.
        initNotification();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated without a parent so it can be added to the FloatingView container next.
        frameLayout = (FrameLayout) layoutInflater.inflate(R.layout.floatingview_layout, null, false);
        iconImage = frameLayout.findViewById(R.id.floatingview_icon);

        floatingView = new FloatingView(this);
        floatingView.addView(frameLayout);

        floatingView.setOnClickListener(new OnFloatingClickListener() {
            @Override
            public void onSingleClick(FloatingView view) {
                Log.d("TEST", "Click Click");
                // Single taps run the action_down setting only for premium users or when the
                // one-click option is on; with the default 1029, runAction does nothing.
                if (AppSettings.isPremium(ControlCenterService.this) || AppSettings.getInstance(ControlCenterService.this).getBoolean("is_one_click", false)) {
                    int action = AppSettings.getInstance(ControlCenterService.this).getInt("action_down", 1029);
                    runAction(action);
                }
            }

            @Override
            public void onDoubleClick(FloatingView view) {
                Log.d("TEST", "Double Click");
                // Double taps use the same premium-or-option gate but read the action_left
                // setting.
                if (AppSettings.isPremium(ControlCenterService.this) || AppSettings.getInstance(ControlCenterService.this).getBoolean("is_double_click", false)) {
                    int action = AppSettings.getInstance(ControlCenterService.this).getInt("action_left", 1029);
                    runAction(action);
                }
            }
        });
        floatingView.setOnLongPressListener(new FloatingView.OnLongPressListener() {
            @Override
            public void onLongPress(FloatingView view) {
                Log.d("TEST", "Long Press");
                int action = AppSettings.getInstance(ControlCenterService.this).getInt("action_long_click", 1029);
                // The view is flagged as long-pressed only when a real action is set, so a long
                // press with no action leaves the flag as it was.
                if (action != 1029) {
                    view.setIsLongPressed(true);
                    runAction(action);
                }
            }
        });

        floatingView.setOnMoveAcceptedListener(new FloatingView.OnMoveAcceptedListener() {
            @Override
            public void onMoveAccepted(MotionEvent event) {
               Log.d(ControlCenterService.logTag, "onMoveAccepted");
                // With no stored value this runs 1026, which opens the panel through
                // showControlCenter.
                int action = AppSettings.getInstance(ControlCenterService.this).getInt("action_up", 1026);
                runAction(action);
            }
        });

        floatingView.setOnTouchListener(new OnFloatingTouchListener(this) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every raw touch goes to the panel first, and the base listener's own handling
                // decides the return value.
                controlCenterView.onTouchEvent(event);
                return super.onTouch(v, event);
            }

            @Override
            public void onTouchDown() {
                super.onTouchDown();

                if (vibrationEnabled) {
                    // The pulse length is fixed at 30 ms.
                    vibrator.vibrate(30);
                }
                Log.d("ControlCenterView", "onTouchDown");
                if (controlCenterView != null) {
                    // Panel data is reloaded on each touch-down while write-settings permission
                    // holds; otherwise the user is asked for it and nothing loads.
                    if (SystemUtils.canWriteSettings(ControlCenterService.this)) {
                        controlCenterView.loadData(true);
                    } else {
                        SystemUtils.requestWriteSettings(ControlCenterService.this);
                    }
                }
            }
        });


        floatingViewManager = new FloatingViewManager(this, this);

        viewConfig = new FloatingViewManager.ViewConfig();
        viewConfig.shape = 1.4142f;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        hasSoftKeys = SystemUtils.hasSoftKeys(windowManager);

        // Without write-settings permission no panel is created here and the splash screen opens
        // instead; NEW_TASK is needed because a service has no task to start an activity into.
        if (SystemUtils.canWriteSettings(this)) {
            controlCenterView = new ControlCenterView(this);
        } else {
            Intent startMainActivityIntent = new Intent(this, SplashActivity.class);
            startMainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMainActivityIntent);
        }

        if (MainActivity.canDrawOverlays(this)) {
            displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }


    }

    @Override
    public void onBackPressed() {
        // Reached through BackButtonCallback, which is attached to the panel only while it is
        // expanded.
        if (controlCenterView.isShowed()) {
            controlCenterView.collapseOrDismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The panel may not exist yet, so configuration changes are forwarded only when it does.
        if (controlCenterView != null)
            controlCenterView.dispatchConfigurationChanged(newConfig);
    }

    /**
     * Creates the panel on first use, then either expands it with this service as back-button
     * listener or adds it collapsed with no listener; only the collapsed path swallows exceptions.
     */
    private void addControlCenterViewToWindow(boolean expand) {
        Log.d(logTag, "addControlCenterViewToWindow "+expand);
        if (controlCenterView == null) {
            controlCenterView = new ControlCenterView(this);
        }
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }
        if (expand) {
            controlCenterView.setBackButtonListener(this);
            controlCenterView.expandWindow();
        } else {
            try {
                controlCenterView.setBackButtonListener(null);
                controlCenterView.addToWindow(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detaches the views owned by the floating view manager and ignores an
     * IllegalArgumentException; it runs before the bar is added again and whenever the bar is
     * removed.
     */
    private void removeManagedViews() {
        if (floatingViewManager != null)
            try {
                Log.i(logTag, "removeAllViewToWindow");
                floatingViewManager.removeViews();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
    }

    /**
     * Opening needs notification listener access: without it the user is sent to the listener
     * settings and the panel stays closed; with it the media controller is registered and the
     * panel expands.
     */
    private void showControlCenter() {
        Log.d(logTag, "showControlCenter");
        if (!SystemUtils.isNotificationListenerEnabled(this)) {
            SystemUtils.openNotificationListenerSettings(this);
        } else {
            mediaSessionController.register(controlReceiver);
            addControlCenterViewToWindow(true);
        }
    }

    /**
     * Returning null means clients cannot bind; the service runs only through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int onStartCommand(Intent intent, int flags, int startId) {
       Log.d(logTag, "onStartCommand");

        boolean isShowMode = true;
        if (intent != null) {
            // A null intent, which the system passes when it restarts a sticky service, takes the
            // default start path with the bar shown.
            isShowMode = intent.getBooleanExtra("is_show_icon", true);
        }

        // The cast requires the application object to be a MainApp.
        app = (MainApp) getApplicationContext();


        // Stop action: removes the notification, stops the service and returns NOT_STICKY so the
        // system does not recreate it.
        if (intent != null && intent.getAction() != null &&
                intent.getAction().equals(
                        "com.calrinia.controlcenterios.action.stopforeground")) {
            Log.i(logTag, "Stop Service");
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        } else if (intent != null && intent.getAction() != null &&
                intent.getAction().equals(
                        "com.calrinia.controlcenterios.action.updatedata")) {
            // Refreshes only the menu items and returns without touching the bar or the foreground
            // state.
            Log.i(logTag, "Update Service DATA");
            app.loadSavedList();
            menuItems = app.getRestoredItems();
            return START_STICKY;
        } else if (intent != null && intent.getAction() != null &&
                intent.getAction().equals(
                        "com.calrinia.controlcenterios.action.updatewallapper")) {
            // Reloads only the wallpaper bitmaps and leaves everything else unchanged.
            Log.i(logTag, "Update Wallaper");
            loadBackgrounds();
            return START_STICKY;
        }

        Log.i(logTag, "Received Start Foreground Intent ");

        // Default path, which also covers a null intent and the show action: backgrounds and menu
        // items load before any permission check.
        loadBackgrounds();
        app.loadSavedList();
        menuItems = app.getRestoredItems();

        // Both overlay and write-settings permission are required; without either, the service
        // stops itself in the else branch below.
        if (MainActivity.canDrawOverlays(this) && SystemUtils.canWriteSettings(this)) {

            try {
                // If adding fails, the manager's views are removed and the add is tried once more.
                floatingViewManager.addView(floatingView, viewConfig);
                floatingView.setScale(1);
            } catch (Exception e) {
                e.printStackTrace();
                floatingViewManager.removeViews();
                floatingViewManager.addView(floatingView, viewConfig);
                floatingView.setScale(1);
            }

            // Adds the panel collapsed and creates it if onCreate skipped it, which keeps
            // controlCenterView non-null for collapseWindow below.
            hideControlCenterView();

            hideInFullScreen = AppSettings.getInstance(this).getBoolean("hide_in_full_screen", false);
            shadow = AppSettings.getInstance(this).getBoolean("shadow", true);
            vibrationEnabled = AppSettings.getInstance(this).getBoolean("vibration", true);
            vibrationStrength = AppSettings.getInstance(this).getInt("vibration_strength", 50);
            floatingViewWidth = AppSettings.getInstance(this).getInt("floatingview_width", 40);
            floatingViewHeight = AppSettings.getInstance(this).getInt("floatingview_height", 25);
            floatingViewMargin = AppSettings.getInstance(this).getInt("floatingview_margin", 5);
            color = AppSettings.getInstance(this).getInt("color", ColorDefaults.Palette.DEFAULT_COLOR);
            floatingViewOpacity = AppSettings.getInstance(this).getInt("floatingview_opacity", 50);

            // Bar positions: 0 bottom, 1 left, 2 right, 3 top
            if (DeviceUtils.isTablet()) {
                barPosition = AppSettings.getInstance(this).getInt("bar_position", 3);
            } else {
                if (DeviceUtils.isLandscape(getResources())) {
                    barPosition = AppSettings.getInstance(this).getInt("bar_position", 2);
                } else {
                    barPosition = AppSettings.getInstance(this).getInt("bar_position", 0);
                }
            }
            if (barPosition == 3) {
                positionPercent = AppSettings.getInstance(this).getInt("floatingview_position_percent", 100);
            } else {
                positionPercent = AppSettings.getInstance(this).getInt("floatingview_position_percent", 50);
            }


            floatingView.setStyle(floatingViewWidth, floatingViewHeight, floatingViewMargin, floatingViewOpacity, barPosition, positionPercent);

            // Any value outside 1 to 3 falls through to the bottom drawable.
            if (barPosition == 2) {
                iconImage.setImageResource(R.drawable.cc_bar_right);
            } else if (barPosition == 1) {
                iconImage.setImageResource(R.drawable.cc_bar_left);
            } else if (barPosition == 3) {
                iconImage.setImageResource(R.drawable.cc_bar_top);
            } else {
                iconImage.setImageResource(R.drawable.cc_bar_bottom);
            }

            controlCenterView.collapseWindow();

            // The full-screen hiding setting selects state 3 instead of 1 for the manager.
            if (hideInFullScreen) {
                floatingViewManager.setVisibilityState(3);
            } else {
                floatingViewManager.setVisibilityState(1);
            }

            // The cast requires each cc_bar drawable to be a GradientDrawable shape; setting its
            // color tints the bar.
            GradientDrawable barDrawable = (GradientDrawable) iconImage.getDrawable();
            barDrawable.setColor(color);

            // Uses the notification from onCreate under id 101; a service started with
            // startForegroundService on Oreo or later must reach this call promptly.
            startForeground(101,
                    notification);

            // When the start intent asks to hide the icon, the bar is removed after the service
            // enters the foreground, so the service keeps running without it.
            if (!isShowMode) {
                removeFloatingView();
            }


            if (intent != null && intent.getAction() != null &&
                    intent.getAction().equals(
                            "com.calrinia.controlcenterios.action.show")) {
                // The show action also sets the is_enable setting that AutoStart checks back to
                // true.
                AppSettings.getInstance(this).putBoolean("is_enable", true);
                if (controlCenterView != null) {
                    // Marks the panel shown and reloads its data before expanding it, then
                    // restores its alpha; without write-settings permission only the request is
                    // made.
                    if (SystemUtils.canWriteSettings(this)) {
                        controlCenterView.setShowed(true);
                        controlCenterView.loadData(true);
                        showControlCenter();
                        controlCenterView.restoreAlpha();
                    } else {
                        SystemUtils.requestWriteSettings(this);
                    }

                }


            }


        } else {
            stopForeground(true);
            stopSelf();
        }

        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent.
        return START_STICKY;
    }


    /**
     * Removes the manager's views, then removes the bar from the window directly; the
     * IllegalArgumentException that WindowManager throws for a view that is not attached is
     * ignored.
     */
    public void removeFloatingView() {
        removeManagedViews();
        try {
            windowManager.removeView(floatingView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches both wallpaper paths but decodes the bitmaps only when the plain path is non-empty;
     * otherwise the previous bitmaps stay as they were.
     */
    private void loadBackgrounds() {
        wallpaperPath = WallpaperStore.getWallpaper(this, false);
        wallpaperBlurPath = WallpaperStore.getWallpaper(this, true);
        if (!wallpaperPath.isEmpty()) {
            backgroundBitmap = ChangeBackgroundActivity.decodeBitmap(wallpaperPath);
            blurredBackgroundBitmap = ChangeBackgroundActivity.decodeBitmap(wallpaperBlurPath);
        }
    }

    private void initNotification() {
        notification = createNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(logTag, "onDestroy");
        // The bar is removed while the manager still exists, before the manager is nulled below.
        removeFloatingView();
        // Nulling the manager makes any later removeManagedViews call a no-op.
        floatingViewManager = null;
        // Unregistering the receiver and removing the panel share one try, so an exception from
        // the first skips the second.
        try {
            unregisterReceiver(ReceiverHolder.getReceiver());
            windowManager.removeView(controlCenterView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Media controller cleanup has its own try so it still runs if the step above failed.
            mediaSessionController.unregister(this, controlReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the ongoing notification: tapping it opens the splash screen in a cleared task, and
     * its Show and Hide actions open the activities that show or hide the icon.
     */
    private Notification createNotification() {

        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // All three PendingIntents use request code 0 but target different activities, so the
        // system keeps them apart; newer Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE
        // to be given.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent showIntent = new Intent(this, NotificationShowIconActivity.class);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingShowIntent = PendingIntent.getActivity(this, 0,
                showIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent hideIntent = new Intent(this, NotificationHideIconActivity.class);
        hideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingHideIntent = PendingIntent.getActivity(this, 0,
                hideIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        // Minimum priority. With the ongoing flag set, the user cannot swipe this notification
        // away.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setTicker(getResources().getString(R.string.app_name) + " is running")
                .setContentText("Notification keeps app always run properly")
                .setSmallIcon(R.drawable.ic_panorama_fish_eye_white_24dp)
                .setContentIntent(pendingIntent)
                .addAction(android.R.color.transparent, getResources().getString(R.string.str_show),
                        pendingShowIntent)
                .addAction(android.R.color.transparent, getResources().getString(R.string.str_hide),
                        pendingHideIntent)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true);

        if (!DeviceUtils.isOreoOrLater()) {
            // Before Oreo the launcher icon is scaled to the chathead size and shown as the large
            // icon.
            notificationBuilder.setLargeIcon(Bitmap.createScaledBitmap(icon, (int)
                    getResources().getDimension(R.dimen.chathead_size), (int)
                    getResources().getDimension(R.dimen.chathead_size), false));
        }

        if (DeviceUtils.isOreoOrLater()) {
            // From Oreo on, a notification must name a channel, so the channel is created before
            // its id is set.
            SystemUtils.createNotificationChannel(this);
            notificationBuilder.setChannelId("cc_channel_01");
        }
        return notificationBuilder.build();
    }

    /**
     * Despite its name, this attaches the panel in its collapsed state rather than removing it.
     */
    private void hideControlCenterView() {
        addControlCenterViewToWindow(false);
    }

    /**
     * Returns the live list, not a copy; the reference changes whenever a start command reloads
     * the items.
     */
    public ArrayList<AppItem> getMenuItems() {
        return menuItems;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public Bitmap getBlurredBackgroundBitmap() {
        return blurredBackgroundBitmap;
    }

    /**
     * May be null if write-settings permission was missing at creation and no default start
     * command has run since.
     */
    public ControlCenterView getControlCenterView() {
        return controlCenterView;
    }

    /**
     * Stays 0 until the first default start command with both permissions reads the setting.
     */
    public int getBarPosition() {
        return barPosition;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    // Action ids come from the gesture preferences; 1029 means no action
    private void runAction(int action) {


        // Ids map as follows: 1018 notification shade, 1019 recents, 1021 home, 1022 back, 1023
        // power dialog, 1026 this panel, 1030 next track, 1031 quick settings. Any other id falls
        // to default and does nothing. Global actions go through DeviceUtils with the
        // AccessibilityService constants.
        switch (action) {
            case 1018:
                DeviceUtils.performGlobalAction(this, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 1019:
                DeviceUtils.performGlobalAction(this, AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            case 1021:
                DeviceUtils.goHome(this);
                break;
            case 1022:
                DeviceUtils.performGlobalAction(this, AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case 1023:
                DeviceUtils.performGlobalAction(this, AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            case 1026:
                showControlCenter();
                break;
            case 1030:
                // Skips to the next track through the data manager's player.
                dataManager.getPlayer().playNext();
                break;
            case 1031:
                DeviceUtils.performGlobalAction(this, AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
                break;
            default:
                break;

        }
    }
}
