/*
 * Sends a finished cutout to the background editor or forgets it on cancel. Each result method
 * builds the editor's intent through editorIntent, which also stores the parameter in the static
 * field that getCutoutParameter returns. The method then starts the editor and finishes the
 * calling activity. The two background variants add the BackgroundData extras through
 * withBackground. onCutoutCancel clears the stored parameter.
 */
package callback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.fenvaro.cutout.model.CutoutParameter;

import background.BackgroundData;

/**
 * Takes a finished cutout to the background editor: starts it with the saved cutout's path (and
 * the background choice, when there is one) and closes the cutout screen. The editor takes the
 * cutout's state from getCutoutParameter().
 */
public class CutoutResultHandler {
    public static final String BACKGROUND_EDITOR = "com.fenvaro.cutoutbackgroud.CutoutBackgroundActivity";
    /**
     * Static, so every handler instance shares it. Only editorIntent sets it and only
     * onCutoutCancel clears it, so it holds the last result's state until one of them runs again.
     */
    private static CutoutParameter cutoutParameter;

    public static CutoutParameter getCutoutParameter() {
        return cutoutParameter;
    }

    public void onCutoutResult(Activity activity, Bitmap previewBitmap, String path, CutoutParameter parameter) {
        activity.startActivity(editorIntent(activity, path, parameter));
        activity.finish();
    }

    public void onCutoutWithBackground(Activity activity, Bitmap previewBitmap, String path, CutoutParameter parameter, BackgroundData data) {
        activity.startActivity(withBackground(editorIntent(activity, path, parameter), data));
        activity.finish();
    }

    public void onCutoutBitmaps(Activity activity, Bitmap originBitmap, Bitmap cutoutBitmap, String path, CutoutParameter parameter, BackgroundData data) {
        activity.startActivity(withBackground(editorIntent(activity, path, parameter), data));
        activity.finish();
    }

    public void onCutoutCancel() {
        cutoutParameter = null;
    }

    private static Intent editorIntent(Activity activity, String path, CutoutParameter parameter) {
        // The parameter is stored before the intent is built and started, so the editor finds it
        // set once it opens.
        cutoutParameter = parameter;
        return new Intent().setClassName(activity, BACKGROUND_EDITOR).putExtra("imagePath", path);
    }

    private static Intent withBackground(Intent intent, BackgroundData data) {
        // A null data throws here. Each field goes under its own key, and the editor reads it back
        // under that key.
        return intent.putExtra("key_background_title", data.backgroundTitle)
                .putExtra("key_is_show_background_fragment", data.showBackgroundFragment)
                .putExtra("key_background_radio", data.backgroundRadio)
                .putExtra("key_shop_fileName", data.shopFileName)
                .putExtra("key_stencil_background_position", data.stencilBackgroundPosition);
    }
}
