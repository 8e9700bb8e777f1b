/*
 * Image view that draws exactly as its AppCompat parent does, since onDraw only calls super. The
 * constructor builds a lighten-blend paint, a rectangle and a bitmap decoded from a resource, all
 * held in local variables.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class DualExposureCoverView extends AppCompatImageView {


    public DualExposureCoverView(Context context) {
        this(context, null);
    }

    public DualExposureCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DualExposureCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF mRoundBorderRectF = new RectF();
        // LIGHTEN keeps, for each channel, the lighter of the pixel being drawn and the pixel
        // already on the canvas.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        paint.setAntiAlias(true);
        // BitmapFactory returns null when the resource cannot be decoded as a bitmap.
        Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), 2131755283);
    }


    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
}
