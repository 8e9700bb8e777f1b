package handle;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * The four edge handles of a placed shape (mid-points of its edges, as touch areas) and the two
 * guide lines drawn through its centre while a handle is dragged.
 */
public class CropHandles {
    public final RectF leftHandle = new RectF();
    public final RectF topHandle = new RectF();
    public final RectF rightHandle = new RectF();
    public final RectF bottomHandle = new RectF();
    public final float handleRadius;
    public final PointF firstGuideStart = new PointF();
    public final PointF firstGuideEnd = new PointF();
    public final PointF secondGuideStart = new PointF();
    public final PointF secondGuideEnd = new PointF();

    public CropHandles(Resources resources) {
        handleRadius = 8 * resources.getDisplayMetrics().density;
    }

    /** Corners in the order top-left, top-right, bottom-left, bottom-right (x, y pairs). */
    public void updateCorners(float[] corners) {
        float touch = handleRadius * 3;
        place(leftHandle, (corners[0] + corners[4]) / 2, (corners[1] + corners[5]) / 2, touch);
        place(topHandle, (corners[0] + corners[2]) / 2, (corners[1] + corners[3]) / 2, touch);
        place(rightHandle, (corners[2] + corners[6]) / 2, (corners[3] + corners[7]) / 2, touch);
        place(bottomHandle, (corners[4] + corners[6]) / 2, (corners[5] + corners[7]) / 2, touch);
    }

    /** The same corners drawn halfway toward the centre: the guides run between their edge mid-points. */
    public void updateScaledCorners(float[] corners) {
        firstGuideStart.set((corners[0] + corners[4]) / 2, (corners[1] + corners[5]) / 2);
        firstGuideEnd.set((corners[2] + corners[6]) / 2, (corners[3] + corners[7]) / 2);
        secondGuideStart.set((corners[0] + corners[2]) / 2, (corners[1] + corners[3]) / 2);
        secondGuideEnd.set((corners[4] + corners[6]) / 2, (corners[5] + corners[7]) / 2);
    }

    private static void place(RectF rect, float x, float y, float radius) {
        rect.set(x - radius, y - radius, x + radius, y + radius);
    }
}
