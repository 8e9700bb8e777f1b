package storage;

/** Where the camera's photos go: MediaStore's relative path (the camera folder under DCIM). */
public final class SaveConstants {
    public static final String SAVE_DIR = "DCIM/Camera/";

    private SaveConstants() {
    }
}
