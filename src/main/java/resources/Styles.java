/*
 * Aliases for the coins and in-app update dialog styles, taken from R's Ads_-prefixed styles.
 */
package resources;

import net.fenvaro.android.xmlparser.R;

/** The ads dialogs' style resources. */
public final class Styles {
    private Styles() {
    }

    public static final int CoinsDialogStyle = R.style.Ads_CoinsDialogStyle;
    public static final int InAppUpdateDialogStyle = R.style.Ads_InAppUpdateDialogStyle;
}
