package element;

import android.graphics.Canvas;
import android.graphics.RectF;

/** A movable element of a layer; state 8 is editable, 16 locked. */
public abstract class BaseElement {
    private int state = 8;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public abstract void draw(Canvas canvas, RectF bounds);
}
