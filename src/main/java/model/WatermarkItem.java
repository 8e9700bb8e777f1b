package model;

/** One watermark choice of the photo preview: its name, list thumbnail and full-size image. */
public class WatermarkItem {
    private final String name;
    private final int thumbnailRes;
    private final int imageRes;

    public WatermarkItem(String name, int thumbnailRes, int imageRes) {
        this.name = name;
        this.thumbnailRes = thumbnailRes;
        this.imageRes = imageRes;
    }

    public String getName() {
        return name;
    }

    public int getThumbnailRes() {
        return thumbnailRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}
