/*
 * FrameLayout with toggleable touch interception that starts intercepting, so children get no
 * touches until setIsIntercept(false). Every interception check, touch and toggle is logged under
 * the "MainFrameLayout" tag.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MainInterceptFrameLayout extends FrameLayout {

    /**
     * The default is true, the opposite of the ConstraintLayout variants.
     */
    private boolean intercept = true;

    public MainInterceptFrameLayout(Context context) {
        this(context, null);
    }

    public MainInterceptFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainInterceptFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.d("MainFrameLayout", "onInterceptTouchEvent: " + intercept);
        // Consulted for each event while no child has requested disallowing interception.
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("MainFrameLayout", "onTouchEvent: ");
        // Intercepted events fall through to the default FrameLayout handling.
        return super.onTouchEvent(event);
    }

    public void setIsIntercept(boolean isIntercept) {
        Log.d("MainFrameLayout", "setIsIntercept: " + isIntercept);
        this.intercept = isIntercept;
    }
}
