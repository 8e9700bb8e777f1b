/*
 * Draws a horizontal rainbow hue bar with a thumb and turns horizontal touches into a hue between
 * 0 and 360. Each onDraw lays out wheelBounds from the view size, builds the gradient shader only
 * when none is cached, and places the thumb from hue. onTouchEvent reads those same bounds, so it
 * relies on a draw having happened first. A touch sets hue, pushes it to the listener's owner and
 * redraws, while setHue only moves the thumb.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.view.ColorWheelOwner;

public class EditorColorWheelView extends View {
    public final Paint barPaint;
    public final Paint gradientPaint;
    public LinearGradient gradientShader;
    public RectF wheelBounds;
    public float density;
    public final int barColor;
    /**
     * Hue in degrees. 360 is the start value and puts the thumb at the left end; lower values move
     * it to the right.
     */
    public float hue;
    public EditorColorChangedListener colorChangedListener;
    public final Drawable thumbDrawable;
    public int thumbHalfWidth;
    public int thumbHalfHeight;
    public int barHeight;
    public final int barPadding;

    public EditorColorWheelView(Context context) {
        this(context, null);
    }

    public EditorColorWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorColorWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barColor = 0xFF6E6E6E;
        density = 1F;
        hue = 360f;
        thumbHalfWidth = 0;
        thumbHalfHeight = 0;
        barHeight = 12;
        density = getContext().getResources().getDisplayMetrics().density;
        Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topPaint.setStyle(Paint.Style.FILL);
        barPaint = new Paint();
        gradientPaint = new Paint();
        Paint topTextPaint = new Paint();
        topTextPaint.setColor(Color.WHITE);
        topTextPaint.setStyle(Paint.Style.FILL);
        topTextPaint.setStrokeWidth(density * 2.0f);
        topTextPaint.setAntiAlias(true);

        thumbDrawable = getResources().getDrawable(R.mipmap.editor_color_wheel_thumb);
        // Half sizes of the thumb image, used to center it on the hue point and to pad the touch
        // clamps.
        thumbHalfWidth = thumbDrawable.getIntrinsicWidth() / 2;
        barPadding = getResources().getDimensionPixelSize(2131165481);
        barHeight = getResources().getDimensionPixelSize(2131165480);
        thumbHalfHeight = thumbDrawable.getIntrinsicHeight() / 2;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = barPadding;
        int top = getHeight() / 2 - barHeight / 2;
        // The right edge leaves a quarter of the thumb width plus barPadding free.
        int right = getWidth() - thumbHalfWidth / 2 - barPadding;
        int bottom = getHeight() / 2 + barHeight / 2;
        wheelBounds = new RectF(left, top, right, bottom);
        barPaint.setColor(barColor);

        // The shader is built from the current layout's bounds and rebuilt after a size change.
        if (gradientShader == null) {
            float x0 = wheelBounds.left;
            float y0 = wheelBounds.top;
            float x1 = wheelBounds.right;
            float y1 = wheelBounds.bottom;
            int[] colorsGradient = new int[361];
            // Fills 361 stops from hue 360 down to 0, so the bar runs from 360 on the left to 0 on
            // the right, matching the reversed mapping used for the thumb and touches.
            for (int i = 0, color = 360; color >= 0; color--, i++) {
                colorsGradient[i] = Color.HSVToColor(new float[]{color, 1.0f, 1.0f});
            }
            gradientShader = new LinearGradient(x0, y0, x1, y1, colorsGradient, null, Shader.TileMode.CLAMP);
            gradientPaint.setShader(gradientShader);
        }
        // The corner radius is at least half the bar height, so both ends come out fully rounded.
        canvas.drawRoundRect(wheelBounds, barHeight, barHeight, gradientPaint);

        float wheelHalfStorkWidth = density * 4.0f / 2.0f;
        RectF wheelRect = this.wheelBounds;
        Point wheelThumbCenter = new Point();
        // Exactly 360 is placed at thumbHalfWidth. Otherwise x = left + width * (1 - hue / 360);
        // for example, width 360, left 20 and hue 90 give 20 + 270 = 290.
        if (hue == 360f) {
            wheelThumbCenter.x = thumbHalfWidth;
        } else {
            wheelThumbCenter.x = (int) ((wheelRect.width() - hue * wheelRect.width() / 360.0F) + wheelRect.left);
        }
        wheelThumbCenter.y = 0;
        RectF wheelThumbRect = new RectF();
        wheelThumbRect.top = wheelBounds.top;
        wheelThumbRect.bottom = wheelBounds.bottom;
        wheelThumbRect.left = wheelThumbCenter.x - wheelHalfStorkWidth;
        wheelThumbRect.right = wheelThumbCenter.x + wheelHalfStorkWidth;
        if (thumbDrawable != null) {
            thumbDrawable.setBounds(wheelThumbCenter.x - thumbHalfWidth,
                    (getHeight() / 2 + wheelThumbCenter.y) - thumbHalfHeight,
                    (wheelThumbCenter.x + thumbHalfWidth),
                    (getHeight() / 2 + wheelThumbCenter.y) + thumbHalfHeight
            );
            thumbDrawable.draw(canvas);
        }
    }

    @Override
    public final void onSizeChanged(int w, int b, int h, int l) {
        super.onSizeChanged(w, b, h, l);
        // Dropping the cached shader makes the next onDraw rebuild it against the new bounds.
        gradientShader = null;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        RectF wheelRect = this.wheelBounds;
        float wheelWidth = wheelRect.width();
        float l = wheelRect.left;
        // Clamps the touch to the bar. Left of the start limit it snaps near the start, inside the
        // limits it becomes an offset from wheelBounds.left, and past the end limit it snaps near
        // the end.
        if (x < (l + thumbHalfWidth) - barPadding) {
            x = thumbHalfWidth - barPadding;
        } else if (x <= wheelRect.right - thumbHalfWidth + barPadding) {
            x = x - l;
        } else {
            x = (wheelRect.width() - thumbHalfWidth) + barPadding;
        }
        // Inverts the draw mapping: hue = 360 - offset * 360 / width. For example, offset 75 on a
        // 300-pixel bar gives 360 - 90 = 270.
        float x2 = (360.0F - x * 360.0F / wheelWidth);
        this.hue = x2;

        // The listener is cast to ColorWheelOwner, and the hue goes straight to its host's
        // colorPicker.
        if (colorChangedListener != null) {
            ((ColorWheelOwner) colorChangedListener).host.colorPicker.setHue(x2);
        }
        invalidate();
        // Consumes every event, including moves, so dragging keeps updating the hue.
        return true;
    }

    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }

    public void setOnEditorColorChangedListener(EditorColorChangedListener colorChangedListener) {
        this.colorChangedListener = colorChangedListener;
    }

}
