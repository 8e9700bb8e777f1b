/*
 * Draws text with an outline by keeping a hidden second TextView with the same text and
 * attributes, whose paint is set to a 4-pixel stroke in R.color.border_text. In onDraw that
 * outline copy is drawn first and the normal filled text is drawn over it. onMeasure, onLayout and
 * setLayoutParams forward the same measure specs, bounds and parameters, so both copies lay out
 * the text the same way.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import beauty.camera.sticker.photoeditor.R;

public class StrokeTextView extends AppCompatTextView {

    /**
     * Built from the same constructor arguments, so it has the same text size, font and other
     * styled attributes as the visible text.
     */
    private TextView strokeView = null;

    public StrokeTextView(Context context) {
        super(context);
        strokeView = new TextView(context);
        applyStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeView = new TextView(context, attrs);
        applyStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeView = new TextView(context, attrs, defStyle);
        applyStroke();
    }

    /**
     * Gravity is copied only here, so a gravity set after construction is not passed to the
     * outline copy.
     */
    public void applyStroke() {
        TextPaint tp1 = strokeView.getPaint();
        tp1.setStrokeWidth(4f);
        tp1.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(getResources().getColor(R.color.border_text));
        strokeView.setGravity(getGravity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order matters: the outline goes first and the fill covers its inner half, so
        // only the outer edge of the stroke stays visible.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence s1 = strokeView.getText();
        // The text is copied only when it differs, which keeps the outline in step without
        // resetting the outline view on every measure pass.
        if (s1 == null || !s1.equals(getText())) {
            strokeView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }
}
