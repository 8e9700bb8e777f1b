package feature;

import android.app.Activity;

import picker.PickerBuilder;

/** Starts the photo picker; its result (key-select-uris) comes back under the request code. */
public class FeatureHelper {
    public void startPicker(Activity activity, String styleType, int requestCode, int count) {
        PickerBuilder builder = new PickerBuilder(activity);
        builder.styleType = styleType;
        builder.requestType = requestCode;
        builder.build().start();
    }
}
