package core;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import edit.EditResult;

/**
 * One layer of the editor's picture: its size, how it draws itself, its state (0 unselected, 4 in white
 * balance, 8 selected) and the touches it takes. A layer takes no touch unless it says so.
 */
public abstract class EditorLayer {
    private int state;

    public abstract float getLayerWidth();

    public abstract float getLayerHeight();

    public abstract void draw(Canvas canvas);

    /** False for layers that must be prepared for a thumbnail first (ClippedLayer). */
    public boolean isDrawnDirectly() {
        return true;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** True when the touch going down is on this layer. */
    public boolean onDown(MotionEvent event) {
        return false;
    }

    public void onUp(MotionEvent event) {
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onWhiteBalanceTouch(MotionEvent event) {
        return false;
    }

    public boolean isLocked() {
        return false;
    }

    /** Fits the layer to the editor's new size (through matrix, if any); true when it has an edit to apply. */
    public boolean applyBounds(float width, float height, Matrix matrix, boolean useCropRect) {
        return false;
    }

    public EditResult getEditResult() {
        return null;
    }
}
