package listener;

/** Takes the crop controller's parameters; the editor (editor.CropEditor) is the one. */
public interface CropParamsListener {
}
