package com.fenvaro.lib.cameracompat;

import android.content.Context;

/**
 * Closes the camera when the app crashes, so the device is not left locked, then hands the crash
 * to the handler that was installed before it.
 */
public class CameraCrashHandler implements Thread.UncaughtExceptionHandler {
    private final CameraController camera;
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public CameraCrashHandler(CameraController camera, Context context) {
        this.camera = camera;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        camera.close();
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
