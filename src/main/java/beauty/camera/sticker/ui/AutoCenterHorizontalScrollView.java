package beauty.camera.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** A mode strip that centres the chosen item; the shutter follows the mode at its position. */
public class AutoCenterHorizontalScrollView extends HorizontalScrollView {
    /** Told the position of the mode now centred: 0 photo, 1 video. */
    public interface ShutterPositionListener {
        void setModeByPosition(int position);
    }

    public AutoCenterHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
