/*
 * Text view that can frame itself with a rectangle whose color can change at runtime. The color
 * starts from a resource. setBorderColor keeps the field and the paint in step, and both setters
 * request a repaint. The frame is drawn before the text, so the text paints over it.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvaro.lib.photos.editor.R;

public class BorderTextView extends AppCompatTextView {

    public final Paint borderPaint;
    public boolean showBorder = false;
    /**
     * Field initializers run after the superclass constructor and before the rest of this
     * constructor's body, so this value is already set when the paint reads it below.
     */
    public int borderColor=getResources().getColor(R.color.editor_border_text_default);

    public BorderTextView(Context context) {
        //必须写，如果用java代码新建一个View而忽略此方法时会报错
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        //因为只使用一个参数的构造方法无法在xml中使用，所以要多写一个，而且必须加attr否则无法在xml中使用全部属性
        this(context, attrs, 0);
    }

    public BorderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int borderWidth = getResources().getDimensionPixelSize(R.dimen.editor_border_width);
        //创建画笔
        borderPaint = new Paint(); //创建画笔
        borderPaint.setColor(borderColor); //设置画笔颜色

        borderPaint.setStyle(Paint.Style.STROKE);//设置画笔模式为空心矩形
        borderPaint.setStrokeWidth(borderWidth);//设置矩形边框的宽度
    }

    public int getBorderColor() {
        return borderColor;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Drawn before super.onDraw, so the text and the view's own content cover the frame where
        // they overlap.
        if (showBorder) {
            Rect clipBounds = canvas.getClipBounds();
            // Shrinking right and bottom by one pixel keeps those sides on the last visible pixel;
            // a clip 80 high is framed from 0 to 79.
            clipBounds.bottom -= 1;
            clipBounds.right -= 1;
            canvas.drawRect(clipBounds, borderPaint);
        }
        super.onDraw(canvas);

    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        // onDraw reads the paint, not the field, so both must change for the new color to show.
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }
}
