package util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmap files. */
public final class ImageUtil {
    private ImageUtil() {
    }

    /** Writes the bitmap as dir/name.jpg (making dir) and returns its path, or null on failure. */
    public static String saveBitmap(String dir, String name, Bitmap bitmap) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("ImageUtil", "saveBitmap", e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
