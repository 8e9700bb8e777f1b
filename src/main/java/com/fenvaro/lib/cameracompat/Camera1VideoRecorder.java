/*
 * Hands the controller's open Camera to a MediaRecorder for recording and takes it back afterwards
 * by locking it again.
 */
package com.fenvaro.lib.cameracompat;

import android.hardware.Camera;
import android.media.MediaRecorder;

/** Records from an android.hardware.Camera, which the recorder takes over while it runs. */
public class Camera1VideoRecorder extends VideoRecorder {
    public Camera1VideoRecorder(MediaRecorder.OnInfoListener infoListener, MediaRecorder.OnErrorListener errorListener) {
        super(infoListener, errorListener);
    }

    @Override
    protected void setVideoSource(MediaRecorder recorder, CameraController camera) {
        // The cast needs a controller whose getCamera returns an android.hardware.Camera, as
        // Camera1Controller does; unlock must come before setCamera so MediaRecorder can use the
        // device.
        Camera device = (Camera) camera.getCamera();
        device.unlock();
        recorder.setCamera(device);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
    }

    @Override
    protected void releaseVideoSource(CameraController camera) {
        Camera device = (Camera) camera.getCamera();
        if (device != null) {
            device.lock();
        }
    }
}
