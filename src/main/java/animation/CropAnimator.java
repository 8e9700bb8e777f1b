package animation;

import android.graphics.RectF;

/** Animates the editor from one crop rectangle to another. */
public interface CropAnimator {
    void animate(RectF from, RectF to, boolean apply);
}
