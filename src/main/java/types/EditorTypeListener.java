package types;

/** Takes the editor's type (EditorView sizes itself by it). */
public interface EditorTypeListener {
    void setTypeOfEditor(EditorType type);
}
