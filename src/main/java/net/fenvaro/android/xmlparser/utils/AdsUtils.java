package net.fenvaro.android.xmlparser.utils;

import android.content.Context;

import androidx.preference.PreferenceManager;

/** Ads settings: whether consent rules apply to this user, and the test device that gets test ads. */
public final class AdsUtils {
    private AdsUtils() {
    }

    /** Whether the consent platform found that the GDPR applies (IAB TCF v2's IABTCF_gdprApplies = 1). */
    public static boolean needsConsent(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", 0) == 1;
    }

    /** The device that gets test ads: the {@code ads.test.device} setting, none by default. */
    public static String getTestDeviceId() {
        return System.getProperty("ads.test.device");
    }
}
