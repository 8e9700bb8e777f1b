package com.fenvaro.lib.photos.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the photo editor (PhotoEditorActivity) on one image, built by its callers through Builder.
 */
public class PhotoEditor {
    public static final String KEY_IMAGE_URI = "key_image_uri";
    public static final String KEY_SAVE_PATH = "key_save_path";
    public static final String KEY_AUTO_SAVE = "key_auto_save";
    public static final String KEY_SHOW_EXIT_DIALOG = "key_show_exit_dialog";
    public static final String KEY_STYLE = "key_style_type";
    public static final String KEY_ENABLE_TEXT = "key_enable_text";
    public static final String KEY_THEME = "key_theme";
    public static final String KEY_IMMERSIVE = "isImmersiveStatusBar";
    public static final String KEY_EDIT_MODE = "key_edit_mode";
    public static final String KEY_SHOW_SHARE = "key_show_share";
    public static final String KEY_CONFIG = "key_config";
    public static final String KEY_SHOW_TOOLBAR = "key_show_toolbar";

    private final Activity activity;
    private final Intent intent;

    PhotoEditor(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void start() {
        activity.startActivity(intent);
    }

    public static class Builder {
        protected final Activity activity;
        protected final Intent intent;

        public Builder(Activity activity) {
            this.activity = activity;
            this.intent = new Intent(activity, PhotoEditorActivity.class);
        }

        public Builder setImageUri(Uri uri) {
            intent.putExtra(KEY_IMAGE_URI, uri);
            return this;
        }

        public Builder setSavePath(String path) {
            intent.putExtra(KEY_SAVE_PATH, path);
            return this;
        }

        public Builder setAutoSave(boolean autoSave) {
            intent.putExtra(KEY_AUTO_SAVE, autoSave);
            return this;
        }

        public Builder setShowExitDialog(boolean show) {
            intent.putExtra(KEY_SHOW_EXIT_DIALOG, show);
            return this;
        }

        public Builder setStyle(String style) {
            intent.putExtra(KEY_STYLE, style);
            return this;
        }

        public Builder setEnableText(boolean enable) {
            intent.putExtra(KEY_ENABLE_TEXT, enable);
            return this;
        }

        public Builder setTheme(String theme) {
            intent.putExtra(KEY_THEME, theme);
            return this;
        }

        public Builder setImmersive(boolean immersive) {
            intent.putExtra(KEY_IMMERSIVE, immersive);
            return this;
        }

        public Builder setEditMode(String mode) {
            intent.putExtra(KEY_EDIT_MODE, mode);
            return this;
        }

        public Builder setShowShare(boolean show) {
            intent.putExtra(KEY_SHOW_SHARE, show);
            return this;
        }

        /** The caller's editor configuration, passed on as its text. */
        public Builder setConfig(Object config) {
            intent.putExtra(KEY_CONFIG, config == null ? null : String.valueOf(config));
            return this;
        }

        public Builder setShowToolbar(boolean show) {
            intent.putExtra(KEY_SHOW_TOOLBAR, show);
            return this;
        }

        /** setSavePath, setAutoSave and setEditMode under the names PreviewPhotoActivity calls. */
        public Builder setSaveDir(String dir) {
            return setSavePath(dir);
        }

        public Builder setSaveEnabled(boolean enabled) {
            return setAutoSave(enabled);
        }

        public Builder setMode(String mode) {
            return setEditMode(mode);
        }

        public PhotoEditor build() {
            return new PhotoEditor(activity, intent);
        }
    }
}
