package animation;

/** Holds the editor's crop animator, if it has one. */
public class CropAnimationHolder {
    public CropAnimator animator;
}
