package net.fenvaro.android.xmlparser;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * The user's ad consent, as a consent platform stores it (IAB TCF v2 keys in the default preferences).
 */
public final class ConsentUtils {
    private ConsentUtils() {
    }

    /** Whether the user consented to purpose 1 (storing and reading information on the device). */
    public static boolean isConsentGiven(Context context) {
        String purposes = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeConsents", "");
        return purposes.startsWith("1");
    }
}
