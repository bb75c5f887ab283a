/*
 * Runs one screen recording at a time as a started foreground service, driven by the action of
 * each start intent. A start builds a MediaProjection from the consent result, prepares a
 * MediaRecorder that writes H.264 into an MP4 file, and mirrors the screen into the recorder's
 * surface through a virtual display. state moves between STOPPED, RECORDING and PAUSED, and each
 * change is broadcast with the same action string that requested it. Stopping, a failed start, a
 * projection ended by the system and onDestroy all pass through release, which frees the display,
 * the recorder and the projection.
 */
package com.calrinia.controlcenterios.screenrecording.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.calrinia.controlcenterios.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import state.RecordingState;

/**
 * Records the screen into Movies/ with MediaProjection and MediaRecorder while in the foreground.
 * Every state change is broadcast to this package with the action that caused it.
 */
public class RecorderService extends Service {

    /**
     * The same action strings serve both as start-intent actions and as the broadcast actions that
     * announce each change.
     */
    private static final String ACTION_PREFIX = "com.assistivetouch.screenrecorder.services.action.";
    public static final String ACTION_START = ACTION_PREFIX + "startrecording";
    public static final String ACTION_STOP = ACTION_PREFIX + "stoprecording";
    public static final String ACTION_PAUSE = ACTION_PREFIX + "pauserecording";
    public static final String ACTION_RESUME = ACTION_PREFIX + "resumerecording";
    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_RESULT_DATA = "result_data";
    private static final String CHANNEL_ID = "recorder_channel";
    private static final int NOTIFICATION_ID = 124;

    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay virtualDisplay;
    private String outputPath;
    /**
     * Guards each command: start is accepted only from STOPPED, pause only from RECORDING, and
     * resume only from PAUSED.
     */
    private RecordingState state = RecordingState.STOPPED;

    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            // The system can end the projection, e.g. when the user revokes it.
            if (state != RecordingState.STOPPED) {
                stopRecording();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action matches no branch and changes nothing.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_START.equals(action)) {
            if (state == RecordingState.STOPPED) {
                startRecording(intent);
            }
        } else if (ACTION_STOP.equals(action)) {
            stopRecording();
        } else if (ACTION_PAUSE.equals(action)) {
            // MediaRecorder.pause exists only from API 24, so on older releases a pause request is
            // ignored. Resume needs no such check, because this is the only place that sets
            // PAUSED.
            if (state == RecordingState.RECORDING && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                recorder.pause();
                setState(RecordingState.PAUSED, ACTION_PAUSE);
            }
        } else if (ACTION_RESUME.equals(action)) {
            if (state == RecordingState.PAUSED) {
                recorder.resume();
                setState(RecordingState.RECORDING, ACTION_RESUME);
            }
        }
        // If the process is killed, the service is not recreated, so a recording never restarts by
        // itself.
        return START_NOT_STICKY;
    }

    private void startRecording(Intent intent) {
        // The service goes foreground before the projection is requested, because recent Android
        // releases refuse a media projection to a service that is not yet in the foreground.
        startForeground(NOTIFICATION_ID, buildNotification());
        try {
            // A missing result code reads as 0. getMediaProjection returns null for any result
            // other than RESULT_OK, and that null is sent to the failure path below.
            projection = ((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE)).getMediaProjection(
                    intent.getIntExtra(EXTRA_RESULT_CODE, 0), intent.getParcelableExtra(EXTRA_RESULT_DATA));
            if (projection == null) {
                throw new IllegalStateException("no screen-capture consent");
            }
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
            // Video encoders need even sizes.
            int width = metrics.widthPixels & ~1;
            int height = metrics.heightPixels & ~1;
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            dir.mkdirs();
            outputPath = new File(dir, "ScreenRecord_"
                    + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".mp4").getPath();

            // MediaRecorder accepts these calls only in this order: source, then output format,
            // then encoder, size, rate, bit rate and file, then prepare. Out of order it throws
            // IllegalStateException, which the catch below handles.
            recorder = new MediaRecorder();
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(30);
            // 6,000,000 bit/s at 30 frames per second.
            recorder.setVideoEncodingBitRate(6000000);
            recorder.setOutputFile(outputPath);
            recorder.prepare();

            // Registered before the display exists, so a projection that the system ends at any
            // later point reaches stopRecording.
            projection.registerCallback(projectionCallback, null);
            // The recorder's surface is valid only after prepare. Auto-mirror copies the default
            // display into it at the same size and density.
            virtualDisplay = projection.createVirtualDisplay("ScreenRecorder", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
            setState(RecordingState.RECORDING, ACTION_START);
        } catch (Exception e) {
            Log.e("RecorderService", "recording failed to start", e);
            release();
            stopForeground(true);
            stopSelf();
        }
    }

    /** Also broadcasts when nothing was recording, so a control out of step returns to STOPPED. */
    private void stopRecording() {
        // recorder is null when nothing is recording, for example on a second stop or after a
        // failed start.
        if (recorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no data was recorded. The scan
                // makes a finished file visible to media apps.
                recorder.stop();
                MediaScannerConnection.scanFile(this, new String[]{outputPath}, null, null);
            } catch (RuntimeException e) {
                // Stopped before any frame was written: the file holds no video.
                new File(outputPath).delete();
            }
        }
        release();
        setState(RecordingState.STOPPED, ACTION_STOP);
        stopForeground(true);
        stopSelf();
    }

    private void release() {
        // Order matters. The display stops feeding the surface before the recorder is released,
        // and the callback is unregistered before projection.stop so that stop does not run the
        // callback again. Each field is nulled, so a repeated call, such as onDestroy after
        // stopRecording, does nothing.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (projection != null) {
            projection.unregisterCallback(projectionCallback);
            projection.stop();
            projection = null;
        }
    }

    private void setState(RecordingState newState, String action) {
        state = newState;
        // setPackage limits the broadcast to receivers inside this app.
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    private Notification buildNotification() {
        // Notification channels exist from API 26, and creating the same channel id on every start
        // is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.str_recording_channel),
                            NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_recording)
                .setContentTitle(getString(R.string.str_recording_notification))
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled only through start intents.
        return null;
    }
}
