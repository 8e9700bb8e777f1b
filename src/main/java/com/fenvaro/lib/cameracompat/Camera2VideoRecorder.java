package com.fenvaro.lib.cameracompat;

import android.media.MediaRecorder;

/**
 * Records from a surface that a Camera2 capture session draws into. This library's controller
 * drives the API 1 camera (CameraFactory never resolves API_2), so nothing makes one yet.
 */
public class Camera2VideoRecorder extends VideoRecorder {
    public Camera2VideoRecorder(MediaRecorder.OnInfoListener infoListener, MediaRecorder.OnErrorListener errorListener) {
        super(infoListener, errorListener);
    }

    @Override
    protected void setVideoSource(MediaRecorder recorder, CameraController camera) {
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
    }

    @Override
    protected void releaseVideoSource(CameraController camera) {
    }
}
