/*
 * Blurs a bitmap off the UI thread and puts the result into an ImageView. blurAsync starts a
 * BlurTask, which calls blurBitmap in doInBackground and sets the returned bitmap on the target in
 * onPostExecute. blurBitmap downscales the image, runs a two-pass running-sum blur (horizontal
 * into per-channel arrays, then vertical back into the pixel array) and crops a border off the
 * result.
 */
package ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

public class BlurHelper {

    /**
     * Holds the inputs for one run; an AsyncTask instance can execute only once, so blurAsync
     * makes a new one each time.
     */
    static private class BlurTask extends AsyncTask<Void, Void, Bitmap> {
        private Bitmap bitmap;
        private float scale;
        private int radius;
        private ImageView target;
        private Context context;

        public BlurTask(Context context, Bitmap image, float scale, int radius, ImageView target) {
            this.bitmap = image;
            this.scale = scale;
            this.radius = radius;
            this.target = target;
            this.context = context;
        }

        /**
         * Runs on the UI thread, so the ImageView can be touched here; a null result from a radius
         * below 1 is passed straight to setImageBitmap.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            target.setImageBitmap(result);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            return blurBitmap(context, bitmap, scale, radius);
        }
    }

    private static Bitmap blurBitmap(Context context, Bitmap bkg, float scale, int radius) {
        // Scale shrinks both sides before blurring, e.g. 0.25 turns 800x400 into 200x100, cutting
        // the pixel count sixteenfold.
        Bitmap overlay = Bitmap.createScaledBitmap(bkg, Math.round(bkg.getWidth() * scale), Math.round(bkg.getHeight() * scale), false);
        // The copy is mutable, which the setPixels call at the end requires.
        overlay = overlay.copy(overlay.getConfig(), true);

        int currentPixel = 0;
        if (radius >= 1) {
            int width = overlay.getWidth();
            int wm = width - 1;
            int height = overlay.getHeight();
            int hm = height - 1;
            int size = width * height;
            int[] pix = new int[size];
            Log.e("pix", width + " " + height + " " + pix.length);
            overlay.getPixels(pix, 0, width, 0, 0, width, height);
            int divsum;
            // Window width in pixels; radius 2 gives div 5.
            int div = radius + radius + 1;
            int red[] = new int[size];
            int green[] = new int[size];
            int blue[] = new int[size];
            int vmin[] = new int[Math.max(width, height)];

            // Weights r1 minus |i| form a triangle whose total is (radius+1) squared; radius 2
            // gives 1,2,3,2,1 summing to 9. dv maps a weighted sum to its average by dividing by
            // that total, and is sized 256 times it so the largest sum, 255*9=2295 for radius 2,
            // fits inside 2304 entries.
            divsum = div + 1 >> 1;
            divsum *= divsum;
            int dv[] = new int[divsum * 256];
            for (int i = 0; i < dv.length; i++)
                dv[i] = i / divsum;

            // Ring buffer of the div pixels currently in the window, each stored as red, green,
            // blue.
            int stack[][] = new int[div][3];
            int r1 = radius + 1;
            int yw = 0;
            int stackpointer = 0;
            for (int y = 0; y < height; y++) {
                int rsum = 0;
                int gsum = 0;
                int bsum = 0;
                int routsum = 0;
                int goutsum = 0;
                int boutsum = 0;
                int rinsum = 0;
                int ginsum = 0;
                int binsum = 0;
                for (int i = -radius; i <= radius; i++) {
                    // Offsets left of the row start clamp to 0 and right ones to wm, so the edge
                    // pixel is repeated to fill the window.
                    int p = pix[currentPixel + Math.min(wm, Math.max(i, 0))];
                    int sir[] = stack[i + radius];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0xff00) >> 8;
                    sir[2] = p & 0xff;
                    int rbs = r1 - Math.abs(i);
                    rsum += sir[0] * rbs;
                    gsum += sir[1] * rbs;
                    bsum += sir[2] * rbs;
                    // routsum sums the window from its left end up to the centre and rinsum sums
                    // the part right of the centre. Sliding moves weight between them without
                    // re-summing the window.
                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                }

                // The ring starts with the centre pixel at index radius.
                stackpointer = radius;
                for (int x = 0; x < width; x++) {
                    red[currentPixel] = dv[rsum];
                    green[currentPixel] = dv[gsum];
                    blue[currentPixel] = dv[bsum];
                    // One slide step: the sum loses one unit of weight from every pixel up to the
                    // centre, then the oldest slot, at stackpointer minus radius modulo div,
                    // leaves the window and is refilled with the incoming pixel.
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    int sir[] = stack[(stackpointer - radius + div) % div];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];
                    if (y == 0)
                        vmin[x] = Math.min(x + radius + 1, wm);
                    int p = pix[yw + vmin[x]];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0xff00) >> 8;
                    sir[2] = p & 0xff;
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                    // Adding rinsum gives each pixel right of the centre one more unit of weight;
                    // moving the new centre from the in sums to the out sums restores the split
                    // before the next step.
                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    stackpointer = (stackpointer + 1) % div;
                    sir = stack[stackpointer % div];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    currentPixel++;
                }

                yw += width;
            }

            // The vertical pass repeats the same sliding scheme down each column, reading the
            // horizontally blurred channels and writing into pix.
            for (int x = 0; x < width; x++) {
                int i = -radius;
                int rsum = 0;
                int gsum = 0;
                int bsum = 0;
                int routsum = 0;
                int goutsum = 0;
                int boutsum = 0;
                int rinsum = 0;
                int ginsum = 0;
                int binsum = 0;
                // yp is a row offset starting radius rows above the top; max(0, yp) repeats the
                // top row, and yp stops advancing once i reaches hm so short images repeat the
                // bottom row.
                for (int yp = -radius * width; i <= radius; ) {
                    int index = Math.max(0, yp) + x;
                    int sir[] = stack[i + radius];
                    sir[0] = red[index];
                    sir[1] = green[index];
                    sir[2] = blue[index];
                    int rbs = r1 - Math.abs(i);
                    rsum += red[index] * rbs;
                    gsum += green[index] * rbs;
                    bsum += blue[index] * rbs;
                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                    if (i < hm)
                        yp += width;
                    i++;
                }

                currentPixel = x;
                stackpointer = radius;
                for (int y = 0; y < height; y++) {
                    // Keeps the original alpha byte and packs the averaged red, green and blue
                    // back in.
                    pix[currentPixel] = 0xff000000 & pix[currentPixel] | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    int sir[] = stack[(stackpointer - radius + div) % div];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];
                    if (x == 0)
                        vmin[y] = Math.min(y + r1, hm) * width;
                    int p = x + vmin[y];
                    sir[0] = red[p];
                    sir[1] = green[p];
                    sir[2] = blue[p];
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    stackpointer = (stackpointer + 1) % div;
                    sir = stack[stackpointer];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    currentPixel += width;
                }

            }
            Log.e("pix", width + " " + height + " " + pix.length);
            overlay.setPixels(pix, 0, width, 0, 0, width, height);
            // End Blur Algorithm
        } else {
            return null;
        }

        // Crops 3% from each side, e.g. a 200x100 result becomes 188x94 starting at (6, 3).
        return Bitmap.createBitmap(overlay, (int) (overlay.getWidth() * 0.03f), (int) (overlay.getHeight() * 0.03f), (int) (overlay.getWidth() * 0.94f), (int) (overlay.getHeight() * 0.94f));
    }

    /**
     * Returns at once; the target is updated later on the UI thread.
     */
    public static void blurAsync(Context context, Bitmap image, float scale, int radius, ImageView target) {

        (new BlurTask(context, image, scale, radius, target)).execute();
    }
}
