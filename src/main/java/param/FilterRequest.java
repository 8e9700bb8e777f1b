package param;

import android.graphics.Bitmap;

import task.TaskInput;

/** A filter to run on an element's source bitmap. */
public class FilterRequest implements TaskInput {
    private final Bitmap bitmap;
    private final String path;

    public FilterRequest(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getPath() {
        return path;
    }
}
