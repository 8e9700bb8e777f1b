/*
 * Declares the operations a camera controller offers and the callbacks it reports through;
 * CameraFactory.create always returns a Camera1Controller. Opening, preview start, captures and
 * errors report back through these callbacks rather than return values.
 */
package com.fenvaro.lib.cameracompat;

import android.content.Context;
import android.graphics.SurfaceTexture;

/** One camera device: open and close it, set its parameters, preview, focus and capture. */
public abstract class CameraController {

    public interface OpenCallback {
        void onCameraOpened(int cameraId);

        void onCameraOpenFailed(int cameraId, String error);

        void onCameraClosed(int cameraId);
    }

    public interface PreviewStartCallback {
        void onPreviewStarted(int cameraId);
    }

    public interface ErrorCallback {
        void onError(int error, int cameraId);
    }

    public interface CaptureStateCallback {
        void onCaptureStateChanged(int state, boolean push);
    }

    public interface PictureCallback {
        /**
         * Camera1Controller passes the capture's rotation in degrees as the second argument.
         */
        void onPictureTaken(byte[] image, int format);
    }

    public interface VideoSnapshotCallback {
        void onPictureTaken(byte[] image, int format);

        void onCaptureStateChanged(int state, boolean push);

        void onSnapshotFinished();
    }

    public interface PreviewFrameCallback {
        /**
         * In Camera1Controller, type is an ImageFormat constant and size is the frame's length in
         * bytes.
         */
        void onPreviewFrame(byte[] frame, int type, int size);
    }

    public enum MeteringMode {
        CENTER, SPOT, AVERAGE
    }

    /** False when the device has no camera to open. */
    public abstract boolean prepare(Context context);

    /**
     * Reports the outcome through openCallback; camera errors after opening go to errorCallback
     * with the opened id.
     */
    public abstract void open(int displayRotation, OpenCallback openCallback, ErrorCallback errorCallback);

    public abstract void close();

    public abstract CameraSettings getParameters();

    public abstract void setParameters(CameraSettings settings, boolean apply);

    public abstract CameraCapabilities getCapabilities();

    public abstract int getMaxZoom();

    /**
     * Takes an id so that, in Camera1Controller, facing and sensor orientation can be read for any
     * camera, open or not.
     */
    public abstract int getFacing(int cameraId);

    public abstract int getSensorOrientation(int cameraId);

    public abstract int getCameraId();

    public abstract boolean setPreviewTexture(SurfaceTexture surface);

    /**
     * Camera1Controller returns false when no camera is open.
     */
    public abstract boolean startPreview(PreviewStartCallback callback, int displayOrientation);

    public abstract void stopPreview();

    public abstract void takePicture(PictureCallback callback, CaptureStateCallback stateCallback, boolean mirror, CooCamera.Orientation orientation);

    public abstract void takeVideoSnapshot(VideoSnapshotCallback callback);

    public abstract void autoFocus(FocusManager focusManager);

    public abstract void cancelAutoFocus();

    public abstract void setFlashMode(CameraCapabilities.FlashMode flashMode);

    public abstract void setPreviewCallback(PreviewFrameCallback callback);

    public abstract void setFocusManager(FocusManager focusManager);

    /** The platform camera object, for the recorder that records from it. */
    public abstract Object getCamera();
}
