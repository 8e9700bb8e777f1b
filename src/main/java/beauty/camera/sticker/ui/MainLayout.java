/*
 * ConstraintLayout with the same runtime-toggleable interception as MainInterceptConstraintLayout,
 * off by default, keeping the inherited onTouchEvent.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class MainLayout extends ConstraintLayout {

    private boolean intercept = false;

    public MainLayout(Context context) {
        this(context, null);
    }

    public MainLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When true, the gesture goes to this layout instead of its children.
        return intercept;
    }

    public void setIsIntercept(boolean isIntercept) {
        this.intercept = isIntercept;
    }
}
