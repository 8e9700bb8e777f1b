package imageutil;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Sizes and saving for the AI cutout. */
public class ImageUtils {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Writes the bitmap as a PNG (keeping its transparency) under the app's files, named by name
     * or by the time when name is empty; returns its path, or null when it can't be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        File dir = new File(context.getFilesDir(), "cutout");
        dir.mkdirs();
        String fileName = name == null || name.isEmpty() ? String.valueOf(System.currentTimeMillis()) : name;
        File file = new File(dir, fileName.endsWith(".png") ? fileName : fileName + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
