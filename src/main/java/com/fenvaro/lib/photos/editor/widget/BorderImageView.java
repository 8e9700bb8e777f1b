/*
 * Image button that can draw a rectangular outline over its own content. The outline color and
 * stroke width are read from resources once, in the constructor. setShowBorder switches the
 * outline on or off and requests a repaint.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.fenvaro.lib.photos.editor.R;

public class BorderImageView extends AppCompatImageButton {
    public final Paint borderPaint;
    /**
     * Off by default, so nothing extra is drawn until setShowBorder(true) is called.
     */
    public boolean showBorder = false;

    public BorderImageView(Context context) {
        //必须写，如果用java代码新建一个View而忽略此方法时会报错
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        //因为只使用一个参数的构造方法无法在xml中使用，所以要多写一个，而且必须加attr否则无法在xml中使用全部属性
        this(context, attrs, 0);
    }

    public BorderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int borderColor = getResources().getColor(R.color.editor_border_image);
        int borderWidth = getResources().getDimensionPixelSize(R.dimen.editor_border_width);
        //创建画笔
        borderPaint = new Paint(); //创建画笔
        borderPaint.setColor(borderColor); //设置画笔颜色

        borderPaint.setStyle(Paint.Style.STROKE);//设置画笔模式为空心矩形
        borderPaint.setStrokeWidth(borderWidth);//设置矩形边框的宽度
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The button content is drawn first, so the outline sits on top of the image.
        super.onDraw(canvas);
        if (showBorder) {
            // The outline follows the canvas's current clip rectangle, not a rectangle stored in
            // this view.
            Rect clipBounds = canvas.getClipBounds();
            // Right and bottom are pulled in by one pixel so those sides land on the last visible
            // pixel rather than just past it; a clip 100 wide is outlined from 0 to 99.
            clipBounds.bottom -= 1;
            clipBounds.right -= 1;
            canvas.drawRect(clipBounds, borderPaint);
        }
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }
}
