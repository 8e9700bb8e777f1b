/*
 * Records the finger's position on down and on each move. On a one-finger move while no pinch is
 * active, it adds the step since the last event to the holder's transform and asks for a redraw.
 * The last position is updated on every move, even on skipped ones, so a pan that follows a pinch
 * starts from where the finger is instead of jumping.
 */
package animation;

import android.view.MotionEvent;

/** Pans the editor's picture with one finger: each move shifts the engine's transform by the finger's step. */
public class TouchHandler {
    private final CropAnimationHolder editor;
    private float lastX;
    private float lastY;

    public TouchHandler(CropAnimationHolder editor) {
        this.editor = editor;
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !editor.scaleActive) {
                    editor.transform.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    editor.invalidateLayers();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // If the lifted pointer is index 0, the finger still down is read at index 1,
                // otherwise at index 0. The next move then measures its step from a finger that is
                // still touching, not from the one that left.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            }
            default:
                break;
        }
    }
}
