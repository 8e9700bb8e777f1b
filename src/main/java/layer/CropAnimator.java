package layer;

import android.graphics.RectF;

/** What the editor engine tells the view that shows it (EditorView): redraw, new crop rectangles, a new ratio. */
public interface CropAnimator {
    void refresh();

    void setCropRects(RectF source, RectF crop, boolean useCropRect);

    void setRatio(int index, Ratio ratio);
}
