package com.fenvaro.cutout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the cutout editing views: holds the source bitmap and the view/bitmap geometry, lays
 * its children over the whole view, and does the two mask operations on bitmaps.
 */
public class DetailView extends ViewGroup {
    public Bitmap sourceBitmap;
    public RectF bitmapRect;
    public RectF viewRect = new RectF();
    public int viewWidth;
    public int viewHeight;
    public float bitmapRadio = 1.0f;

    public DetailView(Context context) {
        this(context, null);
    }

    public DetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
            child.layout(0, 0, r - l, b - t);
        }
    }

    /** Distance between the first two pointers; 0 with fewer than two. */
    public float getPointerSpacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0.0f;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Keeps in {@code lasso} the part of {@code base} inside the lasso: lasso is a copy of the base
     * image with the lasso area cleared, so the alpha it lost is the lasso's coverage. Each pixel
     * of lasso becomes base's colour with that coverage as alpha. Returns 0, or 1 when the
     * bitmaps do not match the size.
     */
    public int nativeLasso(Bitmap base, Bitmap lasso, int width, int height) {
        if (base.getWidth() != width || base.getHeight() != height || lasso.getWidth() != width || lasso.getHeight() != height) {
            return 1;
        }
        int[] basePixels = new int[width * height];
        int[] lassoPixels = new int[width * height];
        base.getPixels(basePixels, 0, width, 0, 0, width, height);
        lasso.getPixels(lassoPixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < basePixels.length; i++) {
            int alpha = Math.max(0, Color.alpha(basePixels[i]) - Color.alpha(lassoPixels[i]));
            lassoPixels[i] = (alpha << 24) | (basePixels[i] & 0xFFFFFF);
        }
        lasso.setPixels(lassoPixels, 0, width, 0, 0, width, height);
        return 0;
    }

    /**
     * Turns the AI mask into the cutout: each pixel of {@code mask} becomes the source colour
     * with the mask's alpha. Returns 0, or 1 when the bitmaps do not match the size.
     */
    public int nativeApplyAiMask(Bitmap source, Bitmap mask, int width, int height) {
        if (mask == null || source.getWidth() != width || source.getHeight() != height || mask.getWidth() != width || mask.getHeight() != height) {
            return 1;
        }
        int[] sourcePixels = new int[width * height];
        int[] maskPixels = new int[width * height];
        source.getPixels(sourcePixels, 0, width, 0, 0, width, height);
        mask.getPixels(maskPixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < maskPixels.length; i++) {
            int alpha = Color.alpha(maskPixels[i]) * Color.alpha(sourcePixels[i]) / 255;
            maskPixels[i] = (alpha << 24) | (sourcePixels[i] & 0xFFFFFF);
        }
        mask.setPixels(maskPixels, 0, width, 0, 0, width, height);
        return 0;
    }

    public interface CutoutViewListener {
        void onStepChanged(int sequenceType, int lastSize, int nextSize);

        void onScaleChanged(float scale);

        void onCutoutResult(Bitmap bitmap, String path);

        void onCutoutBitmaps(Bitmap originBitmap, Bitmap cutoutBitmap);

        void onCutoutSaved(Bitmap bitmap, String path);

        void onCutoutFinished(boolean isSave);
    }
}
