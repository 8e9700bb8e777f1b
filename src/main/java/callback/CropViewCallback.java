package callback;

/** The crop overlay laid over the editor (CropControllerView). */
public interface CropViewCallback {
}
