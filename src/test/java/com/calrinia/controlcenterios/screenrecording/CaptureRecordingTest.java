/*
 * Robolectric tests of the screenshot and screen-recording flows. Consent activities receive a
 * built consent intent, with a proxy MediaProjection binder, and hand it to ScreenCaptureManager
 * or RecorderService. Capture work runs on background workers, which the tests wait for with
 * marker tasks. The floating control service reacts to taps and to the recorder's broadcasts.
 * setUp clears the manager singleton so no consent carries over between tests, points public
 * Pictures at external storage, and turns off one compatibility change.
 */
package com.calrinia.controlcenterios.screenrecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.calrinia.controlcenterios.R;
import com.calrinia.controlcenterios.activities.ScreenCaptureActivity;
import com.calrinia.controlcenterios.activities.ScreenCaptureWallpaperActivity;
import com.calrinia.controlcenterios.screenrecording.activity.ScreenRecordRequestActivity;
import com.calrinia.controlcenterios.screenrecording.activity.ScreenRecordingSetupActivity;
import com.calrinia.controlcenterios.screenrecording.service.RecorderService;
import com.calrinia.controlcenterios.screenrecording.view.FloatingControlView;
import com.calrinia.controlcenterios.screenrecording.view.RecordingFloatingTouchService;
import com.calrinia.controlcenterios.service.ControlCenterService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.controls.ScreenCaptureManager;
import state.RecordingState;
import task.BackgroundTask;

@RunWith(RobolectricTestRunner.class)
public class CaptureRecordingTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.calrinia.controlcenterios.lifecycle-process");
        app = RuntimeEnvironment.getApplication();
        // Nulls the static singleton by reflection, so each test starts with a fresh manager and
        // no stored consent.
        Field instance = ScreenCaptureManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // As on a device, the public Pictures folder lies under external storage (the FileProvider root).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The app targets API 33, where a projection needs no callback; Robolectric enables every change.
        Field change = MediaProjection.class.getDeclaredField("MEDIA_PROJECTION_REQUIRES_CALLBACK");
        change.setAccessible(true);
        // AppCompatCallbacks.install takes the disabled changes first. Passing the id there turns
        // the callback requirement off for this process.
        Class.forName("android.app.AppCompatCallbacks").getMethod("install", long[].class, long[].class)
                .invoke(null, new long[]{change.getLong(null)}, new long[0]);
    }

    /** Consent as the system hands it over: an intent carrying a projection binder. */
    private static Intent consent() throws Exception {
        // Builds the hidden IMediaProjection interface as a proxy. asBinder returns the binder,
        // boolean methods return true, int methods return 0 and all others return null.
        Class<?> api = Class.forName("android.media.projection.IMediaProjection");
        Binder binder = new Binder();
        Object projection = Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (p, m, a) ->
                m.getName().equals("asBinder") ? binder
                        : m.getReturnType() == boolean.class ? Boolean.TRUE
                        : m.getReturnType() == int.class ? 0 : null);
        // attachInterface makes the binder's local-interface lookup return the proxy in-process,
        // so code reading the extra gets the fake projection.
        binder.attachInterface((IInterface) projection, api.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** BackgroundTask runs are queued on one worker, so a marker task finishes after the ones before it. */
    private static void awaitBackgroundTasks() throws Exception {
        // Queues an empty marker task and polls up to 500 times at 10 ms, about five seconds,
        // idling the main looper each round so the marker's onPostExecute can run.
        AtomicBoolean done = new AtomicBoolean();
        new BackgroundTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done.set(true);
            }
        }.execute();
        for (int i = 0; i < 500 && !done.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.get());
    }

    /** AsyncTask runs are serial too: after a marker has run, only their results wait on the main looper. */
    private static void awaitAsyncTasks() throws Exception {
        // setUp leaves this executor unchanged. Waiting up to five seconds for a marker on
        // SERIAL_EXECUTOR, then idling, delivers the earlier tasks' results.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view, float x, float y) {
        // Sends a down and an up at the same point, 50 ms apart, sharing one down time.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void screenshotConsentCapturesAndAnnouncesOnlyASavedFile() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // An accelerometer is added so the capture has a sensor to listen to for rotation.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Activity activity = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = consent();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        assertTrue(activity.isFinishing());
        // The activity finishes and the manager keeps the very consent intent it received.
        assertSame(data, ScreenCaptureManager.getInstance(app).getProjectionData());

        // The reader is read only after 300 ms of main-looper time has passed since consent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ImageReader reader = field(activity, "imageReader");
        // While it waits for its frame, the capture follows rotation.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        // Drawing a solid color onto the reader's surface produces the frame the capture waits
        // for.
        Canvas canvas = reader.getSurface().lockCanvas(null);
        canvas.drawColor(0xFF2E7D32);
        reader.getSurface().unlockCanvasAndPost(canvas);
        shadowOf(Looper.getMainLooper()).idle();
        awaitAsyncTasks();

        // Robolectric's frame has no pixel planes: nothing is written, so nothing is announced.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(field(activity, "virtualDisplay"));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // The reader is closed, so acquireLatestImage throws IllegalStateException.
        assertThrows(IllegalStateException.class, reader::acquireLatestImage);
    }

    @Test
    public void wallpaperCaptureStoresConsentAndRunsAgain() throws Exception {
        // The service is built without create(), just to give the manager a context.
        ControlCenterService service = Robolectric.buildService(ControlCenterService.class).get();
        ScreenCaptureManager manager = ScreenCaptureManager.getInstance(service);
        // Without stored consent, a screenshot starts the wallpaper consent activity.
        manager.takeScreenshot();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenCaptureWallpaperActivity.class.getName(), started.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(ScreenCaptureWallpaperActivity.class, started).setup().get();
        Intent data = consent();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, data);
        assertSame(data, manager.getProjectionData());
        awaitBackgroundTasks();
        ImageReader first = field(manager, "imageReader");
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // The first reader matches the display metrics in width and height.
        assertEquals(screen.widthPixels, first.getWidth());
        assertEquals(screen.heightPixels, first.getHeight());
        // No frame came: the display, the projection and the reader are released all the same.
        assertNull(field(manager, "virtualDisplay"));
        assertNull(field(manager, "mediaProjection"));
        assertThrows(IllegalStateException.class, first::acquireLatestImage);

        // A second screenshot reuses the stored consent and creates a new reader without any
        // activity.
        manager.takeScreenshot();
        awaitBackgroundTasks();
        ImageReader second = field(manager, "imageReader");
        assertNotNull(second);
        assertNotSame(first, second);

        // With consent stored, the consent screen asks nothing and captures at once.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // drops the starts recorded so far
        }
        // Rebuilding the consent activity from the same intent finishes it at once, requests
        // nothing, and starts a third capture with a new reader.
        activity = Robolectric.buildActivity(ScreenCaptureWallpaperActivity.class, started).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        awaitBackgroundTasks();
        assertNotSame(second, field(manager, "imageReader"));
    }

    @Test
    public void setupScreenStartsTheFloatingControl() {
        Activity activity = Robolectric.buildActivity(ScreenRecordingSetupActivity.class).setup().get();
        assertEquals(RecordingFloatingTouchService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private ServiceController<RecordingFloatingTouchService> startControl() {
        // Overlay permission is granted first. The service is then created and given one start
        // command.
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildService(RecordingFloatingTouchService.class).create().startCommand(0, 1);
    }

    private static Intent startedService(Class<?> cls) {
        // Fails unless the next recorded service start targets cls, and returns that intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void recordTapGetsConsentRecordsAndShowsTimer() throws Exception {
        RecordingFloatingTouchService service = startControl().get();
        FloatingControlView control = field(service, "floatingView");
        TextView status = field(service, "statusText");
        // The control is attached to a window, and the service runs in the foreground.
        assertTrue(control.isAttachedToWindow());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // A tap near the control's top-left corner asks for consent through
        // ScreenRecordRequestActivity.
        tap(control, 1, 1);

        Intent requestIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenRecordRequestActivity.class.getName(), requestIntent.getComponent().getClassName());
        Activity request = Robolectric.buildActivity(ScreenRecordRequestActivity.class, requestIntent).setup().get();
        shadowOf(request).receiveResult(shadowOf(request).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, consent());
        // Consent leads to a RecorderService start with ACTION_START.
        Intent start = startedService(RecorderService.class);
        assertEquals(RecorderService.ACTION_START, start.getAction());

        RecorderService recorder = Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(recorder).getLastForegroundNotification());
        // The recording is written under a Movies folder.
        String output = field(recorder, "outputPath");
        assertTrue(output.contains("/Movies/"));
        // Idling runs what the recorder posted to the main looper, after which the control shows
        // the recording state, hides the close button and shows the stop icon.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(RecordingState.RECORDING, field(control, "recordingState"));
        assertEquals(View.GONE, ((View) field(service, "closeContainer")).getVisibility());
        assertEquals(R.drawable.ic_stop_recording,
                shadowOf(((android.widget.ImageView) field(service, "startStopIcon")).getDrawable()).getCreatedFromResId());
        // The timer reads 00:01 at once and advances each second of looper time: 2.5 s later two
        // more ticks give 00:03.
        assertEquals("00:01", status.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("00:03", status.getText().toString());
    }

    @Test
    public void tapWhileRecordingStopsThroughRecorderBroadcast() throws Exception {
        RecordingFloatingTouchService service = startControl().get();
        FloatingControlView control = field(service, "floatingView");
        TextView status = field(service, "statusText");
        // Sends the recorder's start broadcast directly, packaged to this app, which puts the
        // control into recording without a running recorder.
        app.sendBroadcast(new Intent(RecorderService.ACTION_START).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RecordingState.RECORDING, field(control, "recordingState"));

        tap(control, 1, 1);
        // A tap while recording starts the recorder with ACTION_STOP. The control stays in the
        // recording state until the recorder reports back.
        Intent stop = startedService(RecorderService.class);
        assertEquals(RecorderService.ACTION_STOP, stop.getAction());
        assertEquals(RecordingState.RECORDING, field(control, "recordingState"));

        ServiceController<RecorderService> recorder = Robolectric.buildService(RecorderService.class, stop).create().startCommand(0, 1);
        // The recorder stops itself. After idling, the control reads STOPPED, shows the close
        // button again, and after two more seconds shows "Start".
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RecordingState.STOPPED, field(control, "recordingState"));
        assertEquals(View.VISIBLE, ((View) field(service, "closeContainer")).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Start", status.getText().toString());
    }

    @Test
    public void quitTapClosesTheControl() throws Exception {
        ServiceController<RecordingFloatingTouchService> controller = startControl();
        RecordingFloatingTouchService service = controller.get();
        FloatingControlView control = field(service, "floatingView");
        View close = field(service, "closeContainer");
        shadowOf(Looper.getMainLooper()).idle();
        // measure(0, 0) passes UNSPECIFIED for both sides, so the control takes its natural size.
        // The layout gives the close button coordinates for the tap at its center.
        control.measure(0, 0);
        control.layout(0, 0, control.getMeasuredWidth(), control.getMeasuredHeight());
        int[] at = {close.getLeft() + close.getWidth() / 2, close.getTop() + close.getHeight() / 2};
        tap(control, at[0], at[1]);

        // The quit tap stops the service and shows a toast. Destroying the service detaches the
        // control, and no activity is started.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("Quit Screen Recorder", ShadowToast.getTextOfLatestToast());
        controller.destroy();
        assertFalse(control.isAttachedToWindow());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
