package utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Returns bm scaled to w x h (bm itself when it already has that size).
     */
    public static Bitmap scaleBitmap(Bitmap bm, int w, int h) {
        return Bitmap.createScaledBitmap(bm, w, h, true);
    }

    /**
     * Writes bm, scaled to w x h, as a JPEG of the given quality (0-100) to path, creating the
     * parent folders. A failure is logged and leaves no usable file.
     */
    public static void saveJPEGImage(String path, Bitmap bm, int w, int h, int quality) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Bitmap scaled = scaleBitmap(bm, w, h);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "save " + path + " failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
