/*
 * Takes one screenshot through the MediaProjection API, saves it as a PNG in a folder under the
 * public Pictures directory, and posts a notification for it. onCreate either reuses projection
 * consent held by ScreenCaptureManager or asks for it with request code 100, and onActivityResult
 * stores the grant and schedules startCapture. startCapture gets a fresh MediaProjection, makes
 * sure the save folder exists and calls createVirtualDisplay, which mirrors the screen into an
 * ImageReader. The first frame that arrives starts SaveImageTask, which tears the capture down,
 * writes the file off the main thread and then notifies. While a capture is pending,
 * OrientationListener rebuilds the display at the new size whenever the rotation changes.
 */
package com.calrinia.controlcenterios.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.calrinia.controlcenterios.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.controls.ScreenCaptureManager;

import ads.DeviceUtils;
import ads.ToastHelper;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureActivity extends Activity {

    private Display display;
    private VirtualDisplay virtualDisplay;
    private int densityDpi;
    private int screenWidth, screenHeight;
    private DisplayMetrics metrics;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private String saveDir;
    /**
     * Surface rotation last seen by OrientationListener; it starts at 0, so the first callback in
     * any other rotation rebuilds the display.
     */
    private int lastRotation;
    private NotificationManager notificationManager;
    private OrientationListener orientationListener;
    private ImageReader imageReader;


    /**
     * Counts frames since the display was created; only a value of 0 lets SaveImageTask write a
     * file.
     */
    private int imageCount = 0;
    private static boolean active = false;
    private final String virtualDisplayName = "screencap";
    /**
     * OWN_CONTENT_ONLY keeps other apps' content from being routed to this display, and PUBLIC
     * makes it a public virtual display.
     */
    private int displayFlags = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY
            | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;

    /**
     * 0 equals Activity.RESULT_CANCELED, so startCapture treats a zero code or a null intent as
     * meaning no consent yet.
     */
    private int resultCode = 0;
    private Intent resultData = null;

    /**
     * Creates the projection only when none is held. If the first call throws
     * IllegalStateException it is retried once, and a second failure propagates.
     * getMediaProjection can also return null, which startCapture checks for.
     */
    private void ensureMediaProjection() {
        try {
            if (this.mediaProjection == null) {
                this.mediaProjection = projectionManager.getMediaProjection(this.resultCode, this.resultData);
            }
        } catch (IllegalStateException ex) {
            this.mediaProjection = projectionManager.getMediaProjection(this.resultCode, this.resultData);
        }
    }

    private void showNotification(String filename) {
        String NOTIFICATION_CHANNEL_ID = "";


        // The saved screenshot is decoded once and reused as both the large icon and the expanded
        // big picture.
        Bitmap largeIcon = BitmapFactory.decodeFile(filename);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri mImageUri = null;
        // Before Android N a plain file Uri is used. From N on, the image goes through a
        // FileProvider, whose authority here must match a provider declared for the app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mImageUri = Uri.fromFile(new File(filename));
        } else {
            mImageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".my.package.name.provider", new File(filename));
        }
        intent.setDataAndType(mImageUri, "image/*");
        // Lets the viewer that opens the Uri read it without storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int icon = R.drawable.ic_crop_original_white_24dp;
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(icon)
                        .setContentTitle("Screenshot saved")
                        .setContentText("Tap to view your screenshot.")
                        .setLargeIcon(largeIcon)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);


        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        // Attaches the style to the builder, so build() produces the expanded big-picture layout.
        style.setBuilder(mBuilder);
        style.bigPicture(largeIcon);
        style.bigLargeIcon(largeIcon).setBigContentTitle("Screenshot saved");


        // Reuses id 123, so each new screenshot replaces the previous notification rather than
        // stacking.
        notificationManager.cancel(123);


        if (DeviceUtils.isOreoOrLater()) {
            // From Oreo on, a notification must carry a channel to be shown.
            mBuilder.setChannelId("cc_channel_01");
        }

        notificationManager.notify(123, mBuilder.build());
    }

    /**
     * Detaching the listener stops further frames from starting another save. The reader itself is
     * closed later, in SaveImageTask or in createVirtualDisplay.
     */
    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {

            this.virtualDisplay.release();
            this.virtualDisplay = null;
            if (imageReader != null)
                this.imageReader.setOnImageAvailableListener(null, null);

        }
    }

    private void stopProjection() {
        if (this.mediaProjection != null) {
            this.mediaProjection.stop();
            this.mediaProjection = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {

            Log.e("TEST", "onActivityResult " + resultCode + " " + (data != null));
            if (resultCode != Activity.RESULT_OK) {
                ToastHelper.showToast(this, "Permission Denied", Toast.LENGTH_SHORT);
                releaseVirtualDisplay();
                stopProjection();
                finish();
                return;
            }


            // Kept on the instance because the delayed startCapture reads these fields, not the
            // method parameters.
            this.resultData = data;
            this.resultCode = resultCode;

            // Stores the grant so later launches skip the consent dialog (see onCreate).
            ScreenCaptureManager.getInstance(this).setProjectionData(resultCode, data);
            // The Runnable holds this instance, so startCapture still runs on it 250 ms later even
            // though finish() is called right below.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCapture();
                }
            }, 250L);

            finish();

            Log.e("TEST", "onActivityResult " + this.resultCode + " " + (this.resultData != null));

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        this.metrics = getResources().getDisplayMetrics();
        this.densityDpi = metrics.densityDpi;
        this.display = getWindowManager().getDefaultDisplay();

        orientationListener = new OrientationListener(this);

        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        this.active = true;
        this.projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // Either path ends in finish(). In the consent branch the capture keeps running through
        // the listeners and the AsyncTask after the activity closes.
        if (ScreenCaptureManager.getInstance(this).getProjectionData() != null) {
            // Reuse the permission granted earlier instead of asking again
            this.resultData = ScreenCaptureManager.getInstance(this).getProjectionData();
            this.resultCode = Activity.RESULT_OK;

            startCapture();
            finish();


        } else {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 100);
        }


    }


    /**
     * Reads the display size at call time, so after a rotation the width and height swap. It needs
     * a live mediaProjection, and it resets imageCount so the next frame is the one saved.
     */
    public void createVirtualDisplay() {


        Point size = new Point();
        this.display.getSize(size);
        this.screenWidth = size.x;
        this.screenHeight = size.y;
        Log.d("TEST", "Size: " + screenWidth + " " + screenHeight );
        if (this.imageReader != null)
            this.imageReader.close();
        // RGBA_8888 matches the ARGB_8888 bitmap that doInBackground fills byte for byte.
        // maxImages 2 allows one frame to be held while another arrives.
        this.imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        this.virtualDisplay = this.mediaProjection.createVirtualDisplay(virtualDisplayName, this.screenWidth, this.screenHeight, this.densityDpi, this.displayFlags, this.imageReader.getSurface(), null, null);
        this.imageCount = 0;


        // A null handler delivers frames on the calling thread's looper, here the main thread.
        imageReader.setOnImageAvailableListener(new ImageAvailableListener(), null);
    }


    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {

            // Each frame starts its own task. onPreExecute detaches the listener at once, so
            // normally only one task does real work.
            new SaveImageTask().execute(reader);

        }
    }

    /**
     * onPreExecute runs on the main thread before the background work. It tears down the display
     * and projection, and stops the orientation listener, so no more frames are produced while
     * this one is saved.
     */
    class SaveImageTask extends AsyncTask<ImageReader, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            releaseVirtualDisplay();
            stopProjection();
            orientationListener.disable();
        }

        @Override
        protected String doInBackground(ImageReader... imageReaders) {

            FileOutputStream fos = null;

            Image img = null;
            Bitmap tmpBitmap = null;
            boolean saved = false;
            // The file name is "Screenshot_" plus getTimestamp(), so two captures in the same
            // second get the same path and the second overwrites the first.
            String strFilePath = saveDir + "/Screenshot_" + getTimestamp() + ".png";

            try {
                Log.i("TEST", "in OnImageAvailable");
                img = imageReader.acquireLatestImage();
                if(img != null) {

                    try {
                        Image.Plane[] planes = img.getPlanes();
                        ByteBuffer buffer = planes[0].getBuffer();
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        // Rows can be wider than the image. For example, at width 1080, pixel
                        // stride 4 and row stride 4352, the padding is 4352 − 4320 = 32 bytes,
                        // which is 8 extra pixels, so the bitmap is 1088 wide to match the buffer
                        // exactly.
                        int rowPadding = rowStride - pixelStride * screenWidth;
                        tmpBitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
                        try {
                            tmpBitmap.copyPixelsFromBuffer(buffer);
                            img.close();
                            // Only the first frame after the display was created is written to disk
                            if (imageCount == 0) {
                                fos = new FileOutputStream(strFilePath);

                                try {
                                    // Crops the padded bitmap back to screenWidth × screenHeight
                                    // and writes it as PNG at quality 100. saved is true only when
                                    // compress reports success.
                                    saved = tmpBitmap.createBitmap(tmpBitmap, 0, 0, screenWidth, screenHeight).compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    img.close();
                                    imageCount++;
                                    imageCount = 0;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        fos.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                    tmpBitmap.recycle();
                                }
                            }
                            imageCount++;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (fos != null) {
                                fos.close();
                            }
                            if (tmpBitmap != null) {
                                tmpBitmap.recycle();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (fos != null) {
                            fos.close();
                        }
                        if (tmpBitmap != null) {
                            tmpBitmap.recycle();
                        }
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (img != null) img.close();

            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (tmpBitmap != null) {
                    tmpBitmap.recycle();
                }
            }

            // Its one frame is read, so the reader is released.
            imageReader.close();

            // The path is returned only when a frame was written, and onPostExecute announces it.
            return saved ? strFilePath : null;
        }

        @Override
        protected void onPostExecute(String imgFilePath) {
            // A null path means nothing was written, so the user gets no notification, toast or
            // scan.
            if (imgFilePath == null) {
                return;
            }

            showNotification(imgFilePath);


            ToastHelper.showShortToast(ScreenCaptureActivity.this, getString(R.string.str_screenshot_finish_toast));
            // Asks the media scanner to index the new file so it shows up in gallery apps.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imgFilePath)));

            super.onPostExecute(imgFilePath);
        }
    }

    /**
     * Every earlier step must have run: it needs a stored consent, it discards any old projection
     * so ensureMediaProjection builds a new one, and it returns quietly if none can be obtained.
     */
    public void startCapture() {
        Log.e("TEST", "saveAndExData " + resultCode + " " + (resultData != null));
        if (resultCode == 0 || resultData == null) {
            return;
        }
        if (mediaProjection != null) {
            stopProjection();
        }
        ensureMediaProjection();
        if (this.mediaProjection == null) {
            return;
        }
        this.saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/Screenshots by ControlCenter/";
        File storeDir = new File(this.saveDir);
        // The display is created only when the folder exists or was just made. Otherwise the
        // projection is stopped and nothing is captured.
        if (storeDir.exists() || storeDir.mkdirs()) {
            createVirtualDisplay();
            // Enabled only when a sensor is available. In that case rotations during capture are
            // not followed.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        } else {
            Log.e("TEST", "failed to create file storage directory.");
            releaseVirtualDisplay();
            stopProjection();
        }
    }

    /**
     * Compares the display's surface rotation, not the degree value passed in, so only a real
     * change in screen orientation rebuilds the capture. Any exception while rebuilding is only
     * logged.
     */
    private class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {

            synchronized (this) {
                int rotation = ScreenCaptureActivity.this.display.getRotation();
                if (rotation != ScreenCaptureActivity.this.lastRotation) {
                    ScreenCaptureActivity.this.lastRotation = rotation;
                    try {
                        if (ScreenCaptureActivity.this.virtualDisplay != null) {
                            ScreenCaptureActivity.this.virtualDisplay.release();
                        }
                        if (imageReader != null)
                            ScreenCaptureActivity.this.imageReader.setOnImageAvailableListener(null, null);

                        ScreenCaptureActivity.this.createVirtualDisplay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
    }

    public String getTimestamp() {
        // Uses the default locale and second resolution, for example a pattern like
        // yyyy-MM-dd-HH-mm-ss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return sdf.format(Calendar.getInstance().getTime());
    }


}
