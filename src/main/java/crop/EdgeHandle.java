package crop;

import android.graphics.RectF;
import android.util.SparseArray;

/**
 * A round handle on a corner of the crop frame; index 0 to 3 is the left-top, right-top, left-bottom and
 * right-bottom corner. A touch within hitRect grabs it.
 */
public class EdgeHandle {
    public final int index;
    public final float radius;
    public float centerX;
    public float centerY;
    public final RectF hitRect = new RectF();

    public EdgeHandle(int index, float radius) {
        this.index = index;
        this.radius = radius;
    }

    /** Places the four corner handles on rect. */
    public static void updatePositions(SparseArray handles, RectF rect) {
        if (handles == null) {
            return;
        }
        for (int i = 0; i < handles.size(); i++) {
            EdgeHandle handle = (EdgeHandle) handles.get(handles.keyAt(i));
            handle.centerX = handle.index % 2 == 0 ? rect.left : rect.right;
            handle.centerY = handle.index < 2 ? rect.top : rect.bottom;
            float reach = handle.radius * 3;
            handle.hitRect.set(handle.centerX - reach, handle.centerY - reach, handle.centerX + reach, handle.centerY + reach);
        }
    }
}
