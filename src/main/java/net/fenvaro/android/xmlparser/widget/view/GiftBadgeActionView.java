package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import promotion.RecommendState;

/**
 * A badge with the number of promoted apps, shown until one of them is opened.
 */
public class GiftBadgeActionView extends AppCompatTextView {
    public GiftBadgeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        boolean shown = !RecommendState.isBadgeDismissed() && RecommendState.getBadgeCount() > 0;
        setText(String.valueOf(RecommendState.getBadgeCount()));
        setVisibility(shown ? VISIBLE : GONE);
    }
}
