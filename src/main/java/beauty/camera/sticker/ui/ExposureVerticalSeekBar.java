/*
 * Vertical drag control that draws a thumb bitmap on a white line and reports an integer position
 * inside a range the caller sets. Each layout pass decodes the thumb bitmap on a new thread. The
 * result is handled on the main thread, which centres the thumb and sizes the track; until then
 * the bitmap is null and nothing is drawn. Touches go to a GestureDetector whose onScroll moves
 * the thumb, adds up the drag distance, maps it to a position and calls the listener. Both range
 * ends start at 0, so setPositionRange decides what the reported values mean.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.content.ContextCompat;

import beauty.camera.sticker.photoeditor.R;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;

public class ExposureVerticalSeekBar extends View {


    private Bitmap thumbBitmap;
    private Paint paint;
    private float strokeWidth;
    private final RectF thumbBounds = new RectF();
    private final RectF thumbInitialBounds = new RectF();
    private int centerX;
    private int centerY;
    /**
     * Running sum of vertical scroll distance, clamped to [0, actualTrackHeight]; half of
     * actualTrackHeight is the centre of the range.
     */
    private float accumulatedOffsetY;
    /**
     * Set to twice trackLength, so a finger has to travel twice the thumb's travel to cover the
     * whole range.
     */
    private int actualTrackHeight;
    private int maxPosition;
    private int minPosition;
    private Context context;
    /**
     * View height minus the thumb bitmap's width, as set in onSuccess.
     */
    private int trackLength;
    private GestureDetector gestureDetector;
    /**
     * Of these gesture callbacks, only onScroll adds behaviour; the rest defer to the superclass.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY 是移动的距离，需要按轨道比例换算成滑块的偏移
            // 正就是向上滑动，负就是向下滑动
            float offsetY = -distanceY / actualTrackHeight * trackLength;
            thumbBounds.offset(0, offsetY);
            Log.e("LaunchTime", "-distanceY=" + (-distanceY) + "" + " offset=" + offsetY +
                    "  EvThumbBounds.top=" + thumbBounds.top +
                    "  mEvThumbBounds.bottom=" + thumbBounds.bottom
            );
            // 控制滑动边界，不允许滑出边界
            if (thumbBounds.top <= 0) {
                // The thumb is pinned to the top edge while keeping its bitmap height.
                thumbBounds.top = 0;
                thumbBounds.bottom = thumbBitmap.getHeight();
            }
            if (thumbBounds.bottom >= getHeight()) {
                // The same pinning at the bottom edge stops the thumb from leaving the view.
                thumbBounds.top = getHeight() - thumbBitmap.getHeight();
                thumbBounds.bottom = getHeight();
            }
            // Upward drags raise the sum, and the clamp keeps it from running past either end, so
            // reversing direction at an end responds at once.
            accumulatedOffsetY += distanceY;
            if (accumulatedOffsetY >= actualTrackHeight) {
                accumulatedOffsetY = actualTrackHeight;
            } else if (accumulatedOffsetY <= 0) {
                accumulatedOffsetY = 0;
            }
            float percentageY = accumulatedOffsetY / actualTrackHeight;
            // 根据滑动的百分比，计算出当前的位置

            Log.e("LaunchTime", "mAccumulateOffsetY=" + accumulatedOffsetY +
                    "  mActualTrackHeight=" + actualTrackHeight + "  " +
                    "percentageY=" + percentageY
            );
            // The cast truncates toward zero; with range -4..4, actualTrackHeight 400 and a sum of
            // 300, the percentage is 0.75 and the position is -4 + 6 = 2.
            int position = minPosition + (int) ((maxPosition - minPosition) * percentageY);
            if (position < minPosition || position > maxPosition) {
                // 超出范围，不通知
            } else {
                // The listener is optional, so scrolling still moves the thumb when none is set.
                if (exposureListener != null) {
                    exposureListener.onProgressChanged(position);
                }
            }
            // A redraw is requested so the thumb and the line segments follow the new bounds.
            invalidate();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };
    private OnExposureProgressListener exposureListener;

    public ExposureVerticalSeekBar(Context context) {
        this(context, null);
    }

    public ExposureVerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExposureVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        gestureDetector = new GestureDetector(context, gestureListener);
        // 画笔
        strokeWidth = context.getResources().getDimension(R.dimen
                .ui_camera_focus_stroke);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 绘制滑块
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制滑块图标
        if (thumbBitmap != null) {
            canvas.drawBitmap(thumbBitmap, thumbBounds.left, thumbBounds.top, null);
            // The line above the thumb is drawn only when the thumb is not at the top; the check
            // below skips the lower line when the thumb touches the bottom.
            if (thumbBounds.top != 0) {
                canvas.drawLine(centerX, 0, centerX, thumbBounds.top, paint);
            }
            if (getHeight() != (int) thumbBounds.bottom) {
                canvas.drawLine(centerX, thumbBounds.bottom, centerX, getHeight(), paint);
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // This runs on every layout pass, so each pass decodes the bitmap again and, once the
        // decode completes, moves the thumb back to the centre and resets the accumulated offset.
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        centerX = width / 2;
        centerY = height / 2;
        Log.e("LaunchTime", "width=" + width + "  " +
                "height=" + height
        );
        // 在后台线程解码滑块图片，完成后在主线程更新位置
        Futures.addCallback(CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<Bitmap>() {
            @Override
            public Object attachCompleter(final CallbackToFutureAdapter.Completer<Bitmap> completer) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap tmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.exposure_thumb);
                        // Completing the future hands the bitmap to the callback below, which runs
                        // on the main executor, so the fields are written only on the UI thread.
                        completer.set(tmp);
                    }
                }).start();
                return null;
            }
        }), new FutureCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                thumbBitmap = bitmap;
                float bitmapWidth = thumbBitmap.getWidth();
                float bitmapHeight = thumbBitmap.getHeight();
                float left1 = centerX - bitmapWidth / 2;
                float top1 = centerY - bitmapHeight / 2;
                thumbInitialBounds.set(left1, top1, bitmapWidth + left1,
                        bitmapHeight + top1);
                thumbBounds.set(thumbInitialBounds);
                // accumulatedOffsetY starts at half of actualTrackHeight, which maps to the middle
                // of the position range.
                trackLength = (getHeight() - thumbBitmap.getWidth());
                actualTrackHeight = trackLength * 2;
                accumulatedOffsetY = actualTrackHeight / 2;
                invalidate();
            }

            @Override
            public void onFailure(Throwable t) {
            }
        }, ContextCompat.getMainExecutor(context));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes through the detector; returning true for every event, ACTION_DOWN
        // included, keeps the following move events of the gesture coming to this view.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            invalidate();
        }
        return true;
    }

    /**
     * 重置滑块到中间位置
     */
    public void resetThumb() {
        // Returns the thumb and the offset to the centre without calling the listener.
        accumulatedOffsetY = actualTrackHeight / 2;
        thumbBounds.set(thumbInitialBounds);
        invalidate();
    }


    /**
     * The maximum comes first in the parameter list.
     */
    public void setPositionRange(int maxPosition, int minPosition) {
        this.maxPosition = maxPosition;
        this.minPosition = minPosition;
    }

    public void setOnExposureProgressListener(OnExposureProgressListener listener) {
        this.exposureListener = listener;
    }

    public interface OnExposureProgressListener {
        void onProgressChanged(int progress);
    }
}
