/*
 * Lets the user pick an image, fix its EXIF orientation, preview it with optional blur and save it
 * as the wallpaper. imageData holds the current unblurred image as Base64 JPEG: onCreate starts it
 * from WallpaperStore, and DecodeImageTask replaces it after a pick. blurApplied tracks whether a
 * blur overlay is on the preview, and the blur button also stores that state as "is_blur". Saving
 * stores imageData with flag false. After a 200 ms delay, SaveWallpaperTask stores the bitmap
 * shown in wallpaperView, blurred if blur is on, with flag true.
 */
package com.calrinia.controlcenterios.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calrinia.controlcenterios.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ads.SystemUtils;
import ads.ToastHelper;

import settings.AppSettings;
import settings.WallpaperStore;

import dialogs.ExitDialog;

import jp.wasabeef.blurry.Blurry;

public class ChangeBackgroundActivity extends Activity {

    /**
     * Request code for the picker, checked again in onActivityResult.
     */
    private int pickRequestCode = 1;
    /**
     * Base64 JPEG of the unblurred image; saved with flag false and decoded to redraw a blur when
     * saving.
     */
    private String imageData;
    ImageView wallpaperView;
    private Bitmap currentBitmap;
    private RelativeLayout loadingContainer;

    /**
     * Whether a blur overlay is currently drawn on the preview container; every path that adds or
     * removes the overlay updates it.
     */
    private boolean blurApplied;

    /**
     * Stored "is_blur" value, read once in onCreate to decide whether to blur the first preview.
     */
    private boolean blurPreference;


    /**
     * Uses Base64.DEFAULT, the same as encodeBitmap, so encoded strings decode back.
     */
    public static Bitmap decodeBitmap(String bitmapString) {
        byte[] decodeStr = Base64.decode(bitmapString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodeStr, 0, decodeStr.length);
    }

    /**
     * JPEG at quality 100 keeps the image as close as that format allows, but JPEG keeps no
     * transparency.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        return Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
    }

    /**
     * A scale of -1 mirrors along that axis. For example, horizontal only gives preScale(-1, 1),
     * and createBitmap keeps the original width and height.
     */
    public static Bitmap flipBitmap(Bitmap src, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    private String getPathFromDocument(Uri uri) {
        try {
            // Works only on document URIs; for any other kind getDocumentId throws, and the catch
            // returns "".
            String wholeID = DocumentsContract.getDocumentId(uri);
            // Split at colon, use second item in the array
            String id = wholeID.split(":")[1];
            // where id is equal to
            String[] column = {MediaStore.Images.Media.DATA};
            // The number after the colon, such as "42" from "image:42", is matched against the
            // MediaStore _ID column to read the file path in DATA.
            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);
            String filePath = "";
            int columnIndex = cursor.getColumnIndex(column[0]);
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Fallback that queries the URI itself for its DATA column. A null cursor uses the URI path as
     * is, and any exception gives "".
     */
    private String getPathFromCursor(Uri uri) {
        try {
            String filePath;
            Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                filePath = uri.getPath();
            } else {
                try {
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    filePath = cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
            }
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * createBitmap sizes the result to the rotated bounds. For example, a 400x300 source turned 90
     * degrees comes back 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Applies the EXIF orientation of the picked file. When no file path can be found, or its EXIF
     * cannot be read, the bitmap is returned unchanged.
     */
    public Bitmap correctOrientation(Bitmap bm, Uri uri) {
        // The document lookup runs first; the plain cursor query is tried only after it.
        String path = getPathFromDocument(uri);

        if (path == "") {
            path = getPathFromCursor(uri);
        }

        if (path == "") {
            return bm;
        }

        Log.d("BACKGROUND", "URI PATH " + uri.getPath()  + " " + path);


        ExifInterface exif = null;

        try {
            File pictureFile = new File(path);

            exif = new ExifInterface(pictureFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            return bm;
        }

        // A file without an orientation tag reads as NORMAL and is returned unchanged.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);


        // Transposed and transversed orientations fall to default and are not corrected.
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return bm;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return flipBitmap(bm, true, false);

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return flipBitmap(bm, false, true);

            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateBitmap(bm, 180);

            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateBitmap(bm, 90);

            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateBitmap(bm, 270);
            default:
                return bm;
        }
    }

    public void saveWallpaper() {
        loadingContainer.setVisibility(View.VISIBLE);
        // Type 2 is written on every save, even when there is no image to store.
        AppSettings.getInstance(this).putInt("wallpaper_type", 2);
        // The unblurred image is stored first; the displayed version is stored separately by
        // SaveWallpaperTask.
        WallpaperStore.saveWallpaper(this, imageData, false);

        if (!imageData.equals("")) {
            Bitmap bitmap = decodeBitmap(imageData);
            // Blurry draws a blurred copy straight into wallpaperView, so the delayed task reads
            // the blurred bitmap.
            if (blurApplied) {
                Blurry.with(this).radius(20).sampling(7).from(bitmap).into(wallpaperView);
            }

            // The delay leaves time for the blurred image to be set in the view before
            // SaveWallpaperTask reads its drawable.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new SaveWallpaperTask().execute();
                }
            }, 200);
        }

        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Any openable image source may answer; the result comes back to onActivityResult with
     * pickRequestCode.
     */
    public void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, pickRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == pickRequestCode) {
            // The old blur overlay is removed before decoding so the new image is not shown under
            // it; DecodeImageTask also stores "is_blur" as false to match.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                ViewGroup container = findViewById(R.id.iv_wallpaper_container);
                Blurry.delete(container);
                blurApplied = false;
                new DecodeImageTask().execute(data);
            } else {
                if (imageData == "") {
                    finish();
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_backgound);

        blurPreference = AppSettings.getInstance(this).getBoolean("is_blur", false);
        loadingContainer = findViewById(R.id.loading_container);

        ProgressBar aviLoading = findViewById(R.id.avi_loading);
        // Tints the indeterminate spinner white.
        aviLoading.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);


        wallpaperView = findViewById(R.id.iv_wallpaper);

        // Reads the unblurred copy, the one saved with flag false.
        imageData = WallpaperStore.getWallpaper(this, false);

        Log.e("BACKGROUND", "Image get: " + imageData);

        if (imageData != "") {
            currentBitmap = decodeBitmap(imageData);

            wallpaperView.setImageBitmap(currentBitmap);

            if (blurPreference) {
                // Posted so the blur runs after the container has been laid out and has a size to
                // capture.
                wallpaperView.post(new Runnable() {
                    @Override
                    public void run() {
                        Blurry.with(ChangeBackgroundActivity.this).radius(20).sampling(7).async().animate(200).onto(findViewById(R.id.iv_wallpaper_container));
                        blurApplied = true;
                    }
                });

            }
        } else {
            // With no stored image, a bundled default is shown and the picker opens straight away.
            wallpaperView.setImageResource(R.drawable.wallpaper);
            pickImage();
        }

        Log.d("BACKGROUND", "new " + blurPreference);

        findViewById(R.id.bt_select_container).setOnClickListener(clickListener);
        findViewById(R.id.bt_blur_container).setOnClickListener(clickListener);
        findViewById(R.id.bt_save_container).setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_select_container: {
                    pickImage();
                    break;
                }
                case R.id.bt_blur_container: {
                    // Toggles the overlay, so the same button both adds and removes the blur.
                    if (blurApplied) {
                        ViewGroup container = findViewById(R.id.iv_wallpaper_container);
                        Blurry.delete(container);
                        blurApplied = false;
                    } else {
                        long now = System.currentTimeMillis();
                          Blurry.with(ChangeBackgroundActivity.this).radius(20).sampling(7).async().animate(200).onto(findViewById(R.id.iv_wallpaper_container));

                        Log.d("BACKGROUND", "TIME " + String.valueOf(System.currentTimeMillis() - now) + "ms");
                        blurApplied = true;
                    }

                    // Stored at each toggle so the next visit to this screen reopens with the same
                    // blur state.
                    AppSettings.getInstance(ChangeBackgroundActivity.this).putBoolean("is_blur", blurApplied);

                    break;
                }

                // finish() does not cancel the delayed save already posted to the Handler, so the
                // save still runs after the screen closes.
                case R.id.bt_save_container: {
                    saveWallpaper();
                    finish();
                    break;
                }
            }
        }
    };

    /**
     * Decodes the picked image off the main thread and shows it when done. The overlay is visible
     * from onPreExecute to onPostExecute.
     */
    class DecodeImageTask extends AsyncTask<Intent, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Intent... intents) {
            Bitmap bitmap = null;

            // If the stream is not a decodable image, bitmap is null and a NullPointerException is
            // caught below. The task then returns null and imageData stays as it was.
            try {
                InputStream in = getContentResolver().openInputStream(intents[0].getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                Bitmap newBitmap = null;
                try {
                    newBitmap = correctOrientation(bitmap, intents[0].getData());

                    int bitmapHeight = newBitmap.getHeight();

                    // Caps the height at 1920 and keeps the aspect ratio with integer math. For
                    // example, 3000x4000 becomes 1440x1920, since 3000*1920/4000 = 1440.
                    if (bitmapHeight > 1920) {
                        int bitmapWidth = newBitmap.getWidth() * 1920 / bitmapHeight;

                        newBitmap = Bitmap.createScaledBitmap(newBitmap, bitmapWidth, 1920, true);
                    }
                    if (newBitmap == null) {
                        return newBitmap;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    // If orientation or scaling fails on a real bitmap, the uncorrected image is
                    // used and encoded instead.
                    if (bitmap != null) {
                        imageData = encodeBitmap(bitmap);
                    }
                    return bitmap;
                }

                imageData = encodeBitmap(newBitmap);

                return newBitmap;
            } catch (IOException e) {
                e.printStackTrace();
                return bitmap;
            } catch (NullPointerException e) {
                e.printStackTrace();
                if (bitmap != null) {
                    imageData = encodeBitmap(bitmap);
                }
                return bitmap;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            loadingContainer.setVisibility(View.GONE);

            // Only a decoded image replaces the preview; a failed decode leaves the previous one
            // in place.
            if (bitmap != null) {
                wallpaperView.setImageBitmap(bitmap);
                wallpaperView.refreshDrawableState();
            }

           // A new image is always shown unblurred, so the stored blur state is cleared to match.
           AppSettings.getInstance(ChangeBackgroundActivity.this).putBoolean("is_blur", false);
        }
    }

    class SaveWallpaperTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The view's drawable is expected to be a BitmapDrawable, as set by setImageBitmap or
            // by Blurry's into().
            WallpaperStore.saveWallpaper(ChangeBackgroundActivity.this, encodeBitmap(((BitmapDrawable) wallpaperView.getDrawable()).getBitmap()), true);

            SystemUtils.notifyWallpaperChanged(ChangeBackgroundActivity.this);

            Log.d("BACKGROUND", "save " + blurApplied);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            ToastHelper.showToast(ChangeBackgroundActivity.this, getString(R.string.str_saved), Toast.LENGTH_SHORT);
        }
    }


    /**
     * Back shows ExitDialog instead of closing the screen directly.
     */
    @Override
    public void onBackPressed() {
        new ExitDialog(this).show();
    }

}
