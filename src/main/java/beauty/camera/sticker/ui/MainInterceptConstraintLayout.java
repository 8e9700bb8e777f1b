/*
 * ConstraintLayout whose interception of child touches can be toggled at runtime. It is off by
 * default, so children receive events until setIsIntercept(true) makes the layout claim them.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class MainInterceptConstraintLayout extends ConstraintLayout {

    private boolean intercept = false;

    public MainInterceptConstraintLayout(Context context) {
        this(context, null);
    }

    public MainInterceptConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainInterceptConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on a down event routes the whole gesture to this layout's onTouchEvent;
        // returning true mid-gesture sends ACTION_CANCEL to the child.
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Intercepted events get the stock ConstraintLayout handling.
        return super.onTouchEvent(event);
    }

    public void setIsIntercept(boolean isIntercept) {
        this.intercept = isIntercept;
    }
}
