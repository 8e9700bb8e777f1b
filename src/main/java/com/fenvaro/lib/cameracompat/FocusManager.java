package com.fenvaro.lib.cameracompat;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Tap-to-focus and capture ordering for one open camera (after the AOSP Camera app's
 * FocusManager). A tap sets the focus and metering area around the point, shows the marker and
 * starts an auto focus; a capture asked for while focusing waits for the focus to end.
 */
public class FocusManager {
    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAIL = 3;

    /** What the host sets up for a session: the marker to drive and whether a tap also shoots. */
    public static class Config {
        public final FocusCallback focusCallback;
        /** The host turns this on and off with its touch-to-shoot setting. */
        public boolean captureOnTap;

        public Config(FocusCallback focusCallback, boolean captureOnTap) {
            this.focusCallback = focusCallback;
            this.captureOnTap = captureOnTap;
        }
    }

    /** What the focus manager asks of the camera. */
    public interface Listener {
        boolean onCapture();

        void setFocusParameters();

        void onFocusStarted();

        void cancelAutoFocus();

        void onCaptureStarted();

        void onFocusFinished();

        void autoFocus();
    }

    /** The focus marker on screen. */
    public interface FocusCallback {
        void onFocusFailed(boolean flag);

        void onFocusSucceeded(boolean flag);

        void onFocusStarted();

        void onFocusPaused();

        void onFocusCancelled();

        void clearFocus();

        void invalidateDrawable(Drawable drawable);

        void setFocusPosition(float x, float y);
    }

    private final Config config;
    private final Listener listener;
    private int state = STATE_IDLE;
    private boolean mirror;
    private boolean locked;
    private boolean previewing;
    private boolean capturePending;
    private int displayOrientation;
    private Rect previewRect = new Rect();
    private List<Camera.Area> focusAreas;
    private List<Camera.Area> meteringAreas;

    public FocusManager(Config config, Listener listener) {
        this.config = config;
        this.listener = listener;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setCapabilities(CameraCapabilities capabilities) {
    }

    public void setPreviewRect(Rect rect) {
        if (rect != null) {
            previewRect = new Rect(rect);
        }
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    public boolean setFocusLocked(boolean lock) {
        locked = lock;
        return true;
    }

    public void onPreviewStarted() {
        previewing = true;
        state = STATE_IDLE;
    }

    public void onPreviewStopped() {
        previewing = false;
        resetFocus();
    }

    public void onCameraClosed() {
        previewing = false;
        resetFocus();
    }

    private void resetFocus() {
        state = STATE_IDLE;
        capturePending = false;
        focusAreas = null;
        meteringAreas = null;
        if (config.focusCallback != null) {
            config.focusCallback.onFocusCancelled();
            config.focusCallback.clearFocus();
        }
    }

    /** Focuses on the tapped point (view coordinates); with captureOnTap the photo follows. */
    public void onSingleTapUp(int x, int y) {
        if (!previewing || locked || previewRect.width() <= 0 || previewRect.height() <= 0) {
            return;
        }
        if (state == STATE_FOCUSING) {
            listener.cancelAutoFocus();
        }
        focusAreas = areasAround(x, y, 1000);
        meteringAreas = areasAround(x, y, 1000);
        if (config.focusCallback != null) {
            config.focusCallback.setFocusPosition(x, y);
            config.focusCallback.onFocusStarted();
        }
        state = STATE_FOCUSING;
        capturePending = capturePending || config.captureOnTap;
        listener.onFocusStarted();
        listener.setFocusParameters();
        listener.autoFocus();
    }

    /** The controller's answer to autoFocus(). */
    public void onAutoFocus(boolean focused) {
        if (state != STATE_FOCUSING) {
            return;
        }
        state = focused ? STATE_SUCCESS : STATE_FAIL;
        if (config.focusCallback != null) {
            if (focused) {
                config.focusCallback.onFocusSucceeded(false);
            } else {
                config.focusCallback.onFocusFailed(false);
            }
        }
        listener.onFocusFinished();
        if (capturePending) {
            capture();
        }
    }

    /** Takes the photo now, or once a running focus ends. */
    public void capture() {
        if (state == STATE_FOCUSING) {
            capturePending = true;
            return;
        }
        capturePending = false;
        listener.onCaptureStarted();
        listener.onCapture();
    }

    public String getFocusMode(boolean video) {
        if (state != STATE_IDLE && focusAreas != null) {
            return Camera.Parameters.FOCUS_MODE_AUTO;
        }
        return video ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    }

    public boolean isFocusAreaSupported() {
        return true;
    }

    public boolean isMeteringAreaSupported() {
        return true;
    }

    public List<Camera.Area> getFocusAreas() {
        return focusAreas;
    }

    public List<Camera.Area> getMeteringAreas() {
        return meteringAreas;
    }

    /** A square of a fifth of the preview's width around the point, in the camera's -1000..1000 space. */
    private List<Camera.Area> areasAround(int x, int y, int weight) {
        float nx = (x - previewRect.left) / (float) previewRect.width();
        float ny = (y - previewRect.top) / (float) previewRect.height();
        // Rotate the view's point into the sensor's frame.
        float sx = nx, sy = ny;
        switch (displayOrientation) {
            case 90: sx = ny; sy = 1f - nx; break;
            case 180: sx = 1f - nx; sy = 1f - ny; break;
            case 270: sx = 1f - ny; sy = nx; break;
            default: break;
        }
        // The platform mirrors a front preview before it rotates it, so the mirror is undone after the rotation.
        if (mirror) {
            sx = 1f - sx;
        }
        int cx = (int) (sx * 2000) - 1000;
        int cy = (int) (sy * 2000) - 1000;
        int half = 200;
        Rect rect = new Rect(clamp(cx - half), clamp(cy - half), clamp(cx + half), clamp(cy + half));
        List<Camera.Area> areas = new ArrayList<>();
        areas.add(new Camera.Area(rect, weight));
        return areas;
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }
}
