/*
 * Adds a fixed gap before every item except the first: on the left in a horizontal list and on top
 * otherwise, so gaps fall only between items.
 */
package beauty.camera.sticker.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Spacing in pixels between a list's items, along its orientation (LinearLayoutManager's constants). */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int orientation;

    public SpacingItemDecoration(int spacing, int orientation) {
        this.spacing = spacing;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets no gap, and neither does NO_POSITION (-1) for a view being removed. For
        // example, three items with spacing 8 give 16 px of gaps in total.
        if (parent.getChildAdapterPosition(view) > 0) {
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                outRect.left = spacing;
            } else {
                outRect.top = spacing;
            }
        }
    }
}
