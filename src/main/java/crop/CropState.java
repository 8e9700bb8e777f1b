package crop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.Locale;

/**
 * The crop frame of CropControllerView: the image bounds it stays in, the frame (cropRect), its ratio,
 * the side and corner handles, the touch in progress, and the label of the frame's size in pixels of the
 * saved image (imageSize on the image's longer side).
 */
public class CropState {
    public static final RectF DEFAULT_RECT = new RectF(0f, 0f, 0f, 0f);

    public final Resources resources;
    public final Paint paint = new Paint();
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds;
    public final RectF cropRect = new RectF();
    public final RectF viewBounds = new RectF();
    public final SparseArray cornerHandles = new SparseArray();
    public final SparseArray edgeHandles = new SparseArray();
    public CropRatio ratio = CropRatio.Free;
    public CropRatio lastRatio = CropRatio.Free;
    public float aspectRatio = 1f;
    public float minSize;
    public final float touchSlop;
    public int activeHandle;
    public int touchState;
    public float downX;
    public float downY;
    public float lastX;
    public float lastY;
    public float lastDistance;
    public boolean initialized;
    public boolean drawCover = true;
    public int imageSize;
    public String text;

    public CropState(Context context, RectF bounds) {
        resources = context.getResources();
        this.bounds = bounds;
        float density = resources.getDisplayMetrics().density;
        minSize = 90f * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14f * density);
        for (int i = 0; i < 4; i++) {
            cornerHandles.put(i, new CornerHandle(i));
            edgeHandles.put(i, new EdgeHandle(i, 6f * density));
        }
    }

    /** New image bounds: the frame takes them whole. */
    public void setBounds(RectF rect) {
        bounds.set(rect);
        cropRect.set(rect);
        CornerHandle.updatePositions(cornerHandles, cropRect);
        EdgeHandle.updatePositions(edgeHandles, cropRect);
        refresh();
    }

    /** Updates the size label from the frame. */
    public void refresh() {
        float side = Math.max(bounds.width(), bounds.height());
        if (imageSize <= 0 || side <= 0) {
            text = null;
            return;
        }
        float scale = imageSize / side;
        text = String.format(Locale.US, "%d x %d", Math.round(cropRect.width() * scale), Math.round(cropRect.height() * scale));
    }

    /** The distance between the first two pointers. */
    public static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Moves rect back inside bounds, shrinking it to them where it is larger. */
    public static void clamp(RectF bounds, RectF rect) {
        if (rect.width() > bounds.width()) {
            rect.left = bounds.left;
            rect.right = bounds.right;
        } else if (rect.left < bounds.left) {
            rect.offset(bounds.left - rect.left, 0);
        } else if (rect.right > bounds.right) {
            rect.offset(bounds.right - rect.right, 0);
        }
        if (rect.height() > bounds.height()) {
            rect.top = bounds.top;
            rect.bottom = bounds.bottom;
        } else if (rect.top < bounds.top) {
            rect.offset(0, bounds.top - rect.top);
        } else if (rect.bottom > bounds.bottom) {
            rect.offset(0, bounds.bottom - rect.bottom);
        }
    }
}
