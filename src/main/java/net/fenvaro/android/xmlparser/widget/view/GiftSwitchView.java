package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The gift icon of a toolbar, which shows the promotion's current gift.
 */
public class GiftSwitchView extends AppCompatImageView {
    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lets go of the gift image when the screen closes. */
    public void release() {
        setImageDrawable(null);
    }
}
