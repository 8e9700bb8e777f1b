/*
 * Draws a bitmap through its matrix at alpha 150 of 255. The matrix starts as the identity, and
 * scale and displayRect are only stored for callers, with no effect on drawing here.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FloatImageView extends View {
   public Bitmap bitmap;
   public RectF displayRect;
   public float scale;
   public final Paint paint;
   public final Matrix matrix;

   public FloatImageView(Context context) {
      this(context, null);
   }

   public FloatImageView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public FloatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.scale = 1.0F;
      Paint paint = new Paint();
      this.paint = paint;
      paint.setStrokeWidth(1.0F);
      paint.setAntiAlias(true);
      paint.setAlpha(150);
      this.matrix = new Matrix();
   }

   public float getScale() {
      return this.scale;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      Bitmap bitmap = this.bitmap;
      // Nothing is drawn until a bitmap is assigned.
      if (bitmap != null) {
         canvas.drawBitmap(bitmap, this.matrix, this.paint);
      }
   }

   public void setScale(float scale) {
      this.scale = scale;
   }
}
