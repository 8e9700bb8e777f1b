/*
 * A ViewPager that also works out the vertical swipe direction of the current gesture on a
 * background thread, while every touch event still goes through the normal ViewPager dispatch. For
 * each event, the action and raw Y are copied and posted to a Handler on a HandlerThread. The task
 * moves the direction flags between "none", "up" and "down", and changes direction only after the
 * finger goes back more than swipeThreshold pixels. ACTION_UP clears the state, and detaching from
 * the window clears it and stops the thread. The fields are volatile because the background task
 * writes them and resetSlideState also writes them on the calling thread.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import util.ClickThrottle;

public class VerticalViewPager extends ViewPager {

    private volatile boolean isSlideUp;
    private volatile boolean isSlideDown;
    private volatile float lastRawY = 0;
    private volatile float currentRawY = 0;
    private volatile float downRawY;
    /**
     * Distance in raw screen pixels that the finger must move before a direction is set or
     * reversed.
     */
    private final int swipeThreshold = 50;
    private HandlerThread handlerThread;
    private Handler handler;


    public VerticalViewPager(Context context) {
        super(context);
    }

    /**
     * Only this constructor creates the background thread; with the one-argument constructor
     * handler stays null and no direction is tracked.
     */
    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlerThread = new HandlerThread("ViewPager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void setCallback(SlideCallback callback) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // When the throttle check returns true for a move event, the event is dispatched but not
        // recorded for direction tracking.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && ClickThrottle.isTooFrequent(20L)) {
            return super.dispatchTouchEvent(ev);
        }

        // handler is null after detaching or after the one-argument constructor; events are then
        // dispatched without tracking.
        if (null != handler) {
            // The event may be recycled before the posted task runs
            final int action = ev.getAction();
            final float rawY = ev.getRawY();
            handler.post(new Runnable() {
                public void run() {
                    if (action == MotionEvent.ACTION_DOWN) {
                        downRawY = rawY;
                        lastRawY = downRawY;
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        currentRawY = rawY;
                        Log.e("dsadasda", "mCurrentRawY=" + currentRawY +
                                            "  mLastRawY=" + lastRawY +
                                            "  mCurrentRawY - mLastRawY=" + (currentRawY - lastRawY) +
                                            "  mDownRawY=" + downRawY +
                                            "  mIsSlideUp=" + isSlideUp +
                                            "  mIsSlideDown=" + isSlideDown
                        );

                        // While sliding up, lastRawY follows the highest point reached (lowest Y);
                        // example: lastRawY 400 and current 460 differ by 60 > 50, so the
                        // direction becomes down and lastRawY becomes 460.
                        if (isSlideUp) {
                            if (currentRawY < lastRawY) {
                                lastRawY = currentRawY;
                            } else if (currentRawY - lastRawY > swipeThreshold) {
                                isSlideUp = false;
                                isSlideDown = true;
                                lastRawY = currentRawY;
                            }
                        } else if (isSlideDown) {
                            if (currentRawY > lastRawY) {
                                lastRawY = currentRawY;
                            } else if (lastRawY - currentRawY > swipeThreshold) {
                                isSlideUp = true;
                                isSlideDown = false;
                                lastRawY = currentRawY;
                            }
                        } else {// 没有滑动过
                            // No direction yet, so the finger is compared with the ACTION_DOWN
                            // point; example: down at 800 and current 740 is a 60-pixel move up,
                            // so the direction becomes up.
                            if (downRawY - currentRawY > swipeThreshold) {
                                isSlideUp = true;
                                isSlideDown = false;
                                lastRawY = currentRawY;
                            } else if (currentRawY - downRawY > swipeThreshold) {
                                isSlideUp = false;
                                isSlideDown = true;
                                lastRawY = currentRawY;
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        resetSlideState();
                    }
                }
            });
        }

        return super.dispatchTouchEvent(ev);
    }

    public void resetSlideState() {
        // Pending posted tasks are dropped first, so events queued before the reset cannot set the
        // flags again afterwards.
        handler.removeCallbacksAndMessages(null);
        isSlideUp = false;
        isSlideDown = false;
        currentRawY = 0;
        lastRawY = 0;
        downRawY = 0;
    }

    public interface SlideCallback {

    }

    @Override
    public void setOffscreenPageLimit(int limit) {
        super.setOffscreenPageLimit(limit);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The thread is rebuilt only when it was created in the constructor and a detach has since
        // cleared handler.
        if (null != handlerThread && null == handler) {
            handlerThread = new HandlerThread("ViewPager");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != handler) {
            // resetSlideState uses handler, so it runs before handler is set to null; the null
            // then stops dispatchTouchEvent from posting to the stopped thread.
            resetSlideState();
            handler = null;
            handlerThread.quit();
        }
    }
}
