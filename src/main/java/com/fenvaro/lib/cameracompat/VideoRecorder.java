package com.fenvaro.lib.cameracompat;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

/** Records the camera's video and the microphone into one MP4 file with the platform MediaRecorder. */
public abstract class VideoRecorder {
    private static final String TAG = "VideoRecorder";

    public enum StopReason {
        VIDEO_STOP_BY_USER_STATE, VIDEO_STOP_BY_ON_PAUSE_STATE, VIDEO_STOP_MAX_DURATION_STATE,
        VIDEO_STOP_MAX_FILE_SIZE_STATE, VIDEO_STOP_ERROR_STATE
    }

    /** Told once a recording has ended and its file is complete. */
    public interface Listener {
        void onRecordingStopped(StopReason reason);
    }

    private final MediaRecorder.OnInfoListener infoListener;
    private final MediaRecorder.OnErrorListener errorListener;
    private MediaRecorder recorder;
    private CameraController camera;
    private Listener listener;
    private boolean recording;

    protected VideoRecorder(MediaRecorder.OnInfoListener infoListener, MediaRecorder.OnErrorListener errorListener) {
        this.infoListener = infoListener;
        this.errorListener = errorListener;
    }

    /** Sets where the recorder takes its video from. */
    protected abstract void setVideoSource(MediaRecorder recorder, CameraController camera);

    /** Gives the camera back after recording. */
    protected abstract void releaseVideoSource(CameraController camera);

    public boolean start(CameraController camera, FileDescriptor output, CameraSize size, int orientationHint, int maxDurationMs, Listener listener) {
        MediaRecorder r = new MediaRecorder();
        try {
            setVideoSource(r, camera);
            r.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setVideoEncodingBitRate(size.getWidth() * size.getHeight() * 4);
            r.setVideoFrameRate(30);
            r.setVideoSize(size.getWidth(), size.getHeight());
            r.setOrientationHint(orientationHint);
            r.setMaxDuration(maxDurationMs);
            r.setOnInfoListener(infoListener);
            r.setOnErrorListener(errorListener);
            r.setOutputFile(output);
            r.prepare();
            r.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start failed", e);
            r.release();
            releaseVideoSource(camera);
            return false;
        }
        recorder = r;
        this.camera = camera;
        this.listener = listener;
        recording = true;
        return true;
    }

    public boolean isRecording() {
        return recording;
    }

    public void stop(boolean autoFocus, StopReason reason) {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopping right after starting leaves no valid file; the listener still hears of it.
            Log.e(TAG, "stop failed", e);
            reason = StopReason.VIDEO_STOP_ERROR_STATE;
        }
        recorder.release();
        recorder = null;
        releaseVideoSource(camera);
        if (listener != null) {
            listener.onRecordingStopped(reason);
        }
    }

    public void release() {
        stop(false, StopReason.VIDEO_STOP_BY_ON_PAUSE_STATE);
        listener = null;
    }

}
