package manager;

import editor.EditorHelper;

/** Holds the photo editor's EditorHelper while an editor is open; editorHelper is null otherwise. */
public final class EditorManager {
    private static EditorManager instance;

    public EditorHelper editorHelper;

    public static synchronized EditorManager instance() {
        if (instance == null) {
            instance = new EditorManager();
        }
        return instance;
    }
}
