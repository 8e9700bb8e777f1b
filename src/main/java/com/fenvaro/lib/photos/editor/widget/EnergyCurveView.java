/*
 * Draws red, green and blue histograms as overlapping filled curves. setHistoryData copies a
 * 768-value array, 256 values per channel in red, green and blue order, into the three channel
 * arrays and redraws. onDraw paints each channel with SCREEN blending, so overlapping areas
 * lighten. setBitmap stores the bitmap and starts a HistogramTask on it while bitmapLoaded is
 * false.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.graphics.Color;
import task.HistogramTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class EnergyCurveView extends View {
   public final int[] blueHistogram;
   public Bitmap bitmap;
   public boolean bitmapLoaded;
   public final Path curvePath;
   public final int[] greenHistogram;
   public final Paint paint;
   public final int[] redHistogram;

   public EnergyCurveView(Context context) {
      this(context, null);
   }

   public EnergyCurveView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public EnergyCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.redHistogram = new int[256];
      this.greenHistogram = new int[256];
      this.blueHistogram = new int[256];
      this.curvePath = new Path();
      this.bitmapLoaded = false;
      Paint paint = new Paint();
      this.paint = paint;
      paint.setStrokeWidth(0.5F);
      paint.setColor(Color.WHITE);
   }

   public final void drawHistogram(Canvas canvas, int[] histogram, int color, PorterDuff.Mode mode) {
      int maxValue = 0;

      // The tallest bin sets the vertical scale.
      for (int index = 0; index < histogram.length; ++index) {
         int value = histogram[index];
         if (value > maxValue) {
            maxValue = value;
         }
      }

      float width = (float)this.getWidth();
      float height = (float)this.getHeight();
      float padding = 0 / 2.0F;
      float baseline = height - padding;
      // Example: a 512 px wide view gives each of the 256 bins 2 px.
      float stepX = width / (float)histogram.length;
      // Scales the tallest bin to the full baseline height. An all-zero histogram uses a scale
      // of zero, so no point is then added.
      float scaleY = maxValue == 0 ? 0.0F : 1.0F * baseline / (float)maxValue;
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(color);
      paint.setStrokeWidth(6.0F);
      paint.setXfermode(new PorterDuffXfermode(mode));
      Path path = this.curvePath;
      path.reset();
      // The path starts at the bottom-left corner.
      path.moveTo(padding, baseline);
      boolean started = false;
      float lastX = 0.0F;
      float lastValue = 0.0F;

      for (int index = 0; index < histogram.length; ++index) {
         float x = (float)index * stepX + padding;
         float value = (float)histogram[index] * scaleY;
         if (value != 0.0F) {
            // Smooths the curve by averaging with the previous non-zero value.
            float y = baseline - (value + lastValue) / 2.0F;
            if (!started) {
               // Drops to the baseline at the first non-zero bin, so the curve rises from there
               // instead of slanting in from the corner.
               path.lineTo(x, baseline);
               started = true;
            }

            path.lineTo(x, y);
            lastValue = value;
            lastX = x;
         }
      }

      // Returns to the baseline under the last non-zero bin and runs along it to the right edge,
      // so the closed path forms a filled area.
      path.lineTo(lastX, baseline);
      path.lineTo(width, baseline);
      path.close();
      // Drawn twice: first filled in the channel colour using the paint's default FILL style, then
      // as a 2 px light grey outline.
      canvas.drawPath(path, paint);
      paint.setStrokeWidth(2.0F);
      paint.setStyle(Paint.Style.STROKE);
      paint.setARGB(255, 200, 200, 200);
      canvas.drawPath(path, paint);
   }

   public Bitmap getBitmap() {
      return this.bitmap;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
      // The three colour ints are opaque red, green and blue.
      this.drawHistogram(canvas, this.redHistogram, -65536, mode);
      this.drawHistogram(canvas, this.greenHistogram, -16711936, mode);
      this.drawHistogram(canvas, this.blueHistogram, -16776961, mode);
   }

   public void setBitmap(Bitmap bitmap) {
      this.bitmap = bitmap;
      if (!this.bitmapLoaded) {
         (new HistogramTask(this)).execute(new Bitmap[]{bitmap});
      }
   }

   public void setHistoryData(int[] data) {
      if (data != null) {
         // The array needs at least 768 entries, or arraycopy throws IndexOutOfBoundsException;
         // null is ignored.
         System.arraycopy(data, 0, this.redHistogram, 0, 256);
         System.arraycopy(data, 256, this.greenHistogram, 0, 256);
         System.arraycopy(data, 512, this.blueHistogram, 0, 256);
         this.invalidate();
      }
   }
}
