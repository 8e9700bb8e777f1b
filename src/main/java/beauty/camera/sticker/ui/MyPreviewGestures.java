/*
 * Turns raw touches on a camera preview into tap and swipe decisions, acting as a transparent
 * overlay view that consumes every event while enabled. dispatchTouchEvent hands each event to a
 * GestureDetector built in initView over the inner gestureListener, and then passes it to an
 * optional raw touch listener. Taps are sent to every registered SingleTapListener. Scrolls are
 * checked against the display orientation reported by the UiCallback. The flags zoomOnly and
 * gestureMode are shared state that can stop scroll handling.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.fenvaro.lib.cameracompat.CooCamera;
import com.fenvaro.lib.cameracompat.PreviewGestures;

import java.util.HashSet;
import java.util.Set;

public class MyPreviewGestures extends View implements ScaleGestureDetector.OnScaleGestureListener {

    private boolean enabled;
    private boolean zoomEnabled;
    private boolean zoomOnly;
    /**
     * A value of 2 makes onScroll return false; initView starts it at 0.
     */
    private int gestureMode;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    /**
     * Held in a HashSet, so adding the same listener twice registers it once, and the order in
     * which listeners are notified is not defined.
     */
    private Set<PreviewGestures.SingleTapListener> tapListeners;
    /**
     * Optional source of the display orientation; while it is null, onScroll uses an angle of 0.
     */
    private CooCamera.UiCallback uiCallback;

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    public interface ScrollListener {
    }

    private ScrollListener getScrollListener() {
        return null;
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The tap is reported as handled only when at least one listener exists. Coordinates
            // are cut to whole pixels, so x = 120.7 arrives as 120.
            if (tapListeners.size() > 0) {
                for (PreviewGestures.SingleTapListener listener : tapListeners) {
                    listener.onSingleTapUp((int) e.getX(), (int) e.getY());
                }
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null) return false; // e1 是null也有可能会出现
            if (zoomOnly || gestureMode == 2) return false;

            // Deltas are start minus current, so a finger moving right or down gives a negative
            // value. Example: a start x of 100 and a current x of 250 give deltaX = -150.
            int deltaX = (int) (e1.getX() - e2.getX());
            int deltaY = (int) (e1.getY() - e2.getY());
            int angle = uiCallback != null ? uiCallback.getDisplayOrientation() : 0;
            // With angle 0 and deltaX = -150, deltaY = 40, the default branch holds because 150 >
            // 2 * 40, so the scroll is consumed.
            if (isSwipeAngle(angle, deltaX, deltaY)) return true;
            ScrollListener scrollListener = getScrollListener();
            return false;
        }

        // True when the drag runs mainly along the axis and direction that match the orientation.
        private boolean isSwipeAngle(int angle, int deltaX, int deltaY) {
            // Each branch requires the main axis to move more than twice as far as the other axis,
            // which rejects diagonal drags. Angles other than 90, 180 and 270 fall to the default
            // branch.
            switch (angle) {
                case 90:
                    return deltaY > 0 && Math.abs(deltaY) > Math.abs(deltaX) * 2;
                case 180:
                    return deltaX > 0 && Math.abs(deltaX) > Math.abs(deltaY) * 2;
                case 270:
                    return deltaY < 0 && Math.abs(deltaY) > Math.abs(deltaX) * 2;
                default:
                    return deltaX < 0 && Math.abs(deltaX) > Math.abs(deltaY) * 2;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };



    public MyPreviewGestures(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyPreviewGestures(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Both constructors call this, so the detectors and the listener set exist before any touch
     * can arrive.
     */
    private void initView(Context context) {
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(gestureListener);
        tapListeners = new HashSet<>();
        enabled = true;
        zoomEnabled = true;
        zoomOnly = false;
        gestureMode = 0;
    }

    public void setOnScrollListener(ScrollListener listener) {
    }

    public void setUICallback(CooCamera.UiCallback callback) {
        uiCallback = callback;
    }

    public void setZoomOnly(boolean on) {
        zoomOnly = on;
    }

    private View.OnTouchListener touchListener;

    public void setTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When disabled, returning false lets the event go to views underneath. When enabled, the
        // true returned below means this view consumes every event, including events no gesture
        // used.
        if (!isEnabled()) return false;
        // The gesture detector sees the event before the raw listener, so tap callbacks fire
        // before that listener runs for the same event.
        gestureDetector.onTouchEvent(event);
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }
        return true;
    }

    public void addTapListener(PreviewGestures.SingleTapListener listener) {
        tapListeners.add(listener);
    }

    @Override
    public void setEnabled(boolean value) {
        // Only this class's flag changes; super is not called, so the View's own enabled state is
        // left as it was.
        enabled = value;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setZoomEnabled(boolean value) {
        zoomEnabled = value;
    }
}
