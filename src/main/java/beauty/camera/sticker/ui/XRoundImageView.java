/*
 * An image view that draws its drawable clipped to a rounded rectangle. On each onDraw the
 * drawable is turned into a bitmap, wrapped in a BitmapShader scaled to fill the view, and painted
 * as a round rect over bounds. bounds come from onSizeChanged, and the corner radius comes from a
 * styled attribute with a default of 10dp.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import beauty.camera.sticker.photoeditor.R;

public class XRoundImageView extends androidx.appcompat.widget.AppCompatImageView {

    private Paint paint = new Paint();
    private int cornerRadius;
    private Matrix shaderMatrix;
    private RectF bounds;



    public XRoundImageView(Context context) {
        this(context, null);
    }

    /**
     * A BitmapDrawable gives back its own bitmap; any other drawable is drawn at its intrinsic
     * size into a new ARGB_8888 bitmap, and null is returned when either intrinsic dimension is
     * not positive.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            if (width > 0 && height > 0) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);

                return bitmap;
            }
        }

        return null;
    }

    private void updateShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        Bitmap bitmap = toBitmap(drawable);
        if (bitmap == null) {
            return;
        }

        // CLAMP repeats the edge pixels if the shader ever covers more than the scaled bitmap.
        BitmapShader bitmapShader =
                new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        float scaleX = 1f;
        float scaleY = 1f;

        // Width and height are scaled separately, so the aspect ratio is not kept; example: a
        // 200x100 bitmap in a 400x400 view gives scaleX 2 and scaleY 4.
        if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            scaleX = getWidth() * 1f / bitmap.getWidth();
            scaleY = getHeight() * 1f / bitmap.getHeight();
        }

        shaderMatrix.setScale(scaleX, scaleY);
        bitmapShader.setLocalMatrix(shaderMatrix);
        paint.setShader(bitmapShader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    public XRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        shaderMatrix = new Matrix();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ROUND_IMAGE_VIEW);
        // Index 0 of the styleable array is the radius; without it the default is 10dp converted
        // to pixels.
        cornerRadius = typedArray.getDimensionPixelSize(0, dpToPx(10));
        typedArray.recycle();
    }

    public int dpToPx(int dp) {
        // The cast truncates; at a density of 2.75, 10dp is 27.5 and becomes 27 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        updateShader();
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangle covers the whole view, so the shader scale from updateShader fills it
        // exactly.
        bounds = new RectF(0,0,w,h);
    }
}
