package edit;

/** A curves edit's colour tables (input level to output level, 256 each) and the colours its curves were drawn in. */
public class CurvesData {
    public final int[] red;
    public final int[] green;
    public final int[] blue;
    public final int rgbColor;
    public final int redColor;
    public final int greenColor;
    public final int blueColor;

    public CurvesData(int[] red, int[] green, int[] blue, int rgbColor, int redColor, int greenColor, int blueColor) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.rgbColor = rgbColor;
        this.redColor = redColor;
        this.greenColor = greenColor;
        this.blueColor = blueColor;
    }

    /** The colour of pixel mapped through the tables; alpha is kept. */
    public int map(int pixel) {
        return (pixel & 0xFF000000) | (red[(pixel >> 16) & 0xFF] << 16) | (green[(pixel >> 8) & 0xFF] << 8) | blue[pixel & 0xFF];
    }
}
