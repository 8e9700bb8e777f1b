/*
 * Saturation-value picker for one fixed hue. It paints a rounded rectangle in which colors run
 * left to right from white to the pure hue and darken from top to bottom towards black, then draws
 * a ring thumb at the current saturation and value. A touch maps the finger position inside the
 * padded rectangle to saturation (0 at left, 1 at right) and value (1 at top, 0 at bottom), then
 * asks for a repaint. Each repaint with a listener set writes hue, saturation and value into the
 * shared CustomColorItem and passes the color to the listener owner's controller as a temporary
 * pick. Picks therefore reach the controller from onDraw, not directly from onTouchEvent.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.view.ColorChangeCallback;
import com.fenvaro.lib.photos.editor.view.ColorPickerController;
import com.fenvaro.lib.photos.editor.view.ColorWheelOwner;

import color.CustomColorItem;

public class EditorColorPickerView extends View {

    /**
     * Hue is in degrees, as Color.HSVToColor expects; saturation and value below are fractions
     * from 0 to 1.
     */
    public float hue = 360;
    public float thumbRadius = 15;
    /**
     * A single instance, changed on every forwarding draw, so the controller receives the same
     * object each time.
     */
    public final CustomColorItem customColorItem;
    public final Paint strokePaint;
    public final Paint fillPaint;

    public float saturation = 0;
    public float value = 1;
    public float cornerRadius = 8;
    public float padding = 0;
    public RectF fullRect;
    public RectF innerRect;

    public LinearGradient mCanvasGradient;
    public LinearGradient mCanvasValueGradient;
    public OnEditorColorChangedListener listener;


    public EditorColorPickerView(Context context) {
        this(context, null);
    }

    public EditorColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public EditorColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customColorItem = new CustomColorItem();
        // Shadow layers on shapes are drawn only in software before API 28, so the thumb's shadow
        // needs a software layer there.
        if (Build.VERSION.SDK_INT < 28) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        final float dpToPx = getContext().getResources().getDisplayMetrics().density;
        thumbRadius = getResources().getDimensionPixelSize(R.dimen.editor_color_picker_thumb_size);
        padding = getResources().getDimensionPixelSize(R.dimen.editor_color_padding);
        int shadowColor = getResources().getColor(R.color.editor_color_shadow);

        final Paint wheelFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelFillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * dpToPx);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(0xffffffff);
        // Shadow under the white thumb ring, blur 2, offset 2 pixels right and down.
        strokePaint.setShadowLayer(2f, 2f, 2f, shadowColor);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        final Paint initialColorFill = new Paint();
        initialColorFill.setStyle(Paint.Style.STROKE);
        initialColorFill.setStrokeWidth(2 * dpToPx);
        initialColorFill.setAntiAlias(true);
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.editor_color_thumb_corner_radius);
        PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);

        // Seeds the item with the starting state: hue 360, saturation 0, value 1, which puts the
        // thumb at the top-left white corner.
        customColorItem.hue=hue;
        customColorItem.saturation=saturation;
        customColorItem.value=value;
    }

    public CustomColorItem getCustomColorItem() {
        return customColorItem;
    }

    public float getHue() {
        return hue;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCanvasValueGradient = null;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // innerRect is inset by the padding on every side; fullRect is inset only on the right and
        // bottom and is read only by onTouchEvent when innerRect is null.
        innerRect = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
        fullRect = new RectF();
        fullRect.left = 0;
        fullRect.right = getWidth() - padding;
        fullRect.top = 0;
        fullRect.bottom = getHeight() - padding;
        if (innerRect != null) {
            // The vertical white-to-black gradient depends only on the rect, so it is built once
            // per size and rebuilt after a size change.
            if (mCanvasValueGradient == null) {
                mCanvasValueGradient = new LinearGradient(innerRect.left, innerRect.top, innerRect.left, innerRect.bottom, 0xffffffff,
                        0xff000000, Shader.TileMode.CLAMP);
            }
            final int rgb = Color.HSVToColor(new float[]{hue, 1.f, 1.f});
            // Rebuilt on every draw because setHue can change the end color: white at the left
            // edge, the hue at full saturation and value at the right.
            mCanvasGradient = new LinearGradient(innerRect.left, innerRect.top, innerRect.right, innerRect.top, 0xffffffff,
                    rgb, Shader.TileMode.CLAMP);
            // MULTIPLY makes the top row run from white to the hue and the bottom row pure black;
            // at the centre, mid-grey times the white-to-hue mix gives a half-bright,
            // half-saturated color.
            final ComposeShader mShader = new ComposeShader(mCanvasValueGradient, mCanvasGradient, PorterDuff.Mode.MULTIPLY);
            fillPaint.setShader(mShader);
            canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, fillPaint);
            float saturation = this.saturation;
            float value = this.value;
            if (innerRect == null) {
                innerRect = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
            }
            RectF rect = innerRect;
            final float mValue[] = {saturation, value};
            final float width = rect.width();
            final float height = rect.height();
            final Point p = new Point();
            // With rect left 10, width 200 and saturation 0.5, x is 110; with top 10, height 100
            // and value 0.75, y is 10 + 25 = 35. The int cast truncates.
            p.x = (int) (rect.left + (mValue[0] * width));
            p.y = (int) (rect.top + (1 - mValue[1]) * height);

            // An outer ring of thumbRadius and a 2-pixel dot at its centre, both in the white,
            // shadowed stroke paint.
            canvas.drawCircle(p.x, p.y, thumbRadius, strokePaint);
            canvas.drawCircle(p.x, p.y, 2, strokePaint);

            // Forwarding needs a listener that is a ColorChangeCallback, because it is cast to
            // reach its owner's controller; with a null controller the item is still updated but
            // nothing is sent.
            if (listener != null) {
                customColorItem.hue = this.hue;
                customColorItem.saturation = saturation;
                customColorItem.value = value;
                // Full alpha, 255, with the current hue and the saturation and value read at the
                // start of this draw.
                int color = Color.HSVToColor(255, new float[]{this.hue, saturation, value});
                // the listener hands the picked color on to its owner's controller
                ColorWheelOwner owner = ((ColorChangeCallback) listener).owner;
                ColorPickerController controller = owner.controller;
                if (controller != null) {
                    controller.onPickTempColor(color, this.customColorItem);
                }
            }

        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Down, move and up are all handled the same way, so tapping and dragging both move the
        // thumb; returning true keeps the rest of the gesture coming to this view.
        final float x = event.getX(), y = event.getY();
        if (innerRect == null) {
            innerRect = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
        }
        // innerRect was just ensured, so the rect used here is the padded one.
        RectF rect = innerRect == null ? fullRect : innerRect;
        float[] mColor = new float[2];
        float[] mFValue = new float[2];
        if (rect != null) {
            final float width = rect.width();
            final float height = rect.height();
            float px;
            float py;
            // Clamps the touch into the rect; with left 10 and right 210, x = 250 gives px = 200
            // (saturation 1), and x = 5 gives px = 0 (saturation 0).
            if (x < rect.left) {
                px = 0;
            } else if (x > rect.right) {
                px = width;
            } else {
                px = x - rect.left;
            }
            if (y < rect.top) {
                py = 0;
            } else if (y > rect.bottom) {
                py = height;
            } else {
                py = y - rect.top;
            }
            // Saturation is px / width and value is 1 - py / height; py 25 in a height of 100
            // gives value 0.75.
            mFValue[0] = 1f / width * px;
            mFValue[1] = 1 - 1f / height * py;
            mColor[0] = mFValue[0];
            mColor[1] = mFValue[1];
        }
        this.saturation = mColor[0];
        this.value = mColor[1];
        // The repaint moves the thumb and is also what forwards the new color to the controller.
        invalidate();
        return true;
    }

    /**
     * Keeps saturation and value; only the horizontal gradient's end color and the forwarded color
     * change.
     */
    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }

    /**
     * A null item is ignored and the current state is kept.
     */
    public void setInit(CustomColorItem customColorItem) {
        if (customColorItem != null) {
            this.hue = customColorItem.hue;
            this.saturation = customColorItem.saturation;
            this.value = customColorItem.value;
            invalidate();
        }
    }

    /**
     * Passing null stops colors from being forwarded; any other value must be a
     * ColorChangeCallback because onDraw casts it.
     */
    public void setOnEditorColorChangedListener(OnEditorColorChangedListener listener) {
        this.listener = listener;
    }
}
