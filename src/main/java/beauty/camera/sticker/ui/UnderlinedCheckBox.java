/*
 * Check box that draws a short round-capped underline centered along its bottom edge while it is
 * checked. The line's thickness and length come from dimension resources. The line is white, and
 * pink while the box is activated. setChecked and setActivated record state and call invalidate,
 * and onDraw reads that state to decide whether to draw and in what color.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import beauty.camera.sticker.photoeditor.R;

public class UnderlinedCheckBox extends AppCompatCheckBox {

    private Paint underlinePaint;
    /**
     * Changed by setActivated and read by onDraw each time the line is drawn.
     */
    private int underlineColor;
    private float underlineHeight;
    private float underlineWidth;
    private Context context;
    /**
     * A copy of the checked state that setChecked keeps and onDraw reads to decide whether to draw
     * the underline.
     */
    private boolean checked;

    public UnderlinedCheckBox(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public UnderlinedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor sets context and builds the paint, which onDraw and setActivated
        // rely on.
        this.context = context;
        initPaint();
    }

    public UnderlinedCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
    }

    private void initPaint(){
        underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        underlineHeight = context.getResources().getDimension(R.dimen.underlined_check_box_height);
        underlineWidth = context.getResources().getDimension(R.dimen.underlined_check_box_width);
        // The stroke width is the underline height, so the dimension underlined_check_box_height
        // sets the thickness of the drawn line.
        underlinePaint.setStrokeWidth(underlineHeight);
        underlinePaint.setStyle(Paint.Style.STROKE);
        underlinePaint.setStrokeCap(Paint.Cap.ROUND);
        underlineColor = context.getResources().getColor(R.color.white);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(checked){
            underlinePaint.setColor(underlineColor);
            // The center x uses integer division, so a width of 201 gives 100. With an
            // underlineWidth of 40 the line then runs from x = 80 to x = 120 at y = getHeight().
            canvas.drawLine(getWidth()/2 - underlineWidth /2,getHeight(),getWidth()/2 + underlineWidth/2,getHeight(),underlinePaint);
        }
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        // The color is looked up again on every call, and the new color shows at the next draw
        // because of the invalidate below.
        underlineColor = activated? context.getResources().getColor(R.color.theme_pink_color):context.getResources().getColor(R.color.white);
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        this.checked = checked;
        invalidate();
    }
}
