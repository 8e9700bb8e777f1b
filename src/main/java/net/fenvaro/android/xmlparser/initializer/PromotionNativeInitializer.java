package net.fenvaro.android.xmlparser.initializer;

import android.app.Application;
import android.content.Context;

import androidx.startup.Initializer;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import java.util.Collections;
import java.util.List;

/** App Startup initializer that sets up the app's ads helper before the ads SDK starts. */
public class PromotionNativeInitializer implements Initializer<AdsHelper> {
    @Override
    public AdsHelper create(Context context) {
        return AdsHelper.getInstance((Application) context.getApplicationContext());
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
