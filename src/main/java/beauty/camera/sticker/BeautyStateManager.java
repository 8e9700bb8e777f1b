package beauty.camera.sticker;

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
}
