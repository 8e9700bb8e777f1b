/*
 * A ScrollView that hands only a twentieth of each fling velocity to the platform fling, so flung
 * content travels less far.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SlowScrollView extends ScrollView {

    public SlowScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowScrollView(Context context) {
        super(context);
    }

    @Override
    public void fling(int velocityY) {
        // 在这里降低惯性速度
        velocityY /= 20;
        // Integer division truncates, so 1900 becomes 95 and any speed under 20 becomes 0.
        super.fling(velocityY);
    }
}
