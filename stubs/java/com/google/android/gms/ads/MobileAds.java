package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the Mobile Ads SDK's entry point (no ad network here): initialising completes at once,
 * and the settings are only kept.
 */
public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean appMuted;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
