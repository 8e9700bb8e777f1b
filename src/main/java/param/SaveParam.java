/*
 * Holds the save's source path, which is fixed at construction, plus a width and height that stay
 * 0 until set and a quality that starts at 100.
 */
package param;

/** The size, quality and source of the picture to save. */
public class SaveParam {
    private final String path;
    private int width;
    private int height;
    private int quality = 100;

    public SaveParam(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
