package state;

import beauty.camera.sticker.remote.entity.EffectBean;

/**
 * The effects editor's selection, shared by the screen and its effect list: the effect applied (null for
 * none), the selected list position and category, and the photo editor's theme.
 */
public final class EditState {
    private static final EditState INSTANCE = new EditState();

    private EffectBean currentEffect;
    private int selectedPosition;
    private String selectedCategory;

    private EditState() {
    }

    public static EditState getInstance() {
        return INSTANCE;
    }

    public EffectBean getCurrentEffect() {
        return currentEffect;
    }

    public void setCurrentEffect(EffectBean currentEffect) {
        this.currentEffect = currentEffect;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedCategory(String selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public String getEditorTheme() {
        return "default";
    }
}
