package buffer;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** The bitmaps made for one image, held weakly. */
public class BitmapBucket {
    public final ArrayList<WeakReference<Bitmap>> bitmaps = new ArrayList<>();
}
