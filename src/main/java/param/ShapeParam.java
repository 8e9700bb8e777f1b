/*
 * Describes a canvas shape. The ratio constructor puts the same index into position and idPosition
 * and derives ratio from ratioParam. The no-argument constructor leaves the numbers at 0 and both
 * params null. customParam is the only field that can change after construction.
 */
package param;

/** The canvas shape: style 1 is a ratio (ratioParam), otherwise a custom size or the screen's editor size. */
public class ShapeParam {
    private int style;
    private float ratio;
    private int position;
    private int idPosition;
    private RatioParam ratioParam;
    private CustomSizeParam customParam;

    public ShapeParam() {
    }

    public ShapeParam(int style, int position, RatioParam ratioParam) {
        this.style = style;
        this.position = position;
        this.idPosition = position;
        this.ratioParam = ratioParam;
        // For example, RatioParam(1080, 1920) gives 0.5625 and a null ratioParam gives 0. A height
        // of 0 gives Infinity, or NaN when the width is also 0.
        this.ratio = ratioParam == null ? 0 : ratioParam.getWidth() / ratioParam.getHeight();
    }

    public int getStyle() {
        return style;
    }

    public float getRatio() {
        return ratio;
    }

    public int getPosition() {
        return position;
    }

    public int getIdPosition() {
        return idPosition;
    }

    public RatioParam getRatioParam() {
        return ratioParam;
    }

    public CustomSizeParam getCustomParam() {
        return customParam;
    }

    public void setCustomParam(CustomSizeParam customParam) {
        this.customParam = customParam;
    }
}
