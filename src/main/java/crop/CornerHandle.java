/*
 * Holds one bar for one side of the crop frame, chosen by index, and places a set of such bars
 * onto a given rectangle.
 */
package crop;

import android.graphics.RectF;
import android.util.SparseArray;

/** A bar at the middle of one side of the crop frame; index 0 to 3 is the left, top, right and bottom side. */
public class CornerHandle {
    /**
     * LENGTH runs along the side and THICKNESS across it, both in the rectangle's units, with the
     * bar centred on the edge.
     */
    public static final float LENGTH = 40f;
    public static final float THICKNESS = 8f;

    public final int index;
    public final RectF bounds = new RectF();

    public CornerHandle(int index) {
        this.index = index;
    }

    /** Places the four side bars on rect. */
    public static void updatePositions(SparseArray handles, RectF rect) {
        if (handles == null) {
            return;
        }
        for (int i = 0; i < handles.size(); i++) {
            // Each value in the array is cast to CornerHandle, whatever its key.
            CornerHandle handle = (CornerHandle) handles.get(handles.keyAt(i));
            float cx = rect.centerX();
            float cy = rect.centerY();
            switch (handle.index) {
                case 0:
                    // For example, the rect (100, 50, 300, 250) has centre y 150, so the left bar
                    // becomes (96, 130, 104, 170).
                    handle.bounds.set(rect.left - THICKNESS / 2, cy - LENGTH / 2, rect.left + THICKNESS / 2, cy + LENGTH / 2);
                    break;
                case 1:
                    handle.bounds.set(cx - LENGTH / 2, rect.top - THICKNESS / 2, cx + LENGTH / 2, rect.top + THICKNESS / 2);
                    break;
                case 2:
                    handle.bounds.set(rect.right - THICKNESS / 2, cy - LENGTH / 2, rect.right + THICKNESS / 2, cy + LENGTH / 2);
                    break;
                // Index 3, and any index outside 0 to 2, puts the bar on the bottom side.
                default:
                    handle.bounds.set(cx - LENGTH / 2, rect.bottom - THICKNESS / 2, cx + LENGTH / 2, rect.bottom + THICKNESS / 2);
                    break;
            }
        }
    }
}
