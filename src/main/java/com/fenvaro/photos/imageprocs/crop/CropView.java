/*
 * Acts as the crop editor's canvas: as a ResultListener it takes a Buffer's bitmap, and as an
 * OnAngleChangedListener it takes the dial's angle. setResult empties the crop and requests
 * layout, and onLayout then fits the image and fills an empty crop with the whole image.
 * setCropRatio and reset reshape the crop, and getResult saves it, under the name "crop", as
 * fractions of the fitted image together with the angle.
 */
package com.fenvaro.photos.imageprocs.crop;

import processing.ResultListener;

import angle.OnAngleChangedListener;

import buffer.Buffer;

import editor.EditorView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the latest buffer's bitmap fitted into the view (imageRect) and turned by the dial's angle,
 * with the area outside cropRect darkened. cropRect is in the view's pixels; it starts as the whole
 * image.
 */
public class CropView extends View implements ResultListener, OnAngleChangedListener, EditorView {

    public Paint paint;
    public Bitmap bitmap;
    public PaintFlagsDrawFilter drawFilter;
    public Rect bitmapRect;
    public final RectF cropRect;
    public final RectF imageRect = new RectF();
    public float angle;

    public CropView(Context context) {
        super(context);
        int width = getWidth();
        int height = getHeight();
        cropRect = new RectF();
        initPaints();
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int width = getWidth();
        int height = getHeight();
        cropRect = new RectF();
        initPaints();
    }

    public CropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int width = getWidth();
        int height = getHeight();
        cropRect = new RectF();
        initPaints();
    }

    public final void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public final void setResult(Object result) {
        // A null buffer, or a buffer with no bitmap, is ignored and the previous image stays.
        Buffer buffer = (Buffer) result;
        if (buffer != null) {
            Bitmap bitmap = buffer.bitmap;
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                bitmapRect = new Rect(0, 0, width, height);
                this.bitmap = bitmap;
                // Emptying the crop makes the next layout reset it to the new image's full
                // rectangle.
                cropRect.setEmpty();
                requestLayout();
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // The filter sets anti-aliasing on every paint drawn through this canvas.
            canvas.setDrawFilter(drawFilter);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // A null source rectangle draws the whole bitmap into imageRect.
            canvas.save();
            canvas.rotate(angle, imageRect.centerX(), imageRect.centerY());
            canvas.drawBitmap(bitmap, null, imageRect, paint);
            canvas.restore();

            // dim everything outside the crop rectangle
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            // 0x88000000 is black at partial alpha, so the image stays visible under the mask; the
            // mask is not rotated with the image.
            Paint maskPaint = new Paint();
            maskPaint.setStyle(Paint.Style.FILL);
            maskPaint.setColor(0x88000000);
            RectF rect = new RectF();
            // Four bands cover the outside without overlapping: the full-width top, the left side
            // below the crop top, the bottom from the crop's left edge, and the right side between
            // the crop's top and bottom.
            rect.set(0, 0, width, cropRect.top);
            canvas.drawRect(rect, maskPaint);
            rect.set(0, cropRect.top, cropRect.left, height);
            canvas.drawRect(rect, maskPaint);
            rect.set(cropRect.left, cropRect.bottom, width, height);
            canvas.drawRect(rect, maskPaint);
            rect.set(cropRect.right, cropRect.top, width, cropRect.bottom);
            canvas.drawRect(rect, maskPaint);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmapRect != null) {
            if (bitmapRect != null) {
                int imageWidth = bitmapRect.width();
                int imageHeight = bitmapRect.height();
                // For a 1000x800 view and a 2000x1000 bitmap, scale = min(0.5, 0.8) = 0.5, giving
                // a 1000x500 image offset by (0, 150), so imageRect = (0, 150, 1000, 650).
                float scale = Math.min((right - left) / (float) imageWidth, (bottom - top) / (float) imageHeight);
                RectF oldImageRect = new RectF(imageRect);
                imageRect.set(0, 0, imageWidth * scale, imageHeight * scale);
                imageRect.offset((right - left - imageRect.width()) / 2, (bottom - top - imageRect.height()) / 2);
                if (cropRect.isEmpty()) {
                    cropRect.set(imageRect);
                } else {
                    // The crop keeps its place on the image when the view's size changes.
                    Matrix matrix = new Matrix();
                    // Maps the old fitted rectangle onto the new one; with an empty old rectangle
                    // on the first layout this branch is not reached, because cropRect is still
                    // empty then.
                    matrix.setRectToRect(oldImageRect, imageRect, Matrix.ScaleToFit.FILL);
                    matrix.mapRect(cropRect);
                }
            }
            postInvalidate();
        }
    }

    @Override
    public final void reset() {
        angle = 0;
        // Returns to the whole fitted image with no rotation.
        cropRect.set(imageRect);
        postInvalidate();
    }

    @Override
    public final void onAngleChanged(float angle) {
        this.angle = angle;
        postInvalidate();
    }

    /**
     * Sets cropRect to the largest rectangle of the ratio (width / height) centred in the image;
     * 0 takes the whole image.
     */
    public void setCropRatio(float ratio) {
        float width = imageRect.width();
        float height = imageRect.height();
        if (ratio > 0) {
            // For a 1000x500 image and ratio 1, width = min(1000, 500) = 500 and height = 500,
            // giving (250, 150, 750, 650); negative ratios behave like 0.
            width = Math.min(width, imageRect.height() * ratio);
            height = width / ratio;
        }
        cropRect.set(imageRect.centerX() - width / 2, imageRect.centerY() - height / 2,
                imageRect.centerX() + width / 2, imageRect.centerY() + height / 2);
        postInvalidate();
    }

    public String getSerializationName() {
        return "crop";
    }

    /**
     * The crop preset: the rectangle's sides as fractions of the image's width and height, and the
     * angle in degrees; null before the image has come.
     */
    public Object getResult() {
        if (imageRect.isEmpty()) {
            return null;
        }
        // A LinkedHashMap keeps the key order left, top, right, bottom, angle. The crop from the
        // setCropRatio example gives 0.25, 0, 0.75 and 1.
        Map<String, Float> preset = new LinkedHashMap<>();
        preset.put("left", (cropRect.left - imageRect.left) / imageRect.width());
        preset.put("top", (cropRect.top - imageRect.top) / imageRect.height());
        preset.put("right", (cropRect.right - imageRect.left) / imageRect.width());
        preset.put("bottom", (cropRect.bottom - imageRect.top) / imageRect.height());
        preset.put("angle", angle);
        return preset;
    }

    public void setImageUri(Uri uri) {

    }

    public Uri getImageUri() {
        return null;
    }

}
