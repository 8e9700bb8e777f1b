/*
 * Drives one android.hardware.Camera: prepare keeps the application context, open picks the camera
 * id stored in the camera preferences, and the other methods act on that camera until close
 * releases it. setParameters maps a CameraSettings onto Camera.Parameters, snapping sizes to
 * supported ones and skipping focus and flash values the camera does not list. Once preview
 * starts, each frame is kept in lastFrame, and frameToJpeg turns it into a JPEG for video
 * snapshots and for captures that return no bytes. Most methods that need the open camera do
 * nothing, or return null, 0 or false, while it is closed.
 */
package com.fenvaro.lib.cameracompat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.fenvaro.lib.cameracompat.preferences.PreferenceStores;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The controller over android.hardware.Camera. The camera to open is the one the camera settings
 * store under CameraSettings.KEY_CAMERA_ID.
 */
public class Camera1Controller extends CameraController {
    private static final String TAG = "Camera1Controller";

    private Context context;
    private Camera camera;
    private int cameraId;
    private OpenCallback openCallback;
    private CameraSettings settings;
    private CameraCapabilities.FlashMode flashMode;
    private PreviewFrameCallback frameCallback;
    private FocusManager focusManager;
    /** The latest preview frame (NV21), kept for video snapshots. */
    private byte[] lastFrame;
    /**
     * Preview size read when preview starts; frameToJpeg decodes lastFrame at this size.
     */
    private Camera.Size frameSize;

    @Override
    public boolean prepare(Context context) {
        // The application context is kept rather than the caller's, so holding it does not keep an
        // activity alive.
        this.context = context.getApplicationContext();
        return Camera.getNumberOfCameras() > 0;
    }

    @Override
    public void open(int displayRotation, OpenCallback openCallback, final ErrorCallback errorCallback) {
        this.openCallback = openCallback;
        // Reads the stored id through an anonymous preferences CameraSettings whose initPreference
        // does nothing, and caps it at the last id: with two cameras, a stored 5 opens camera 1.
        int id = Math.min(new com.fenvaro.lib.cameracompat.preferences.CameraSettings(PreferenceStores.getDataStore(context), context) {
            @Override
            public void initPreference(com.fenvaro.lib.cameracompat.preferences.PreferenceGroup group, int scopeType, KeyUtil keyUtil) {
            }
        }.getCameraId(), Camera.getNumberOfCameras() - 1);
        try {
            // Camera.open throws a RuntimeException when it cannot connect; the callback then gets
            // the message, or the text null when there is none, and cameraId keeps its old value.
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            camera = null;
            openCallback.onCameraOpenFailed(id, String.valueOf(e.getMessage()));
            return;
        }
        cameraId = id;
        // Each open starts from empty settings, dropping whatever the previous camera had.
        settings = new CameraSettings();
        // Errors are reported with the cameraId field as it stands when the error arrives.
        camera.setErrorCallback((error, c) -> errorCallback.onError(error, cameraId));
        openCallback.onCameraOpened(id);
    }

    @Override
    public void close() {
        if (camera == null) {
            return;
        }
        // The frame callback is removed before stopping and releasing, so no frame lands in
        // lastFrame afterwards; a closed controller returns early without reporting
        // onCameraClosed.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        settings = null;
        lastFrame = null;
        if (openCallback != null) {
            openCallback.onCameraClosed(cameraId);
        }
    }

    @Override
    public CameraSettings getParameters() {
        return settings;
    }

    @Override
    public void setParameters(CameraSettings s, boolean apply) {
        // Does nothing until a camera is open; otherwise s becomes the settings that getParameters
        // returns and that captures read their rotation and quality from.
        if (camera == null || s == null) {
            return;
        }
        settings = s;
        Camera.Parameters p = camera.getParameters();
        if (s.previewSize != null) {
            // Sizes are snapped to ones the camera lists, since Camera.setParameters can fail on a
            // size it does not support.
            Camera.Size size = closest(p.getSupportedPreviewSizes(), s.previewSize);
            if (size != null) {
                p.setPreviewSize(size.width, size.height);
            }
        }
        if (s.pictureSize != null) {
            Camera.Size size = closest(p.getSupportedPictureSizes(), s.pictureSize);
            if (size != null) {
                p.setPictureSize(size.width, size.height);
            }
        }
        p.setJpegQuality(s.jpegQuality);
        p.setRotation(s.rotation);
        if (s.gpsLocation != null) {
            p.setGpsLatitude(s.gpsLocation.latitude);
            p.setGpsLongitude(s.gpsLocation.longitude);
            p.setGpsAltitude(s.gpsLocation.altitude);
            // timeStamp is divided by 1000 because the platform takes GPS time in seconds.
            p.setGpsTimestamp(s.gpsLocation.timeStamp / 1000);
            p.setGpsProcessingMethod(s.gpsLocation.processingMethod);
        }
        List<String> focusModes = p.getSupportedFocusModes();
        // Focus mode, areas and flash are set only when the camera supports them, leaving its
        // current value otherwise.
        if (s.focusMode != null && focusModes != null && focusModes.contains(s.focusMode)) {
            p.setFocusMode(s.focusMode);
        }
        if (s.focusAreas != null && p.getMaxNumFocusAreas() > 0) {
            p.setFocusAreas(s.focusAreas);
        }
        if (s.meteringAreas != null && p.getMaxNumMeteringAreas() > 0) {
            p.setMeteringAreas(s.meteringAreas);
        }
        // Compensation is clamped to the camera's range: with a range of -12 to 12, a request of
        // 20 becomes 12.
        p.setExposureCompensation(Math.max(p.getMinExposureCompensation(), Math.min(p.getMaxExposureCompensation(), s.exposureCompensation)));
        // Only TORCH turns the light on; OFF, or no mode set through setFlashMode, asks for off.
        String flash = flashMode == CameraCapabilities.FlashMode.TORCH ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> flashModes = p.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(flash)) {
            p.setFlashMode(flash);
        }
        camera.setParameters(p);
    }

    /** The supported size of the same shape nearest in width, else the nearest in width. */
    private static Camera.Size closest(List<Camera.Size> sizes, CameraSize wanted) {
        Camera.Size best = null;
        // Sizes count as the same shape when their width-to-height ratios differ by under 0.01.
        // For a wanted 1920x1080 and a list of 1600x1200 then 1280x720, the first is taken as a
        // start, then 1280x720 replaces it for matching 16:9 even though its width is farther off.
        float ratio = wanted.getWidth() / (float) wanted.getHeight();
        for (Camera.Size size : sizes) {
            boolean sameShape = Math.abs(size.width / (float) size.height - ratio) < 0.01f;
            boolean bestSameShape = best != null && Math.abs(best.width / (float) best.height - ratio) < 0.01f;
            // A candidate wins if nothing is chosen yet, if it matches the shape and the best does
            // not, or if both match equally and it is nearer in width; an empty list gives null,
            // which callers skip.
            if (best == null || (sameShape && !bestSameShape)
                    || (sameShape == bestSameShape && Math.abs(size.width - wanted.getWidth()) < Math.abs(best.width - wanted.getWidth()))) {
                best = size;
            }
        }
        return best;
    }

    @Override
    public CameraCapabilities getCapabilities() {
        if (camera == null) {
            return null;
        }
        // Only off and torch are offered as flash modes; the photo sizes are all supported picture
        // sizes, in the camera's order.
        Camera.Parameters p = camera.getParameters();
        List<CameraCapabilities.FlashMode> flash = new ArrayList<>();
        List<String> flashModes = p.getSupportedFlashModes();
        if (flashModes != null) {
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                flash.add(CameraCapabilities.FlashMode.OFF);
            }
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                flash.add(CameraCapabilities.FlashMode.TORCH);
            }
        }
        List<CameraSize> sizes = new ArrayList<>();
        for (Camera.Size size : p.getSupportedPictureSizes()) {
            sizes.add(new CameraSize(size.width, size.height));
        }
        return new CameraCapabilities(flash, sizes);
    }

    @Override
    public int getMaxZoom() {
        return camera == null ? 0 : camera.getParameters().getMaxZoom();
    }

    @Override
    public int getFacing(int cameraId) {
        // Reads static camera info, so this works for any id with no camera open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing;
    }

    @Override
    public int getSensorOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    @Override
    public boolean setPreviewTexture(SurfaceTexture surface) {
        if (camera == null) {
            return false;
        }
        try {
            camera.setPreviewTexture(surface);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "setPreviewTexture", e);
            return false;
        }
    }

    @Override
    public boolean startPreview(PreviewStartCallback callback, int displayOrientation) {
        if (camera == null) {
            return false;
        }
        camera.setDisplayOrientation(displayOrientation);
        frameSize = camera.getParameters().getPreviewSize();
        // Each frame is kept as the latest and, when a frame callback is set, forwarded as NV21
        // with its byte length.
        camera.setPreviewCallback((data, c) -> {
            lastFrame = data;
            if (frameCallback != null) {
                frameCallback.onPreviewFrame(data, ImageFormat.NV21, data.length);
            }
        });
        camera.startPreview();
        callback.onPreviewStarted(cameraId);
        return true;
    }

    @Override
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** The JPEG goes to the callback with the rotation the parameters asked for. */
    @Override
    public void takePicture(final PictureCallback callback, CaptureStateCallback stateCallback, boolean mirror, CooCamera.Orientation orientation) {
        if (camera == null) {
            return;
        }
        // The rotation is read when the shot is asked for, so settings changed while it runs do
        // not affect it.
        final int rotation = settings == null ? 0 : settings.rotation;
        camera.takePicture(null, null, (data, c) -> {
            // Taking a picture stops the preview; it goes on for the next shot.
            c.startPreview();
            // A camera that hands back no JPEG bytes (the host's camera stand-in) gives the
            // latest preview frame instead.
            callback.onPictureTaken(data != null && data.length > 0 ? data : frameToJpeg(), rotation);
        });
    }

    /** A still made from the latest preview frame, so recording goes on undisturbed. */
    @Override
    public void takeVideoSnapshot(VideoSnapshotCallback callback) {
        // onSnapshotFinished is called whether or not a JPEG was made, so a snapshot before the
        // first frame just finishes.
        byte[] jpeg = frameToJpeg();
        if (jpeg != null) {
            callback.onPictureTaken(jpeg, settings == null ? 0 : settings.rotation);
        }
        callback.onSnapshotFinished();
    }

    /** The latest preview frame as a JPEG, or null before the first frame. */
    private byte[] frameToJpeg() {
        byte[] frame = lastFrame;
        if (frame == null || frameSize == null) {
            return null;
        }
        int w = frameSize.width;
        int h = frameSize.height;
        // One ARGB pixel per preview pixel; the input holds w*h luma bytes followed by w*h/2
        // chroma bytes.
        int[] argb = new int[w * h];
        // NV21: a full-size Y plane, then V and U interleaved at half size (BT.601 to RGB).
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Luma has 16 taken off and is floored at 0: a byte of 10 gives 0, and 235 gives
                // 219.
                int luma = Math.max(0, (frame[y * w + x] & 0xff) - 16);
                // Each two-by-two block of pixels shares one V,U pair: for w=4, h=2 and pixel
                // (3,1) the index is 8+0+2=10, with V at 10 and U at 11.
                int uv = w * h + (y >> 1) * w + (x & ~1);
                int v = (frame[uv] & 0xff) - 128;
                int u = (frame[uv + 1] & 0xff) - 128;
                // White (Y 235, U and V 128) gives 1.164*219=254.9, cast to 254 in each channel.
                int r = clamp((int) (1.164f * luma + 1.596f * v));
                int g = clamp((int) (1.164f * luma - 0.813f * v - 0.391f * u));
                int b = clamp((int) (1.164f * luma + 2.018f * u));
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality falls back to 80 when no settings are set.
        bitmap.compress(Bitmap.CompressFormat.JPEG, settings == null ? 80 : settings.jpegQuality, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    private static int clamp(int c) {
        return Math.max(0, Math.min(255, c));
    }

    @Override
    public void autoFocus(final FocusManager focusManager) {
        if (camera != null) {
            // The result goes to the focus manager passed in here, not to the one stored by
            // setFocusManager.
            camera.autoFocus((success, c) -> focusManager.onAutoFocus(success));
        }
    }

    @Override
    public void cancelAutoFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    @Override
    public void setFlashMode(CameraCapabilities.FlashMode flashMode) {
        // Stored only; it takes effect at the next setParameters.
        this.flashMode = flashMode;
    }

    @Override
    public void setPreviewCallback(PreviewFrameCallback callback) {
        frameCallback = callback;
    }

    @Override
    public void setFocusManager(FocusManager focusManager) {
        this.focusManager = focusManager;
    }

    @Override
    public Object getCamera() {
        // Null while closed; Camera1VideoRecorder casts it to android.hardware.Camera.
        return camera;
    }
}
