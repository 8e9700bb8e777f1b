/*
 * Aliases for the coins and in-app update dialog layouts, taken from R's ads_-prefixed layouts.
 */
package resources;

import net.fenvaro.android.xmlparser.R;

/** The ads dialogs' layout resources. */
public final class Layouts {
    private Layouts() {
    }

    public static final int dialog_coins = R.layout.ads_dialog_coins;
    public static final int dialog_in_app_update = R.layout.ads_dialog_in_app_update;
}
