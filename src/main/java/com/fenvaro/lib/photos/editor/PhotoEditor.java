package com.fenvaro.lib.photos.editor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the photo editor (PhotoEditorActivity, of the photo editor's issue) on one image. Only the
 * builder's setters that callers use are here; each becomes an extra of the editor's intent.
 */
public final class PhotoEditor {
    public static final String EDITOR_ACTIVITY = "com.fenvaro.lib.photos.editor.PhotoEditorActivity";

    private final Context context;
    private final Intent intent;

    private PhotoEditor(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public void start() {
        context.startActivity(intent);
    }

    public static final class Builder {
        private final Context context;
        private final Intent intent;

        public Builder(Context context) {
            this.context = context;
            intent = new Intent().setClassName(context, EDITOR_ACTIVITY);
        }

        public void setImageUri(Uri uri) {
            intent.setData(uri);
        }

        public void setSaveDir(String dir) {
            intent.putExtra("save_path", dir);
        }

        public void setSaveEnabled(boolean enabled) {
            intent.putExtra("key_save_enabled", enabled);
        }

        public void setTheme(String theme) {
            intent.putExtra("key_style_type", theme);
        }

        public void setShowShare(boolean show) {
            intent.putExtra("key_show_share", show);
        }

        public void setConfig(Bundle config) {
            intent.putExtras(config);
        }

        public void setShowToolbar(boolean show) {
            intent.putExtra("key_show_toolbar", show);
        }

        /** "single" edits one image. */
        public void setMode(String mode) {
            intent.putExtra("key_is_single_editor", "single".equals(mode));
        }

        public PhotoEditor build() {
            return new PhotoEditor(context, intent);
        }
    }
}
