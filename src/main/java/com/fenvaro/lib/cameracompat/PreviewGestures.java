/*
 * Catches touches on an overlay view and turns them into camera UI gestures. While enabled, each
 * event goes to exactly one detector: one-pointer events to the GestureDetector and multi-pointer
 * events to the ScaleGestureDetector (only if scaling is supported). The event then goes to the
 * optional touch listener. A single tap is passed to every registered SingleTapListener with integer
 * coordinates, and a scroll triggers UiCallback.onHorizontalScroll when horizontal swipes are on
 * and zoom-only mode is off.
 */
package com.fenvaro.lib.cameracompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PreviewGestures extends View implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * A HashSet, so a listener added twice is called once, and listeners are called in no set
     * order.
     */
    private Set<SingleTapListener> tapListeners;
    // available surface width, height
    private int viewWidth, viewHeight;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private boolean enabled;
    private boolean zoomEnabled;
    private int minSwipeDistance;
    private CooCamera.UiCallback uiCallback;
    private boolean horizontalSwipe;
    private boolean downHandled = false;
    private boolean zoomOnly;
    private boolean supportScale = true;
    /**
     * Starts at 0 in initGestures; the value 2 makes onScroll ignore scrolls.
     */
    private int gestureMode;

    public interface SingleTapListener {
        void onSingleTapUp(int x, int y);
    }

    public interface SwipeListener {
    }

    public interface VerticalScrollListener {
    }

    public interface ScaleListener {
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            downHandled = false;
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1,
                               MotionEvent e2, float velocityX,
                               float velocityY) {
            return super.onFling(e1, e2,
                    velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector can pass a null first event when it never saw the matching down, so
            // such scrolls are dropped.
            if (e1 == null) return false;

            // Swipes are ignored in zoom-only mode or while the gesture mode is 2.
            if (zoomOnly || gestureMode == 2) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();

            // The callback fires on every scroll step, not once per gesture, and no distance check
            // is applied.
            if (horizontalSwipe) {
                if (uiCallback != null) uiCallback.onHorizontalScroll();
            }

            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Iterator iterator;
            // Returns false when nobody listens; otherwise every listener is called and true is
            // returned.
            if (tapListeners.size() > 0) {
                iterator = tapListeners.iterator();
            } else {
                return false;
            }
            do {
                if (!iterator.hasNext()) {
                    return true;
                }
                ((SingleTapListener) iterator.next()).onSingleTapUp(
                        (int) e.getX(),
                        (int) e.getY());
            } while (true);
        }
    };

    public PreviewGestures(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestures(context);
    }

    public PreviewGestures(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures(context);
    }

    private void initGestures(Context context) {
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(gestureListener);
        tapListeners = new HashSet<SingleTapListener>();
        enabled = true;
        zoomEnabled = true;
        zoomOnly = false;
        gestureMode = 0;
        horizontalSwipe = true;
        // Read here but not used by any of the gesture handling in this class.
        minSwipeDistance = context.getResources().getDimensionPixelSize(CameraDimens.minSwipeDistance);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false lets views beneath receive the touch while gestures are off.
        if (!enabled)
            return false;
        // Multi-pointer events never reach the GestureDetector, so it sees no taps or scrolls
        // during a pinch; with scaling off they reach no detector at all.
        if (ev.getPointerCount() <= 1) {
            gestureDetector.onTouchEvent(ev);
        } else {
            if (supportScale) {
                scaleDetector.onTouchEvent(ev);
            }
        }
        if (touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        // The event is always reported as consumed while enabled, whatever the detectors did.
        return true;
    }

    private OnTouchListener touchListener;

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning false tells ScaleGestureDetector the step was not used, so it keeps measuring
        // the scale from the last accepted span.
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true is needed for the detector to keep sending onScale for this pinch.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the local flag changes, so View's own enabled state and isEnabled from View stay as
        // they were; isEnabled is overridden to read this flag.
        this.enabled = enabled;
    }

    public void setIsHorizontalSwipe(boolean horizontalSwipe) {
        this.horizontalSwipe = horizontalSwipe;
    }

    public void setIsSupportScale(boolean supportScale) {
        this.supportScale = supportScale;
    }

    public void setOnScaleListener(PreviewGestures.ScaleListener listener) {
    }

    public void setOnVerticalScrollListener(PreviewGestures.VerticalScrollListener listener) {
    }

    public void setSwipeListener(PreviewGestures.SwipeListener listener) {
    }

    public void setTouchListener(OnTouchListener listener) {
        this.touchListener = listener;
    }

    public void setUICallback(CooCamera.UiCallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public void setZoomOnly(boolean zoomOnly) {
        this.zoomOnly = zoomOnly;
    }
}
