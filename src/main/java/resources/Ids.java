/*
 * Aliases for the ads dialogs' view ids, each equal to the R id of the same name with the ads_
 * prefix: the close button, coin and text views, two description images and two layouts.
 */
package resources;

import net.fenvaro.android.xmlparser.R;

/** The ads dialogs' id resources. */
public final class Ids {
    private Ids() {
    }

    public static final int dialog_close = R.id.ads_dialog_close;
    public static final int tv_coins = R.id.ads_tv_coins;
    public static final int tv_description = R.id.ads_tv_description;
    public static final int tv_title = R.id.ads_tv_title;
    public static final int tv_sub_title = R.id.ads_tv_sub_title;
    public static final int iv_description_left = R.id.ads_iv_description_left;
    public static final int iv_description_right = R.id.ads_iv_description_right;
    public static final int layout_remove_ads = R.id.ads_layout_remove_ads;
    public static final int layout_upgrade_card = R.id.ads_layout_upgrade_card;
}
