package beauty.camera.sticker.entity;

/** The beauty panel's starting levels for a photo and for a video: the camera mode whose defaults apply. */
public enum BeautyParameterModel {
    DEFAULT(0, 1);

    private final int imageParams;
    private final int videoParams;

    BeautyParameterModel(int imageParams, int videoParams) {
        this.imageParams = imageParams;
        this.videoParams = videoParams;
    }

    public int getImageParams() {
        return imageParams;
    }

    public int getVideoParams() {
        return videoParams;
    }
}
