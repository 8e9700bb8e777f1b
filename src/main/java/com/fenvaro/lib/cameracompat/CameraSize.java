package com.fenvaro.lib.cameracompat;

/** A preview or photo size of the camera, in pixels. */
public class CameraSize {
    public final AspectRatio aspectRatio;
    private final int width;
    private final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
        aspectRatio = width == height ? AspectRatio.OneOne : AspectRatio.Other;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
