package stencil;

/** A picture background of the background panel. */
public class ImageItem {
    private final String path;

    public ImageItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
