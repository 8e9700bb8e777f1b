package styles;

import beauty.camera.sticker.photoeditor.R;

/** Attribute sets read by the purchases views and the progress bar. */
public final class Styleables {
    private Styleables() {
    }

    /** PurchasesRadioLayoutGroup's: the child checked first, then the orientation. */
    public static final int[] RADIO_LAYOUT_GROUP = R.styleable.PurchasesRadioLayoutGroup;

    /** OptimizedProgressbar's: 0 background, 1 progress, 2 progress drawable, 3 indeterminate, 4 max, 5 min. */
    public static final int[] progressbarAttrs = R.styleable.OptimizedProgressbar;
}
