package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.fenvaro.lib.photos.editor.widget.EditorGestureImageView;

/**
 * The gesture detector's listener of the editor's image views, built as (owner, case): case 2 is
 * EditorGestureImageView's (a long press marks the view long-pressed); case 3 ZoomImageView's.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final Object owner;
    private final int kind;

    public GestureListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (kind == 2) {
            ((EditorGestureImageView) owner).longPressed = true;
        }
    }
}
