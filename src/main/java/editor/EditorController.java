package editor;

/** The photo editor as its tool views reach it (PhotoEditorActivity). */
public interface EditorController {
}
