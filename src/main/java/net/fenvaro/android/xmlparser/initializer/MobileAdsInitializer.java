/*
 * Starts Google Mobile Ads during AndroidX App Startup, after PromotionNativeInitializer has run.
 * Ads are skipped when the app's AbstractApplication turns them off, or when AdsUtils reports
 * consent is needed and ConsentUtils reports none given. Once the SDK finishes starting, its
 * callback applies the app's audio setting and any test device id.
 */
package net.fenvaro.android.xmlparser.initializer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.startup.Initializer;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fenvaro.android.xmlparser.ConsentUtils;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.utils.AdsUtils;

public class MobileAdsInitializer implements Initializer<Boolean> {

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // App Startup runs PromotionNativeInitializer's create before this one.
        return Collections.singletonList(PromotionNativeInitializer.class);
    }

    @Override
    public Boolean create(Context context) {
        AbstractApplication application = null;
        // Any other Application type leaves this null, so the enabled check is skipped and only
        // the consent gate applies.
        if (context.getApplicationContext() instanceof AbstractApplication) {
            application = (AbstractApplication) context.getApplicationContext();
        }

        if (application != null) {
            if (!application.isMobileAdsEnabled()) {
                return true;
            } else {
                initializeAdsIfAllowed(context);
            }
        } else {
            initializeAdsIfAllowed(context);
        }

        // The result is true on every path, including disabled ads or missing consent, so it does
        // not report whether ads started.
        return true;
    }

    /**
     * Ads start where no consent is needed, or where the user has given it.
     */
    private void initializeAdsIfAllowed(Context context) {
        if (AdsUtils.needsConsent(context)) {
            if (!ConsentUtils.isConsentGiven(context)) {
                return;
            } else {
                initializeMobileAds(context);
            }
        } else {
            initializeMobileAds(context);
        }
    }

    private void initializeMobileAds(Context context) {
        // Mute and test-device settings are applied in the completion callback, so they take
        // effect only after initialization finishes.
        MobileAds.initialize(context, status -> {
            if (context.getApplicationContext() != null
                    && context.getApplicationContext() instanceof Application) {
                Application application = (Application) context.getApplicationContext();
                if (application instanceof AbstractApplication) {
                    MobileAds.setAppMuted(((AbstractApplication) application).getAdsAudioSetting());
                }

                String deviceId = AdsUtils.getTestDeviceId();
                // A null or empty id leaves the request configuration unchanged.
                if (!TextUtils.isEmpty(deviceId)) {
                    List<String> testDeviceIds = new ArrayList<>();
                    testDeviceIds.add(deviceId);
                    RequestConfiguration configuration =
                            new RequestConfiguration.Builder()
                                    .setTestDeviceIds(testDeviceIds)
                                    .build();
                    MobileAds.setRequestConfiguration(configuration);
                }
            }
        });
    }
}
