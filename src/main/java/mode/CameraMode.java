package mode;

import beauty.camera.sticker.photoeditor.R;

import java.util.Arrays;
import java.util.List;

/**
 * The home screen's modes, in the order of the bottom tabs: position is the tab's index.
 */
public enum CameraMode {
    VIDEO(0, R.string.mode_video),
    PHOTO(1, R.string.mode_photo),
    EDITOR(2, R.string.mode_editor);

    private final int position;
    private final int titleResId;

    CameraMode(int position, int titleResId) {
        this.position = position;
        this.titleResId = titleResId;
    }

    public static List<CameraMode> getBottomModesList() {
        return Arrays.asList(values());
    }

    public int getPosition() {
        return position;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
