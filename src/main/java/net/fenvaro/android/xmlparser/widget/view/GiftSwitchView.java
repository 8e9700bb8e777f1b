package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import promotion.GiftBean;

/**
 * The gift icon of a toolbar, which shows the promotion's current gift.
 */
public class GiftSwitchView extends AppCompatImageView {
    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private GiftBean gift;

    /** Shows the first of the gifts. */
    public void setGift(List<GiftBean> gifts) {
        gift = gifts.isEmpty() ? null : gifts.get(0);
        if (gift != null) {
            Glide.with(this).load(gift.iconUrl).into(this);
        }
    }

    public GiftBean getGift() {
        return gift;
    }

    /** Lets go of the gift image when the screen closes. */
    public void release() {
        setImageDrawable(null);
    }
}
