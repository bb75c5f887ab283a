package settings;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the custom wallpaper as Base64 text in the files dir: the picked image, and the
 * blurred one (the bitmap shown when it was saved).
 */
public class WallpaperStore {
    private static File file(Context context, boolean blurred) {
        return new File(context.getFilesDir(), blurred ? "wallpaper_blurred.txt" : "wallpaper.txt");
    }

    public static synchronized void saveWallpaper(Context context, String data, boolean blurred) {
        try (FileOutputStream out = new FileOutputStream(file(context, blurred))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Returns "" when nothing is stored. */
    public static synchronized String getWallpaper(Context context, boolean blurred) {
        File f = file(context, blurred);
        if (!f.exists() || f.length() == 0) {
            return "";
        }
        byte[] data = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
