/*
 * Captures one frame of the default display as a Bitmap and sets it as the control center view's
 * wallpaper. A single shared instance keeps the projection result code and data intent.
 * takeScreenshot starts ScreenCaptureWallpaperActivity while no data is stored, and
 * setProjectionData must store that data before a capture can run. Each capture builds a
 * projection and a virtual display that mirrors the screen into an ImageReader, reads one frame,
 * copies it into a bitmap and releases the display, reader and projection before the bitmap is
 * applied. The service must be set through getInstance or setService before capturing, since the
 * task uses it for display metrics, resources and the view.
 */
package app.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.calrinia.controlcenterios.activities.ScreenCaptureWallpaperActivity;
import com.calrinia.controlcenterios.service.ControlCenterService;

import java.nio.ByteBuffer;

import task.BackgroundTask;

public class ScreenCaptureManager {

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static ScreenCaptureManager instance;
    private final MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    /**
     * The projection result code and data passed to setProjectionData; a null projectionData means
     * no capture is possible yet.
     */
    private int resultCode;
    private ControlCenterService service;
    private Intent projectionData;
    /**
     * Set from the real display metrics at the start of every capture and used for the reader, the
     * virtual display and the bitmap crop.
     */
    private int width;
    private int height;

    private ScreenCaptureManager(Context context) {
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * The first caller's context builds the instance. Later calls only replace the service, and
     * only when they pass a ControlCenterService.
     */
    public static ScreenCaptureManager getInstance(final Context context) {
        if (instance == null) {
            instance = new ScreenCaptureManager(context);
        }
        if (context instanceof ControlCenterService)
            instance.setService((ControlCenterService) context);
        return instance;
    }

    /**
     * Unlike requestPermission, this starts the activity from the service and adds a boolean extra
     * keyed by the activity's simple class name.
     */
    private void launchPermissionRequest() {
        if (projectionData == null) {
            Intent intent = new Intent(service, ScreenCaptureWallpaperActivity.class);
            intent.putExtra(ScreenCaptureWallpaperActivity.class.getSimpleName(), true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent);
        }
    }

    /**
     * Runs the shared captureTask only when projection data is stored; otherwise nothing happens.
     */
    private void startCapture() {

        Log.d("TEST", "startCaptureScreen");

        if (projectionData != null) {
            captureTask.execute();
        }

    }

    /**
     * One task object is kept in this field and used for every capture.
     */
    private BackgroundTask captureTask = new BackgroundTask<Object, Bitmap>() {

        @Override
        public Bitmap doInBackground(Object[] objects) {
            // A projection is built when none is left. releaseResources clears it after each run,
            // so the next capture builds a new one from the stored result.
            if (mediaProjection == null)
                mediaProjection = projectionManager.getMediaProjection(resultCode, projectionData);

            // Real metrics give the full physical screen size, including areas that system bars
            // cover, so the capture covers the whole display.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((DisplayManager) service.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY).getRealMetrics(displayMetrics);
            height = displayMetrics.heightPixels;
            width = displayMetrics.widthPixels;

            // RGBA_8888 uses 4 bytes per pixel, the same layout the ARGB_8888 bitmap below copies
            // from. The reader can hold up to two images at once.
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            try {
                virtualDisplay = mediaProjection.createVirtualDisplay("Wallpaper",
                        width, height, service.getResources().getDisplayMetrics().densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
            } catch (SecurityException e) {
                mediaProjection = projectionManager.getMediaProjection(resultCode, projectionData);
                virtualDisplay = mediaProjection.createVirtualDisplay("Wallpaper",
                        width, height, service.getResources().getDisplayMetrics().densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
            }

            try {
                // A null result means no frame has reached the reader yet. Failures of
                // acquireNextImage at this step are only logged.
                Image image = imageReader.acquireLatestImage();
                if (image == null) {
                    try {
                        image = imageReader.acquireNextImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //Кадр не успел захватиться. Надо подождать
                if (image == null) {
                    Thread.sleep(68L);
                    image = imageReader.acquireLatestImage();
                    if (image == null) {
                        Thread.sleep(36L);
                        image = imageReader.acquireLatestImage();
                        if (image == null) {
                            // This last attempt has no inner catch; a failure here reaches the
                            // outer catch, and the method returns null.
                            image = imageReader.acquireNextImage();
                        }
                    }
                }
                if (image != null) {
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // The row stride can include padding. For example, width 1080, pixelStride 4
                    // and rowStride 4352 give rowPadding 32 bytes, so the bitmap is 1088 pixels
                    // wide before it is cropped back to 1080.
                    int rowPadding = rowStride - pixelStride * width;

                    Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    // Columns past the real width contain only row padding, so they are dropped
                    // here.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);

                    // The image is closed before returning; the finally block still releases the
                    // display, reader and projection.
                    image.close();
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // With or without a frame, the display and projection stop mirroring the screen.
                releaseResources();
            }
            // Reached when no frame arrived after every attempt or when an exception was caught.
            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result leaves the current wallpaper as it is.
            if (bitmap != null) {
                long start = System.currentTimeMillis();
                service.getControlCenterView().setWallpaper(bitmap);
                Log.d("ControlCenterView", "setWallpaper " + (System.currentTimeMillis()-start) + "ms");
            }
        }

        @Override
        public void onPreExecute() {

        }
    };

    private void releaseResources() {
        // The reader and the projection are released only when a virtual display exists.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
            if (imageReader != null) {
                imageReader.setOnImageAvailableListener(null, null);
                imageReader.close();
            }
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
        }
    }

    /**
     * Starts the consent activity from the given context without the extra that
     * launchPermissionRequest adds. It does nothing once projection data is stored.
     */
    public void requestPermission(Context context) {
        if (projectionData == null) {
            Intent intent = new Intent(context, ScreenCaptureWallpaperActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Passing null data clears the stored consent, so the next takeScreenshot asks for it again.
     */
    public void setProjectionData(int result, Intent data) {
        Log.d("TEST", "setData "+(data!=null));
        resultCode = result;
        projectionData = data;
    }

    public Intent getProjectionData() {
        return projectionData;
    }

    /**
     * Asks for consent when none is stored and captures otherwise; a single call never does both.
     */
    public void takeScreenshot() {
        Log.d("TEST", "startScreenshot");
        if (projectionData == null)
            launchPermissionRequest();
        else
            startCapture();
    }

    public void setService(ControlCenterService service) {
        this.service = service;
    }
}
