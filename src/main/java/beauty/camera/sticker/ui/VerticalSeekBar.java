/*
 * Shows a Lottie animation at the right edge of the view and turns vertical drags into the
 * animation's progress. init reads the screen height, sets the drag range to half of it and starts
 * loading the composition from a raw resource in the background. When loading finishes,
 * compositionListener attaches the composition, registers the view as the drawable's callback,
 * places the drawable and redraws. Touch events go to a GestureDetector whose onScroll adds each
 * vertical step to scrollOffset, clamps it, and turns it into progress. scrollOffset is shared by
 * onScroll and setProgress, so a drag always continues from the last value set by either one.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import beauty.camera.sticker.photoeditor.R;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieTask;

public class VerticalSeekBar extends View {

    private final Matrix matrix = new Matrix();;
    /**
     * The starting progress is applied in init both to the drag offset and to the animation, so
     * the view opens at the middle of the animation.
     */
    private float progress = 0.5f;
    /**
     * lastX and lastY hold the last point given to moveTo and start at 0, so the first call
     * translates the matrix by the full point.
     */
    private float lastX;
    private float lastY;
    private LottieDrawable lottieDrawable = new LottieDrawable();
    private LottieTask<LottieComposition> loadTask;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private final LottieListener<LottieComposition> compositionListener =
            new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition composition) {
                    lottieDrawable.setComposition(composition);
                    lottieDrawable.setCallback(VerticalSeekBar.this);
                    // Loading is asynchronous and may finish after onLayout has already run;
                    // moveTo only sets bounds once a composition exists, so this call gives the
                    // drawable its first bounds.
                    VerticalSeekBar.this.moveTo(getWidth() / 2, getHeight() / 2);
                    invalidate();
                }
            };

    private final LottieListener<Throwable> errorListener =
            new LottieListener<Throwable>() {
                @Override
                public void onResult(Throwable throwable) {
                    // A load failure is rethrown as an IllegalStateException that wraps the cause.
                    throw new IllegalStateException("Unable to parse composition", throwable);
                }
            };

    /**
     * GestureDetector手势监听
     */
    private GestureDetector gestureDetector;
    /**
     * Accumulated drag distance in pixels, kept between 0 and maxScrollOffset; progress is
     * scrollOffset / maxScrollOffset.
     */
    private float scrollOffset;
    private int maxScrollOffset;
    private int screenHeight;
    private int maxOffset;
    private int minOffset;
    private boolean scrollLocked;
    private int index;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!scrollLocked) {
                // GestureDetector reports distanceY as the previous Y minus the current Y, so
                // moving the finger up makes it positive and raises the offset.
                scrollOffset += distanceY;
                if (scrollOffset >= maxScrollOffset) {
                    scrollOffset = maxScrollOffset;
                } else if (scrollOffset <= 0) {
                    scrollOffset = 0f;
                }

                // Example: a 2000-pixel-high screen gives maxScrollOffset 1000, and an offset of
                // 250 gives progress 0.25.
                float progress = scrollOffset / maxScrollOffset;
                lottieDrawable.setProgress(progress);

                // index is progress mapped linearly onto minOffset..maxOffset; with 0 and 100 and
                // progress 0.25 it would be 25.
                index = minOffset +  (int)((maxOffset - minOffset) * progress);
                if ((index >= minOffset) && (index <= maxOffset)) {
                    // *只有在index范围内变化时，才重新绘制
                    invalidate();
                }

            }

            // This log runs on every scroll step, even while scrolling is locked.
            Log.e("exposeTime", "  distanceY=" + distanceY +
                                        "  mScreenHeight=" + screenHeight +
                                        "  index=" + index
                );


            // Returning true marks every scroll as handled.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }
    };

    private void init(Context context) {


        gestureDetector = new GestureDetector(context, gestureListener);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        // A drag across half the screen height moves the progress through its whole range from 0
        // to 1.
        maxScrollOffset = screenHeight / 2;
        // The offset starts at the same fraction as the animation, so the first drag begins from
        // the current position.
        scrollOffset = maxScrollOffset * progress;

        lottieDrawable.setMinAndMaxProgress(0.0f, 1.0f);
        lottieDrawable.setProgress(progress);

        // The listeners added next are called when the background load finishes or fails.
        loadTask = LottieCompositionFactory.fromRawRes(context, R.raw.exposure);
        loadTask.addListener(compositionListener).addFailureListener(errorListener);
    }

    public interface OnExposureProgressListener {
    }

    /**
     * The value is not clamped here; an out-of-range value sets scrollOffset outside
     * 0..maxScrollOffset until the next scroll clamps it.
     */
    public void setProgress(float progress) {
        // The drag offset follows the given value, so the next scroll continues from it.
        scrollOffset = maxScrollOffset * progress;
        lottieDrawable.setProgress(progress);
        invalidate();
    }

    // Places the animation at the right edge, vertically centred on the given point.
    private void moveTo(float x, float y) {
        // Only the change since the last call is added, so the matrix builds up the total
        // translation to the newest point.
        float mTansX = x - lastX;
        float mTansY = y - lastY;
        matrix.postTranslate(mTansX, mTansY);
        lastX = x;
        lastY = y;
        if (lottieDrawable.getComposition() != null) {
            int width = lottieDrawable.getIntrinsicWidth();
            int height = lottieDrawable.getIntrinsicHeight();
            // Example: y = 500 and an intrinsic height of 200 give top 400 and bounds from 400 to
            // 600; the left edge is the view width minus the drawable width.
            int top = (int)(lastY - height / 2);
            lottieDrawable.setBounds(getWidth() - width, top, getWidth(), top + height);
        }
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // The animation drawable registered this view as its callback, so its requests redraw
        // the view; others go to the default handling.
        if (who == lottieDrawable) {
            invalidate();
        } else {
            super.invalidateDrawable(who);
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (lottieDrawable.getComposition() != null) {
            // The canvas is moved to the bounds' top-left corner for this drawing and then
            // restored, so later drawing on the canvas is not shifted.
            int dsSize = canvas.save();
            Rect rect = lottieDrawable.getBounds();
            canvas.translate(rect.left, rect.top);
            lottieDrawable.draw(canvas);
            canvas.restoreToCount(dsSize);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The drawable is placed again on every layout, so it stays vertically centred when the
        // view size changes.
        final int width = getWidth();
        final int height = getHeight();
        moveTo(width / 2, height / 2);
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnExposureProgressListener(OnExposureProgressListener listener) {

    }

    /**
     * Returning true for every event keeps the move events after ACTION_DOWN coming to this view;
     * lifting the finger triggers a final redraw.
     */
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            invalidate();
        }
        return true;
    }

}
