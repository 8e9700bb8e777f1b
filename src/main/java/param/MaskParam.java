package param;

/** A mask background: a colour laid over the background at an alpha (0 to 255). */
public class MaskParam {
    private final int color;
    private final int alpha;

    public MaskParam(int color, int alpha) {
        this.color = color;
        this.alpha = alpha;
    }

    public int getColor() {
        return color;
    }

    public int getAlpha() {
        return alpha;
    }
}
