package com.fenvaro.promotion.ads.helper;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import ads.AdCallback;

/**
 * Stand-in for the mobile ads service: no ad ever fills, so every caller takes its no-ad path.
 */
public class AdsHelper {
    public static final String NO_FILL = "no fill";
    private static AdsHelper instance;

    public static synchronized AdsHelper getInstance(Application application) {
        if (instance == null) instance = new AdsHelper();
        return instance;
    }

    /** Returns whether an interstitial was shown: never, so the caller goes on at once. */
    public boolean showInterstitialAd(android.app.Activity activity, String placement, AdCallback callback) {
        return false;
    }

    /** The banner never fills: the container stays as the layout has it. */
    public void showBannerAd(Context context, ViewGroup container) {
    }

    public void releaseBannerAd(ViewGroup container) {
        container.removeAllViews();
    }

    public void requestRewardedAd(Context context, AdCallback callback) {
        callback.onResult(NO_FILL);
    }
}
