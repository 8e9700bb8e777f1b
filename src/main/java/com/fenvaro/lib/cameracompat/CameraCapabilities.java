package com.fenvaro.lib.cameracompat;

import java.util.List;

/** What the open camera supports. */
public class CameraCapabilities {
    /** Flash modes; settings store the ordinal, so new modes go at the end. */
    public enum FlashMode {
        OFF, TORCH
    }

    private final List<FlashMode> supportedFlashModes;
    private final List<CameraSize> supportedPhotoSizes;

    public CameraCapabilities(List<FlashMode> supportedFlashModes, List<CameraSize> supportedPhotoSizes) {
        this.supportedFlashModes = supportedFlashModes;
        this.supportedPhotoSizes = supportedPhotoSizes;
    }

    public List<FlashMode> getSupportedFlashModes() {
        return supportedFlashModes;
    }

    public List<CameraSize> getSupportedPhotoSizes() {
        return supportedPhotoSizes;
    }
}
