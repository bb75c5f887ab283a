/*
 * Runs a foreground service that shows a floating record/stop control and mirrors the recording
 * state announced by RecorderService. onCreate inflates the control layout into a
 * FloatingControlView and wires its quit and record taps. Only when overlay drawing is allowed
 * does it set up the window manager, a Handler and a broadcast receiver. onStartCommand promotes
 * the service to the foreground and attaches the view through RecordingController. Start, pause,
 * resume and stop broadcasts then update the shared recordingState, the icons and a per-second
 * elapsed-time label driven by timerTask on that handler.
 */
package com.calrinia.controlcenterios.screenrecording.view;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.calrinia.controlcenterios.R;
import com.calrinia.controlcenterios.activities.MainActivity;
import com.calrinia.controlcenterios.activities.NotificationHideIconActivity;
import com.calrinia.controlcenterios.activities.NotificationShowIconActivity;
import com.calrinia.controlcenterios.activities.SplashActivity;
import com.calrinia.controlcenterios.screenrecording.activity.ScreenRecordRequestActivity;
import com.calrinia.controlcenterios.screenrecording.service.RecorderService;

import ads.DeviceUtils;
import ads.ToastHelper;
import listener.FloatingViewListener;
import state.RecordingState;

/**
 * Passes itself to RecordingController as both the context and the FloatingViewListener.
 */
public class RecordingFloatingTouchService extends Service implements FloatingViewListener {
    private WindowManager windowManager;
    private FloatingControlView floatingView;
    private RecordingController recordingController;
    private RecordingController.ViewConfig viewConfig;
    private boolean running = false;
    /**
     * Stays null when overlay drawing is not allowed in onCreate, which is why unregistering it in
     * onDestroy is wrapped in a try.
     */
    private StateReceiver stateReceiver;

    /**
     * Called each time a notification is built on Oreo or later; re-creating a channel with the
     * same id and values leaves it unchanged.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        CharSequence name = getString(R.string.app_name);
        String description = getString(R.string.app_name);
        // Must match the id passed to setChannelId in buildNotification, or the notification is
        // posted to a channel that does not exist.
        String CHANNEL_ID = "my_channel_02";
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Null-checked because onDestroy clears recordingController right after this call.
     */
    private void disposeController() {
        if (recordingController != null) {
            recordingController.detach();
        }
    }

    /**
     * Built once in onCreate, so it is ready when onStartCommand calls startForeground with it.
     */
    private Notification runNotification;
    private Notification closeNotification;

    private Notification buildNotification(boolean running) {
        Intent openAppIntent = new Intent(RecordingFloatingTouchService.this, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK opens the splash screen in a fresh task, removing any
        // activities already in that task.
        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // All three PendingIntents use request code 0, yet each stays distinct because their
        // intents name different activity classes.
        PendingIntent pendingOpenAppIntent = PendingIntent.getActivity(RecordingFloatingTouchService.this, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent showIntent = new Intent(RecordingFloatingTouchService.this, NotificationShowIconActivity.class);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingShowIntent = PendingIntent.getActivity(RecordingFloatingTouchService.this, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent hideIntent = new Intent(RecordingFloatingTouchService.this, NotificationHideIconActivity.class);
        hideIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingHideIntent = PendingIntent.getActivity(RecordingFloatingTouchService.this, 0, hideIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(this.getResources().getString(R.string.app_name))
                        .setTicker(this.getResources().getString(R.string.app_name) + " is running")
                        .setContentText("Notification keeps app always run properly")
                        .setSmallIcon(R.drawable.ic_panorama_fish_eye_white_24dp)
                        .setContentIntent(pendingOpenAppIntent)
                        .addAction(android.R.color.transparent, this.getResources().getString(R.string.str_show), pendingShowIntent)
                        .addAction(android.R.color.transparent, this.getResources().getString(R.string.str_hide), pendingHideIntent)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setOngoing(true);
        // The scaled large icon is set only before Oreo; on later versions the notification shows
        // without it.
        if (!DeviceUtils.isOreoOrLater()) {
            mBuilder.setLargeIcon(Bitmap.createScaledBitmap(icon, (int) getResources().getDimension(R.dimen.chathead_size),
                    (int) getResources().getDimension(R.dimen.chathead_size), false));
        }
        // On Oreo and later the channel is created and the builder bound to it before the
        // notification is built.
        if (DeviceUtils.isOreoOrLater()) {
            createNotificationChannel();
            mBuilder.setChannelId("my_channel_02");
        }
        return mBuilder.build();
    }

    private void buildNotifications() {
        runNotification = buildNotification(true);
        closeNotification = buildNotification(false);
    }

    private void registerStateReceiver() {
        // A failure to register is only logged, and the service keeps running without state
        // updates.
        try {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(RecorderService.ACTION_START);
            iFilter.addAction(RecorderService.ACTION_STOP);
            iFilter.addAction(RecorderService.ACTION_PAUSE);
            iFilter.addAction(RecorderService.ACTION_RESUME);
            registerReceiver(stateReceiver, iFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Notifications are built before anything else so that onStartCommand can always promote
        // the service.
        buildNotifications();
        LayoutInflater inflater = LayoutInflater.from(RecordingFloatingTouchService.this);
        // Inflated with no parent, so the root layout params from the XML are not applied here.
        floatingLayout = (LinearLayout) inflater.inflate(R.layout.layout_floating_control, null, false);
        startStopIcon = floatingLayout.findViewById(R.id.iv_start_stop);
        closeIcon = floatingLayout.findViewById(R.id.iv_close);
        closeContainer = floatingLayout.findViewById(R.id.iv_close_container);
        statusText = floatingLayout.findViewById(R.id.tv_status);

        floatingView = new FloatingControlView(this);
        floatingView.addView(floatingLayout);

        floatingView.setOnItemClickListener(new FloatingControlView.ItemClickListener() {
            @Override
            public void onQuitClicked(FloatingControlView view) {
                // stopSelf leads to onDestroy, which unregisters the receiver and stops the timer.
                RecordingFloatingTouchService.this.stopSelf();
                ToastHelper.showToast(RecordingFloatingTouchService.this, "Quit Screen Recorder", Toast.LENGTH_SHORT);
            }

            @Override
            public void onRecordClicked(FloatingControlView view) {
                // Any state other than STOPPED, that is recording or paused, makes a tap stop the
                // recording.
                if (recordingState == RecordingState.STOPPED) {
                    launchRecordRequest();
                } else {
                    stopRecording();
                }
            }
        });

        // Created whether or not overlays are allowed; onStartCommand attaches through it only
        // when they are.
        recordingController = new RecordingController(this, this);
        viewConfig = new RecordingController.ViewConfig();
        viewConfig.scale = 1;
        // Without overlay permission, windowManager, displayMetrics, handler and stateReceiver all
        // stay null, and onStartCommand stops the service.
        if (MainActivity.canDrawOverlays(this)) {
            windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
            displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // The Handler binds to the thread running onCreate, the main thread, so timerTask may
            // update views directly.
            handler = new Handler();

            stateReceiver = new StateReceiver();
            registerStateReceiver();
        }
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
        // The floating view is detached after super.onDestroy, and the controller reference is
        // then dropped.
        disposeController();
        recordingController = null;
        // the handler only exists when overlay drawing was allowed in onCreate
        if (handler != null) {
            // Removing the callback ends the self-reposting chain in timerTask.
            handler.removeCallbacks(timerTask);
        }
    }

    /**
     * Written only by StateReceiver; the record-click handler reads it to decide between starting
     * and stopping.
     */
    private RecordingState recordingState = RecordingState.STOPPED;

    private ImageView startStopIcon;
    private ImageView closeIcon;
    private LinearLayout closeContainer;
    private TextView statusText;
    private Handler handler;
    private DisplayMetrics displayMetrics;
    /**
     * Count of recorded seconds shown in statusText; kept across a pause and reset only on
     * ACTION_START.
     */
    private int elapsedSeconds;
    private LinearLayout floatingLayout;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("TEST", "Received Start Foreground Intent ");
        // Entered on every start request, including restarts after the system killed the service.
        if (MainActivity.canDrawOverlays(this)) {
            // In the foreground, so the system keeps the floating control after the user leaves
            // the app.
            startForeground(102, runNotification);
            try {
                // If attaching throws, the view is detached and attached once more; a second
                // failure is not caught.
                recordingController.attach(floatingView, viewConfig);
                floatingView.setScale(1f);
            } catch (Exception e) {
                e.printStackTrace();
                recordingController.detach();
                recordingController.attach(floatingView, viewConfig);
                floatingView.setScale(1f);
            }

            // Even a stop request first attaches the view and then stops the service.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("com.calrinia.controlcenterios.action.stopforeground")) {
                Log.i("TEST", "Received Stop Foreground Intent");
                stopForeground(true);
                stopSelf();
            }
        } else {
            stopForeground(true);
            stopSelf();
        }

        // START_STICKY lets the system recreate the service after killing it and call this with a
        // null intent, hence the null check above.
        return START_STICKY;
    }

    /**
     * Formats seconds as mm:ss, or hh:mm:ss from one hour on; 75 gives "01:15", and 3725 gives
     * hour 1, minute 125/60 = 2, second 5, so "01:02:05".
     */
    private String formatElapsed(int sec) {
        int hour = sec / 3600;
        int min = (sec % 3600) / 60;
        sec = sec % 60;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, min, sec);
        }
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Each run adds one second, shows it, and posts itself again after 1000 ms until
     * removeCallbacks is called.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            try {
                statusText.setText(formatElapsed(++elapsedSeconds));
            } finally {
                // Reposting sits in finally so the tick keeps running even if updating the label
                // throws.
                handler.postDelayed(timerTask, 1000);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored.
            if (intent == null) {
                return;
            }
            switch (intent.getAction()) {
                case RecorderService.ACTION_PAUSE:
                    recordingState = RecordingState.PAUSED;
                    floatingView.setRecordingState(recordingState);
                    // Pausing stops the ticks but keeps elapsedSeconds, so resuming continues from
                    // the same count.
                    handler.removeCallbacks(timerTask);
                    statusText.setText("Pausing");
                    break;
                case RecorderService.ACTION_RESUME:
                    recordingState = RecordingState.RECORDING;
                    floatingView.setRecordingState(recordingState);
                    closeContainer.setVisibility(View.GONE);
                    // Decremented first because timerTask pre-increments; paused at 42, resume
                    // shows 42 again and 43 one second later.
                    elapsedSeconds--;
                    timerTask.run();
                    break;
                case RecorderService.ACTION_STOP:
                    recordingState = RecordingState.STOPPED;
                    floatingView.setRecordingState(recordingState);
                    // The close control is hidden while recording and shown again here so the user
                    // can quit.
                    closeContainer.setVisibility(View.VISIBLE);
                    startStopIcon.setImageResource(R.drawable.ic_recording);
                    handler.removeCallbacks(timerTask);
                    statusText.setText("Start");
                    break;
                case RecorderService.ACTION_START:
                    recordingState = RecordingState.RECORDING;
                    floatingView.setRecordingState(recordingState);
                    closeContainer.setVisibility(View.GONE);
                    startStopIcon.setImageResource(R.drawable.ic_stop_recording);
                    // Reset to 0, so the immediate run shows "00:01".
                    elapsedSeconds = 0;
                    timerTask.run();
                    break;
            }
        }
    }

    private void launchRecordRequest() {
        Intent startIntent = new Intent(this, ScreenRecordRequestActivity.class);
        // NEW_TASK is needed because the activity is started from a Service context rather than an
        // activity.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startIntent);
    }

    /**
     * The floating control changes state only in StateReceiver, so its label and icons stay as
     * they are until an ACTION_STOP broadcast arrives.
     */
    private void stopRecording() {
        Intent intent = new Intent(this, RecorderService.class);
        intent.setAction(RecorderService.ACTION_STOP);
        startService(intent);
    }
}
