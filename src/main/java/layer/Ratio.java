package layer;

/** A picture's width:height ratio, as the collage editors (poster, splicing) set it. */
public final class Ratio {
    public final int width;
    public final int height;

    public Ratio(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
