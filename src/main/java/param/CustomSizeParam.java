package param;

/** A canvas size typed in by the user (types 1 and 2) rather than a ratio. */
public class CustomSizeParam {
    private final int type;
    private final float width;
    private final float height;

    public CustomSizeParam(int type, float width, float height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public int getType() {
        return type;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
