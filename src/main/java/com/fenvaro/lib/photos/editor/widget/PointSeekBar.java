/*
 * A horizontal row of pointCount dots with growing radii on a line, used as a size picker. Touches
 * move touchX, and onDraw highlights the dot under it and stores that dot's size in selectSize.
 * Releasing the finger reports (int) selectSize to the listener. setSelectPosition instead places
 * touchX on the next draw. Because the selection is made in onDraw, the reported size is the one
 * from the last frame drawn before ACTION_UP.
 */
package com.fenvaro.lib.photos.editor.widget;

import com.fenvaro.lib.photos.editor.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class PointSeekBar extends View {
   public final Paint linePaint;
   public final int lineWidth;
   public OnPointSelectedListener seekBarListener;
   public int pointColor;
   public final Paint pointPaint;
   public int pointCount;
   public float edgePadding;
   public float step;
   public float touchX;
   public float touchY;
   public float selectSize;
   public boolean selectPending;
   public int selectColor;
   public int selectPosition;
   public boolean selectPositionChanged;
   public final int touchSlop;

   public PointSeekBar(Context context) {
      this(context, null);
   }

   public PointSeekBar(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public PointSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.pointCount = 4;
      this.edgePadding = 15.0F;
      this.pointColor = -1;
      this.lineWidth = 5;
      this.step = 3.0F;
      this.selectSize = 15.0F;
      this.selectPending = false;
      this.selectColor = -1;
      this.selectPosition = 0;
      this.selectPositionChanged = false;
      if (attrs != null) {
         TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PointSeekBar);
         // Styleable index 2 holds the point count (default 4) and index 0 holds the dot colour.
         this.pointCount = array.getInteger(2, 4);
         this.pointColor = array.getColor(0, context.getResources().getColor(R.color.editor_point_seek_bar));
         array.recycle();
      }

      // The smallest dot radius is 6 dp and the largest 12 dp.
      float minRadius = this.edgePadding = 6.0F * context.getResources().getDisplayMetrics().density;
      float maxRadius = 12.0F * context.getResources().getDisplayMetrics().density;
      Paint linePaint = new Paint();
      this.linePaint = linePaint;
      linePaint.setColor(this.pointColor);
      linePaint.setAntiAlias(true);
      Paint.Cap cap = Paint.Cap.ROUND;
      linePaint.setStrokeCap(cap);
      linePaint.setStyle(Paint.Style.STROKE);
      // onDraw replaces this 50 px width with lineWidth before drawing.
      linePaint.setStrokeWidth(50.0F);
      Paint pointPaint = new Paint();
      this.pointPaint = pointPaint;
      pointPaint.setColor(this.pointColor);
      pointPaint.setAntiAlias(true);
      pointPaint.setStrokeCap(cap);
      pointPaint.setStyle(Paint.Style.FILL);
      pointPaint.setStrokeWidth(6);
      // Example: density 2 and 4 points give (24 - 12) / 2 = 6 px per step.
      this.step = (maxRadius - minRadius) / (float)(this.pointCount - 2);
      this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
   }

   @Override
   public final boolean dispatchTouchEvent(MotionEvent event) {
      // Every event reaches onTouchEvent and is reported as consumed, whatever onTouchEvent
      // returns.
      this.onTouchEvent(event);
      return true;
   }

   public int getPointColor() {
      return this.pointColor;
   }

   public int getSelectColor() {
      return this.selectColor;
   }

   public int getSelectPosition() {
      return this.selectPosition;
   }

   public float getSelectSize() {
      return this.selectSize;
   }

   public float getStep() {
      return this.step;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      int pointCount = this.pointCount;
      if (this.selectPositionChanged) {
         // Converts the index to an x position using integer division. Example: width 1000,
         // position 1 and 4 points give 333.
         this.touchX = (float)(this.getWidth() * this.selectPosition / (pointCount - 1));
         this.selectPositionChanged = false;
      }

      Paint linePaint = this.linePaint;
      linePaint.setStrokeWidth((float)this.lineWidth);
      float step = this.step;
      int lastIndex = pointCount - 1;
      float lastIndexF = (float)lastIndex;
      float edgePadding = this.edgePadding;
      // Example: step 6, 4 points and padding 12 give an inset of 30, so the line runs from 30 to
      // width minus 30.
      float lineInset = step * lastIndexF + edgePadding;
      canvas.drawLine(lineInset, (float)(this.getHeight() / 2), (float)this.getWidth() - lineInset, (float)(this.getHeight() / 2), linePaint);
      // Example: width 1000 gives (1000 - 60) / 3 = 313.33 px between dots.
      float spacing = ((float)this.getWidth() - lineInset * 2.0F) / lastIndexF;

      for (int index = 0; index < pointCount; ++index) {
         float centerX;
         if (index == 0) {
            centerX = lineInset;
         } else if (index == lastIndex) {
            // Uses integer division, so the last dot can land about a pixel off the spacing
            // formula: 1000 / 3 * 3 - 30 = 969 instead of 970.
            centerX = (float)(this.getWidth() / lastIndex * index) - lineInset;
         } else {
            centerX = (float)index * spacing + lineInset;
         }

         float touchX = this.touchX;
         float halfSpacing = spacing / 2.0F;
         Paint pointPaint = this.pointPaint;
         // Only the first point under the touch position is highlighted.
         if ((touchX >= centerX - halfSpacing && touchX < halfSpacing + centerX || touchX < lineInset && index == 0 || touchX > (float)this.getWidth() - lineInset && index == lastIndex) && !this.selectPending) {
            pointPaint.setColor(this.selectColor);
            this.selectPending = true;
            // The reported size is step * index + padding, while the drawn radius is half the step
            // term plus padding. Example: index 2 gives size 24 and radius 18.
            this.selectSize = this.step * (float)index + edgePadding;
         } else {
            pointPaint.setColor(this.pointColor);
         }

         canvas.drawCircle(centerX, (float)(this.getHeight() / 2), this.step * (float)index / 2.0F + edgePadding, pointPaint);
      }

      // Cleared so the next frame can select a dot again.
      this.selectPending = false;
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      int action = event.getAction();
      this.selectPositionChanged = false;
      // touchX is updated on every event before branching, which also overrides any pending
      // setSelectPosition placement.
      this.touchX = event.getX();
      this.touchY = event.getY();
      // Down and move events redraw to update the highlight; the up event reports the size without
      // redrawing.
      if (action != MotionEvent.ACTION_DOWN) {
         if (action != MotionEvent.ACTION_UP) {
            if (action == MotionEvent.ACTION_MOVE) {
               float dx = event.getX() - this.touchX;
               float dy = event.getY() - this.touchY;
               if (Math.abs(dx) > (float)this.touchSlop || Math.abs(dy) > (float)this.touchSlop) {
                  // Movement beyond the touch slop needs no extra handling.
               }
               this.invalidate();
            }
         } else {
            OnPointSelectedListener listener = this.seekBarListener;
            if (listener != null) {
               // The float size is truncated toward zero.
               listener.onPointSelected((int)this.selectSize);
            }
         }
      } else {
         this.invalidate();
      }

      return super.onTouchEvent(event);
   }

   public void setPointColor(int pointColor) {
      this.pointColor = pointColor;
      // The dots read pointColor on each draw, so only the line paint needs updating here.
      this.linePaint.setColor(pointColor);
      this.invalidate();
   }

   public void setPointSeekBar(OnPointSelectedListener listener) {
      this.seekBarListener = listener;
   }

   public void setSelectColor(int selectColor) {
      this.selectColor = selectColor;
   }

   public void setSelectPosition(int position) {
      this.selectPositionChanged = true;
      int pointCount = this.pointCount;
      // Only the upper bound is clamped.
      if (position > pointCount - 1) {
         position = pointCount - 1;
      }

      this.selectPosition = position;
      this.invalidate();
   }

   public void setSelectSize(float selectSize) {
      this.selectSize = selectSize;
   }

   public void setStep(float step) {
      // Not redrawn here; the new step applies on the next draw.
      this.step = step;
   }
}
