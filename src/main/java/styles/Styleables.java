package styles;

import beauty.camera.sticker.photoeditor.R;

/** Attribute sets read by the purchases views. */
public final class Styleables {
    private Styleables() {
    }

    /** PurchasesRadioLayoutGroup's: the child checked first, then the orientation. */
    public static final int[] RADIO_LAYOUT_GROUP = R.styleable.PurchasesRadioLayoutGroup;
}
