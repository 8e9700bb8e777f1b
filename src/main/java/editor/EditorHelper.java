package editor;

/** The open photo editor's hand to the screens it starts (shops, pickers); the editor registers it in EditorManager. */
public interface EditorHelper {
}
