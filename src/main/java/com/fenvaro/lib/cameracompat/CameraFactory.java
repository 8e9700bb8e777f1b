package com.fenvaro.lib.cameracompat;

/** Chooses the camera API and makes its controller. */
public final class CameraFactory {
    private CameraFactory() {
    }

    /** AUTO resolves to the platform camera API that this library's controller drives (API 1). */
    public static CameraApi resolveApi(CameraApi requested) {
        return requested == CameraApi.AUTO ? CameraApi.API_1 : requested;
    }

    public static CameraController create(CameraApi api) {
        return new Camera1Controller();
    }

    /** Nothing is held per API between controllers. */
    public static void release(CameraApi api) {
    }
}
