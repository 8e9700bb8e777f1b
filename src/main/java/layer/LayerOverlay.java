package layer;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

/** One layer of the editor's canvas, drawn inside the bounds the editor lays it out in. */
public abstract class LayerOverlay {
    protected final RectF bounds = new RectF();

    public void setBounds(float left, float top, float right, float bottom) {
        bounds.set(left, top, right, bottom);
    }

    public abstract void draw(Canvas canvas);

    public boolean onTouch(MotionEvent event) {
        return false;
    }
}
