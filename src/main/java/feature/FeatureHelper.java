package feature;

import android.app.Activity;
import android.content.Intent;

import com.fenvaro.iab.ui.PurchasesActivity;

import picker.PickerBuilder;

/**
 * Starts the photo picker, whose result (key-select-uris) comes back under the request code, and the
 * paywall for a paid feature.
 */
public class FeatureHelper {
    public void requestFeature(Activity activity) {
        activity.startActivity(new Intent(activity, PurchasesActivity.class));
    }

    public void startPicker(Activity activity, String styleType, int requestCode, int count) {
        PickerBuilder builder = new PickerBuilder(activity);
        builder.styleType = styleType;
        builder.requestType = requestCode;
        builder.maxCount = count;
        builder.build().start();
    }
}
