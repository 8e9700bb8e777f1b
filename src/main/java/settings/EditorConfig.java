package settings;

import android.os.Bundle;

/** The photo editor's launch settings that the app passes to every editor it opens. */
public final class EditorConfig {
    private static final EditorConfig INSTANCE = new EditorConfig();

    private final Bundle config = new Bundle();

    private EditorConfig() {
    }

    public static EditorConfig getInstance() {
        return INSTANCE;
    }

    public Bundle getConfig() {
        return config;
    }
}
