package editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

/**
 * The photo editor as the shops open it: an editor registers itself here (the provider and its helper
 * are this one object). Without one registered, getProvider() is null and the shops show no editor.
 */
public abstract class EditorManager {
    private static EditorManager provider;

    public static EditorManager getProvider() {
        return provider;
    }

    public static void setProvider(EditorManager editor) {
        provider = editor;
    }

    public EditorManager getEditorHelper() {
        return this;
    }

    /** Opens the editor; its answer comes back under requestCode. */
    public abstract void startEditor(Activity activity, int requestCode);

    /** Handles the editor's answer in the screen that opened it. */
    public abstract void onEditorResult(Activity activity, Uri uri, String path, Intent data, FragmentManager fragmentManager,
                                        boolean finish, boolean share);
}
