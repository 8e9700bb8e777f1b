/*
 * Aliases for the ads dialogs' strings, each equal to the R string of the same name with the ads_
 * prefix: coin texts, loading, update and install labels, and the rewarded-ad result.
 */
package resources;

import net.fenvaro.android.xmlparser.R;

/** The ads dialogs' string resources. */
public final class Strings {
    private Strings() {
    }

    public static final int coins = R.string.ads_coins;
    public static final int coins_description_1 = R.string.ads_coins_description_1;
    public static final int coins_description_2 = R.string.ads_coins_description_2;
    public static final int coins_description_3 = R.string.ads_coins_description_3;
    public static final int loading = R.string.ads_loading;
    public static final int update_title = R.string.ads_update_title;
    public static final int install = R.string.ads_install;
    public static final int rewarded_ad_result = R.string.ads_rewarded_ad_result;
}
