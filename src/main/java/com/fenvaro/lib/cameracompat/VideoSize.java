package com.fenvaro.lib.cameracompat;

/** The frame size of a video, in pixels. */
public class VideoSize {
    public final int width;
    public final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
