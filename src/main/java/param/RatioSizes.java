package param;

/** The canvas ratios of the shape panel as saved sizes: 1:1, 3:4, 4:3, 9:16, 16:9, 2:3. */
public final class RatioSizes {
    public static final float[] WIDTHS = {1080, 1080, 1440, 1080, 1920, 1080};
    public static final float[] HEIGHTS = {1080, 1440, 1080, 1920, 1080, 1620};
    public static final String[] NAMES = {"1:1", "3:4", "4:3", "9:16", "16:9", "2:3"};

    private RatioSizes() {
    }
}
