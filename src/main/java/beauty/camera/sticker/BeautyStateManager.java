package beauty.camera.sticker;

import beauty.camera.sticker.remote.entity.EffectBean;

/**
 * The camera's beauty selection shared across its panels: the beauty item last checked and the
 * effect (filter or makeup name) now selected, null for none.
 */
public final class BeautyStateManager {
    private static final BeautyStateManager INSTANCE = new BeautyStateManager();

    private int checkedBeautyId = -1;
    private String selectedEffect;

    private BeautyStateManager() {
    }

    public static BeautyStateManager getInstance() {
        return INSTANCE;
    }

    public int getCheckedBeautyId() {
        return checkedBeautyId;
    }

    public void setCheckedBeautyId(int checkedBeautyId) {
        this.checkedBeautyId = checkedBeautyId;
    }

    public String getSelectedEffect() {
        return selectedEffect;
    }

    public void setSelectedEffect(String selectedEffect) {
        this.selectedEffect = selectedEffect;
    }

    /** The effects now applied (main and second), null for none. */
    private EffectBean primaryEffect;
    private EffectBean secondaryEffect;

    public EffectBean getPrimaryEffect() {
        return primaryEffect;
    }

    public void setPrimaryEffect(EffectBean primaryEffect) {
        this.primaryEffect = primaryEffect;
    }

    public EffectBean getSecondaryEffect() {
        return secondaryEffect;
    }

    public void setSecondaryEffect(EffectBean secondaryEffect) {
        this.secondaryEffect = secondaryEffect;
    }
}
