/*
 * Draws a rotating angle dial and turns one-finger drags into an angle limited to -45..45 degrees.
 * The dial is a circle of dots every 2 degrees, with larger dots and labels every 10 degrees
 * running from 0 to 170 and from -180 to -10. The dots and labels are drawn through
 * rotationMatrix, while a triangular pointer stays fixed below the dial. Each drag step adds the
 * angle swept around the centre, rotates the dial and reports the angle to the listener.
 */
package com.fenvaro.photos.imageprocs.crop;

import angle.OnAngleChangedListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropAnglePicker extends View {
    public Paint paint;
    public int lastTouchX;
    public int lastTouchY;
    public float centerX;
    public float centerY;
    public float radius;
    public float angle = 0;
    public final Matrix rotationMatrix = new Matrix();
    public OnAngleChangedListener listener;
    public final Path pointerPath = new Path();

    public CropAnglePicker(Context context) {
        super(context);
        initPaint(context);
    }

    public CropAnglePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public CropAnglePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public final void initPaint(Context context) {
        context.getResources();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(30);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(.2f);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(rotationMatrix);
        for (int i = 0; i < 360; i += 10) {
            canvas.save();
            canvas.rotate(-i, centerX, centerY);
            if (i < 180) {
                // Labels sit 10 px above the circle's lowest point (height - 86), so once rotated
                // by -i they sit just inside the ring of dots.
                canvas.drawText(String.valueOf(i), centerX, getHeight() - 96, paint);
            } else {
                canvas.drawText(String.valueOf(i - 360), centerX, getHeight() - 96, paint);
            }
            canvas.restore();
        }
        for (int i = 0; i < 360; i += 2) {
            // With sine for x and cosine for y, i = 0 lands on the bottom point (centerX, centerY
            // + radius), right above the pointer.
            float x = centerX + radius * (float) Math.sin(Math.toRadians(i));
            float y = centerY + radius * (float) Math.cos(Math.toRadians(i));
            if (i % 10 == 0) {
                canvas.drawCircle(x, y, 5, paint);
            } else {
                canvas.drawCircle(x, y, 1, paint);
            }
        }
        canvas.restore();
        canvas.drawPath(pointerPath, paint);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = right - left;
        int height = bottom - top;
        if (height > width) {
            throw new IllegalStateException("It's part of a circle, so it's wider than taller.");
        }
        // For a 1000x300 view, the centre is (500, -286) and the radius is 500, so the circle's
        // bottom is at y = 214 and only its lower arc is visible.
        centerX = width / 2;
        centerY = height - (width / 2) - 86;
        radius = width / 2;

        pointerPath.reset();
        // The pointer's tip is 20 px below the circle's bottom and its base, 30 px wide, sits 15
        // px lower still; it is rebuilt on every layout.
        pointerPath.moveTo(width / 2, height - 66);
        pointerPath.lineTo(width / 2 - 15, height - 51);
        pointerPath.lineTo(width / 2 + 15, height - 51);
        pointerPath.close();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    // angle between the lines from the centre to the previous and the current touch point
                    float lastSlope = (lastTouchY - centerY) / (lastTouchX - centerX);
                    float slope = (y - centerY) / (x - centerX);
                    // The tangent-difference formula atan((m2 - m1) / (1 + m1 m2)) gives the
                    // signed angle between the two lines. For slopes 1 then 1.2, atan(0.2 / 2.2)
                    // comes to about 5.19 degrees.
                    double product = lastSlope * slope;
                    float newAngle = product == 0.0 ? 90.0F : (float) Math.toDegrees(Math.atan((slope - lastSlope) / (product + 1.0)));
                    // NaN results, such as a touch exactly on the centre giving 0/0, leave the
                    // angle unchanged; the modulo keeps the sum under 360 before the clamp.
                    angle = Float.isNaN(newAngle) ? angle : (angle + newAngle) % 360f;
                    if (angle >= 45) {
                        angle = 45;
                    } else if (angle <= -45) {
                        angle = -45;
                    }
                    // The rotation pivots on the dial's centre, so the labels and dots turn around
                    // it while the pointer stays put.
                    rotationMatrix.setRotate(angle, centerX, centerY);
                    postInvalidate();
                    if (listener != null) {
                        listener.onAngleChanged(angle);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                postInvalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // On a second finger lifting, pointer 1's position becomes the last touch point.
                x = (int) event.getX(1);
                y = (int) event.getY(1);
                break;
        }
        // Stored for every event, including down, so the first move measures from where the finger
        // went down.
        lastTouchX = x;
        lastTouchY = y;
        // Consuming every event keeps the whole gesture coming to this view.
        return true;
    }

    public void setOnAngleChangedListener(OnAngleChangedListener listener) {
        this.listener = listener;
    }
}
