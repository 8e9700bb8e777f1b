package param;

/** A canvas ratio given as the saved picture's width and height. */
public class RatioParam {
    private final float width;
    private final float height;

    public RatioParam(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
