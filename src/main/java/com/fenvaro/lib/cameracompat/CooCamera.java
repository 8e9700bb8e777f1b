/*
 * Wraps one shared camera instance that follows a host's lifecycle. open() registers a lifecycle
 * observer: ON_CREATE checks permission, resolves the API and builds the controller, the
 * main-thread message handler and a video recorder; ON_RESUME opens the camera; ON_PAUSE stops
 * capture and closes it; ON_DESTROY releases everything and clears the instance. Controller, focus
 * and recorder callbacks update the focus manager and post numbered messages that CameraHandler
 * turns into host calls on the main thread. Preview starts on a worker thread behind two
 * one-permit semaphores: one lets only a single start run at a time, and the other holds the start
 * until the host reports its preview surface ready.
 */
package com.fenvaro.lib.cameracompat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.fenvaro.lib.cameracompat.util.CameraUtils;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CooCamera implements PreviewGestures.SingleTapListener {
    private static final String TAG = "CooCamera";
    /**
     * Created lazily by getInstance and set back to null in release, so an open() after ON_DESTROY
     * builds a fresh instance with default state.
     */
    private static CooCamera instance;
    private CameraHandler handler;
    private CameraController cameraDevice;
    private CameraApi cameraApi;
    private FocusManager captureSession;
    private CameraHost host;
    private LifecycleOwner lifecycleOwner;
    /**
     * The last event seen from the owner. Several checks use ON_RESUME.compareTo(lifecycleState) <
     * 0, which holds only for events declared after ON_RESUME; for example, after ON_PAUSE it
     * returns -1 and the open or start is abandoned, while ON_CREATE or ON_START still pass.
     */
    private Lifecycle.Event lifecycleState;
    /**
     * Set only when prepare succeeds in initCamera and cleared in release; ON_RESUME and ON_PAUSE
     * branch on it.
     */
    private boolean cameraReady = false;
    /**
     * One permit. updatePreviewSurfaceReady(false) takes it and (true) gives it back;
     * waitForSurface waits on it for up to 3 s and returns it at once, so it acts as a gate and is
     * never kept by a preview start.
     */
    private final Semaphore surfaceSemaphore = new Semaphore(1);
    // 打开相机、关闭相机、释放资源、使用相机等操作，都需要使用锁将对应区域保护起来
    private final Object lock = new Object();
    /**
     * Starts true, so a preview start waits only after the host has reported the surface as not
     * ready.
     */
    private boolean surfaceReady = true;
    /**
     * Set by stopCamera and by controller error code 4; onCameraClosed reopens the camera only
     * while it is set and then clears it.
     */
    private boolean pendingRestart = false;
    /**
     * One permit, so only one preview start is in flight. It is taken in startPreview and given
     * back by onPreviewStarted, by a failed start or by stopPreview.
     */
    private final Semaphore previewSemaphore = new Semaphore(1);
    private int bufferSize;
    /**
     * Passed to takePicture and also sent as arg1 of recording-change messages, which
     * CameraHandler forwards only when the value is 0.
     */
    private boolean mirror;
    private Orientation rotation;
    /**
     * Chooses the video-snapshot path instead of a still capture in capture().
     */
    private boolean useVideoCapture = false;
    /**
     * Counts reopen attempts after consecutive open failures; a successful open resets it to 0.
     */
    private int restartCount = 0;
    private VideoRecorder videoRecorder;
    private com.fenvaro.lib.cameracompat.CooCamera.CaptureMode captureMode;
    private PreviewConfig previewConfig;
    private CaptureConfig captureConfig;
    private PhotoConfig photoConfig;

    private CooCamera() {
        captureMode = CaptureMode.PHOTO;
    }

    /**
     * Adding the observer replays the owner's past events, so an owner that is already resumed
     * gets ON_CREATE and ON_RESUME at once and the camera starts opening during this call.
     */
    public static void open(LifecycleOwner owner, CameraHost host) {
        CooCamera camera = getInstance();
        camera.host = host;
        camera.lifecycleOwner = owner;
        owner.getLifecycle().addObserver(camera.lifecycleObserver);
    }

    /**
     * Does nothing until ON_CREATE has created the controller.
     */
    public void applyParameters(CameraSettings params) {
        if (cameraDevice != null) {
            cameraDevice.setParameters(params, true);
        }
    }

    public CameraSettings getParameters() {
        CameraSettings params = null;
        if (cameraDevice != null) {
            params = cameraDevice.getParameters();
        }
        return params;
    }

    /**
     * Returns null before the controller exists; onCameraOpened calls this to hand capabilities to
     * the focus manager.
     */
    public CameraCapabilities getCapabilities() {
        CameraCapabilities cap = null;
        if (cameraDevice != null) {
            cap = cameraDevice.getCapabilities();
        } else {
            Log.e(TAG, "Please call getCapabilities after camera opened.");
        }

        return cap;
    }

    public int getMaxZoom() {
        return cameraDevice.getMaxZoom();
    }

    /**
     * True only when the resolved API is API_2 and the host also reports support; pauseCapture
     * uses this to decide whether a recording survives a preview stop.
     */
    public boolean isApi2() {
        return cameraApi == CameraApi.API_2 && host.isApi2Supported();
    }

    /**
     * Returns false until the first successful open has created the focus manager.
     */
    public boolean setAutoFocusLock(boolean lock) {
        if (captureSession != null) {
            return captureSession.setFocusLocked(lock);
        }
        return false;
    }

    /**
     * Reads the size from the controller's current parameters and returns 0 when the controller,
     * the parameters or the preview size is absent.
     */
    public int getPreviewWidth(int cameraId) {
        int w = 0;
        if (cameraDevice != null) {
            CameraSettings params = cameraDevice.getParameters();
            w = params != null && params.previewSize != null ? params.previewSize.getWidth() : 0;
        }
        return w;
    }

    public int getPreviewHeight(int cameraId) {
        int h = 0;
        if (cameraDevice != null) {
            CameraSettings params = cameraDevice.getParameters();
            h = params != null && params.previewSize != null ? params.previewSize.getHeight() : 0;
        }
        return h;
    }

    /**
     * The focus manager answers a tap through captureCallback, which sets focus areas and calls
     * autoFocus on the controller.
     */
    @Override
    public void onSingleTapUp(int x, int y) {
        if (captureSession != null) {
            captureSession.onSingleTapUp(x, y);
        }
    }

    /** Takes a photo; the focus manager lets a running focus end first. */
    public void takePicture() {
        // The focus manager ends up in captureCallback.onCapture, which runs capture() below.
        if (captureSession != null) {
            captureSession.capture();
        }
    }

    /**
     * Records the camera's video into output until stopRecording(), a pause or the duration
     * limit; the listener hears when the file is complete.
     */
    public boolean startRecording(FileDescriptor output, int maxDurationMs, VideoRecorder.Listener listener) {
        // Holding the lock keeps release from clearing the controller or recorder while recording
        // starts. It returns false when a recording is already running.
        synchronized (lock) {
            if (cameraDevice == null || videoRecorder == null || videoRecorder.isRecording()) {
                return false;
            }
            CameraSettings params = cameraDevice.getParameters();
            // With no preview size known, recording falls back to 1280x720.
            CameraSize size = params != null && params.previewSize != null ? params.previewSize : new CameraSize(1280, 720);
            int id = cameraDevice.getCameraId();
            // Combines the host's sensor rotation with the camera's sensor orientation and facing,
            // using the same helper that capture() uses for JPEG rotation.
            int rotation = CameraUtils.getJpegOrientation(host.getSensorRotation(), cameraDevice.getSensorOrientation(id), cameraDevice.getFacing(id));
            return videoRecorder.start(cameraDevice, output, size, rotation, maxDurationMs, listener);
        }
    }

    public boolean isRecording() {
        return videoRecorder != null && videoRecorder.isRecording();
    }

    public void stopRecording() {
        if (videoRecorder != null && videoRecorder.isRecording()) {
            videoRecorder.stop(false, VideoRecorder.StopReason.VIDEO_STOP_BY_USER_STATE);
        }
    }

    /**
     * Reached only through the focus manager's onCapture. A false result means nothing was taken:
     * there is no host, no controller or no parameters.
     */
    private boolean capture() {
        if (host == null) {
            return false;
        }
        if (cameraDevice == null) {
            return false;
        }

        CaptureParams captureParams = new CaptureParams();
        // The host fills quality, rotation, thumbnail size and location; quality stays 80 if it
        // does not set it.
        host.fillCaptureParams(captureParams);

        CameraSettings params = cameraDevice.getParameters();
        if (params == null) {
            Log.e(TAG, "Capture failed by getParameters failed. ");
            return false;
        }
        params.setJpegQuality(captureParams.jpegQuality);

        // Despite its name h holds the sensor orientation, and w holds the facing value.
        int h = cameraDevice.getSensorOrientation(cameraDevice.getCameraId());
        int w = cameraDevice.getFacing(cameraDevice.getCameraId());

        params.setRotation(CameraUtils.getJpegOrientation(captureParams.rotation, h, w));

        if (captureParams.thumbnailSize != null) {
            params.setThumbnailSize(captureParams.thumbnailSize);
        }

        if (captureParams.location != null) {
            params.setGpsLocation(new CameraSettings.GpsLocation(captureParams.location.getLatitude(), captureParams.location.getLongitude(), captureParams.location.getAltitude(), captureParams.location.getTime(), captureParams.location.getProvider()));
        }

        // In snapshot mode arg1 1 makes the host get onVideoStateChanged(false);
        // onSnapshotFinished later posts arg1 0, which gives true. In the photo path capturing is
        // set false here and jpegCallback sets it true when data arrives.
        if (useVideoCapture) {
            Message message = handler.obtainMessage();
            message.what = MSG_VIDEO_STATE_CHANGE;
            message.arg1 = 1;
            message.sendToTarget();
        } else if (host != null) {
            host.setCapturing(false);
        }
        // The parameters are applied before the take so quality, rotation, thumbnail and GPS apply
        // to this shot.
        cameraDevice.setParameters(params, false);

        if (useVideoCapture) {
            cameraDevice.takeVideoSnapshot(videoCallback);
        } else {
            cameraDevice.takePicture(jpegCallback, focusCallback, mirror, rotation);
        }

        return true;
    }

    /**
     * Gives the preview permit back only when it is held, so the count never rises above one; an
     * extra permit would let two starts run at once. Every queued host message, including an error
     * not yet delivered, is dropped before the device closes.
     */
    private void stopPreview() {
        if (previewSemaphore.availablePermits() == 0) {
            previewSemaphore.release();
        }
        handler.removeCallbacksAndMessages(null);
        cameraDevice.close();
    }

    /**
     * Returns the surface permit only if it is held, keeping at most one. A start waiting in
     * waitForSurface then wakes, but with surfaceReady still false it gives up.
     */
    private void releasePreviewLock() {
        if (surfaceSemaphore.availablePermits() == 0) {
            surfaceSemaphore.release();
        }
    }

    private static CooCamera getInstance() {
        if (instance == null) {
            instance = new CooCamera();
        }
        return instance;
    }

    /**
     * Despite the name, this returns CameraUtils.getDisplayOrientation, which is used for the
     * preview and the focus manager, not for the JPEG.
     */
    private int computeJpegRotation(int cameraId) {
        return CameraUtils.getDisplayOrientation(host.getSensorRotation(), cameraDevice.getSensorOrientation(cameraId), cameraDevice.getFacing(cameraId));
    }

    private boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Does nothing before initCamera has created the controller or after release; the outcome
     * arrives in cameraStateCallback or errorCallback.
     */
    private void openCamera() {
        if (cameraDevice != null && host != null) {
            int rotation = host.getDisplayRotation();
            cameraDevice.open(rotation, cameraStateCallback, errorCallback);
        }
    }

    /**
     * Runs on ON_CREATE and again on ON_RESUME if the camera is not yet ready. The controller is
     * created only once, but the handler and recorder are rebuilt on every call. Without
     * permission only the host is told, and cameraReady stays false.
     */
    private void initCamera () {
        Context context = host.getContext();
        if (hasCameraPermission(context)) {
            cameraApi = CameraFactory.resolveApi(CameraApi.AUTO);
            if (cameraDevice == null) {
                cameraDevice = CameraFactory.create(cameraApi);
            }

            handler = new CameraHandler();
            handler.setHost(host);

            // API_2 with host support gets Camera2VideoRecorder, API_2 without it gets the compat
            // recorder, and any other API gets Camera1VideoRecorder; all three report through
            // infoListener and errorListener.
            if (cameraApi == CameraApi.API_2) {
                if (host.isApi2Supported()) {
                    videoRecorder = new Camera2VideoRecorder(infoListener, errorListener);
                } else {
                    videoRecorder = new Camera2CompatVideoRecorder(infoListener, errorListener);
                }
            } else {
                videoRecorder = new Camera1VideoRecorder(infoListener, errorListener);
            }

            if (host.isAutoFocusEnabled()) {
                // Replaces the process-wide default uncaught-exception handler, and only when the
                // host enables auto focus; release sets it back to null.
                Thread.setDefaultUncaughtExceptionHandler(new CameraCrashHandler(cameraDevice, context));
            }

            // The host hears onCameraReady only after prepare succeeds.
            if (cameraDevice.prepare(context)) {
                cameraReady = true;
                host.onCameraReady(instance);
            }
        } else {
            host.onPermissionDenied();
        }
    }

    /**
     * Runs on ON_DESTROY. The surface permit is returned before taking the lock because a preview
     * start may hold the lock while waiting for that permit; freeing it first lets that thread
     * leave so the lock can be taken.
     */
    private void release () {
        releasePreviewLock();

        synchronized (lock) {
            cameraReady = false;
            CameraFactory.release(cameraApi);

            if (videoRecorder != null) {
                videoRecorder.release();
                videoRecorder = null;
            }
            // photoConfig is never assigned
            if (photoConfig != null) {
                throw null;
            }

            // With the instance cleared, the next open() builds a new object instead of reusing
            // this released one.
            instance = null;
            if (host != null) {
                host.setCamera(null);
                host = null;
            }
            cameraDevice = null;
            Thread.setDefaultUncaughtExceptionHandler(null);

            if (lifecycleOwner != null) {
                // Removing the observer stops later events from reaching a released camera.
                lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
                lifecycleOwner = null;
            }
        }
    }

    /**
     * Returns false once release has cleared the instance. Otherwise it marks a restart, so
     * onCameraClosed reopens the camera while resumed, pauses capture without the close flag and
     * closes the device. The surface permit is freed before locking for the same reason as in
     * release.
     */
    public boolean stopCamera (int id) {
        releasePreviewLock();

        synchronized (lock) {
            if (instance == null) {
                return false;
            }

            pendingRestart = true;

            pauseCapture(false);
            stopPreview();

            return true;
        }
    }

    /**
     * Message codes for CameraHandler; arg1 carries the camera id except where noted in
     * handleMessage.
     */
    private static final int MSG_CAMERA_OPEN = 1;
    private static final int MSG_PREVIEW_STARTED = 2;
    private static final int MSG_CAPTURE_STARTED = 3;
    private static final int MSG_VIDEO_RECORDING_CHANGED = 4;
    private static final int MSG_CAPTURING_CHANGED = 5;
    private static final int MSG_VIDEO_STATE_CHANGE = 6;
    private static final int MSG_ERROR = 257;

    /**
     * Runs on the main looper, so host callbacks posted here happen on the main thread. The host
     * is held weakly and messages are dropped once it is collected; initCamera sets it right after
     * construction.
     */
    private static class CameraHandler extends Handler {
        private WeakReference<CameraHost> host;
        public CameraHandler () {
            super(Looper.getMainLooper());
        }

        public void setHost (CameraHost h) {
            host = new WeakReference<>(h);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CameraHost h = host.get();
            if (h == null) {
                return;
            }
            int id = msg.arg1;
            switch (msg.what) {
                case MSG_CAMERA_OPEN:
                    h.onCameraOpened(id);
                    break;

                // The host becomes busy here; pauseCapture clears it.
                case MSG_PREVIEW_STARTED:
                    h.setBusy(true);
                    h.onPreviewStarted(id);
                    break;

                case MSG_CAPTURE_STARTED:
                    h.onCaptureStarted();
                    break;

                case MSG_VIDEO_RECORDING_CHANGED:
                    // arg1 carries the mirror flag; only reported when not mirrored
                    boolean recording = id == 0 ? true : false;
                    if (recording) {
                        boolean start = msg.arg2 == 1;
                        h.onVideoRecordingChanged(start);
                    }
                    break;

                case MSG_VIDEO_STATE_CHANGE:
                    // Here arg1 is a flag, not a camera id: 0 gives true and 1 gives false.
                    h.onVideoStateChanged(id == 0);
                    break;

                case MSG_CAPTURING_CHANGED:
                    boolean capturing = id == 0 ? true : false;
                    h.setCapturing(capturing);
                    break;

                // arg2 is the error code. Messages from onCameraOpenFailed leave arg2 at the
                // obtained default of 0.
                case MSG_ERROR:
                    int err = msg.arg2;
                    h.onCameraError(id, err);
            }
        }
    }

    /**
     * Runs when the controller reports open, open failure or close; the open path creates the
     * focus manager the rest of the class uses.
     */
    private final CameraController.OpenCallback cameraStateCallback = new CameraController.OpenCallback() {
        @Override
        public void onCameraOpened(int cameraId) {
            restartCount = 0;
            synchronized (lock) {
                // An open that finishes with no event yet, or after the owner has passed
                // ON_RESUME, closes right away; for example, if ON_PAUSE came while opening,
                // ON_RESUME.compareTo(ON_PAUSE) is -1 and the camera is closed.
                if (lifecycleState == null || Lifecycle.Event.ON_RESUME.compareTo(lifecycleState) < 0) {
                    stopPreview();
                    return;
                }

                if (cameraDevice != null) {
                    Message message = handler.obtainMessage();
                    message.what = MSG_CAMERA_OPEN;
                    message.arg1 = cameraId;
                    message.sendToTarget();

                    // Despite its name previewOrientation holds the facing value; a facing of 1
                    // turns mirroring on.
                    int previewOrientation = cameraDevice.getFacing(cameraId);
                    FocusManager.Config sessionConfig = host.createSessionConfig();

                    // Each open replaces the focus manager and reads capabilities now that the
                    // controller is open.
                    captureSession = new FocusManager(sessionConfig, captureCallback);
                    captureSession.setMirror(previewOrientation == 1 ? true : false);
                    captureSession.setCapabilities(getCapabilities());
                    cameraDevice.setFocusManager(captureSession);
                }
            }
        }

        @Override
        public void onCameraOpenFailed(int cameraId, String error) {
            // Counting attempts: the first open fails with the count at 0 and is retried, and
            // failures at counts 0 through 4 each retry, so the sixth failed open reports
            // MSG_ERROR. The count is then reset so a later open starts fresh.
            if (restartCount >= 5) {
                Log.e(TAG, "Has restarted the camera 5 times, I have no way to deal with it.");

                Message message = handler.obtainMessage();
                message.what = MSG_ERROR;
                message.arg1 = cameraId;
                message.sendToTarget();

                restartCount = 0;
                return;
            }

            // Retries stop once the owner is past ON_RESUME; unlike onCameraOpened, a null state
            // does not stop a retry.
            if (lifecycleState != null && Lifecycle.Event.ON_RESUME.compareTo(lifecycleState) < 0) {
                return;
            }

            Context context = host.getContext();
            // prepare is repeated before reopening; the host hears onCameraReady only if it
            // succeeds, but the reopen happens either way.
            if (cameraDevice.prepare(context)) {
                host.onCameraReady(instance);
            }
            openCamera();

            restartCount++;
        }

        @Override
        public void onCameraClosed(int cameraId) {
            if (captureSession != null) {
                captureSession.onCameraClosed();
            }

            // Reopens only when a restart was asked for and the last event is exactly ON_RESUME;
            // the flag is cleared either way, so a close during pause does not cause a later
            // reopen.
            if (pendingRestart && Lifecycle.Event.ON_RESUME == lifecycleState) {
                openCamera();
            }
            pendingRestart = false;
        }
    };

    private final CameraController.PreviewStartCallback sessionCallback = new CameraController.PreviewStartCallback() {
        @Override
        public void onPreviewStarted(int cameraId) {
            // The permit is released before the lock so the next startPreview can proceed even
            // while the lock is busy.
            previewSemaphore.release();
            synchronized (lock) {
                if (cameraDevice != null) {
                    captureSession.setPreviewRect(host.getPreviewRect());
                    int rotation = computeJpegRotation(cameraId);
                    captureSession.setDisplayOrientation(rotation);
                    captureSession.onPreviewStarted();

                    CameraSettings params = cameraDevice.getParameters();
                    if (params != null) {
                        boolean video = captureMode == CaptureMode.VIDEO;
                        // Focus mode follows the capture mode chosen in startPreview.
                        params.setFocusMode(captureSession.getFocusMode(video));
                        cameraDevice.setParameters(params, true);
                    }

                    Message message = handler.obtainMessage();
                    message.what = MSG_PREVIEW_STARTED;
                    message.arg1 = cameraId;
                    message.sendToTarget();
                }
            }
        }
    };

    /**
     * Error code 4 marks a restart, so the close that follows reopens the camera if the owner is
     * resumed. The focus manager is told the camera closed and the host gets the camera id and
     * code.
     */
    private final CameraController.ErrorCallback errorCallback = new CameraController.ErrorCallback() {
        @Override
        public void onError(int error, int cameraId) {
            Log.e(TAG, "Camera:" + cameraId + ",onError:" + error);
            if (4 == error) {
                pendingRestart = true;
            }

            if (captureSession != null) {
                captureSession.onCameraClosed();
            }

            Message message = handler.obtainMessage();
            message.what = MSG_ERROR;
            message.arg1 = cameraId;
            message.arg2 = error;
            message.sendToTarget();
        }
    };

    /**
     * Bridges the focus manager to the controller: it captures, applies focus and metering areas,
     * triggers and cancels auto focus, and reports capture start.
     */
    private final FocusManager.Listener captureCallback = new FocusManager.Listener() {
        @Override
        public boolean onCapture() {
            return capture();
        }

        @Override
        public void setFocusParameters() {
            // Focus and metering areas are copied only when the focus manager reports them
            // supported; the mode follows the capture mode and the trigger is reset to 0 before
            // the parameters are applied.
            CameraSettings params = cameraDevice.getParameters();

            if (params != null) {

                if (captureSession.isFocusAreaSupported()) {
                    params.setFocusAreas(captureSession.getFocusAreas());
                }

                if (captureSession.isMeteringAreaSupported()) {
                    params.setMeteringAreas(captureSession.getMeteringAreas());
                }

                boolean video = captureMode == CaptureMode.VIDEO;

                params.setFocusMode(captureSession.getFocusMode(video));

                params.setFocusTrigger(0);

                cameraDevice.setParameters(params, true);
            }
        }

        @Override
        public void onFocusStarted() {
        }

        @Override
        public void cancelAutoFocus() {
            // The focus mode and trigger are restored before the cancel, so the camera leaves auto
            // focus with the mode the current capture mode needs.
            if (cameraDevice != null) {
                CameraSettings p = cameraDevice.getParameters();

                if (p != null) {
                    p.setFocusMode(captureSession.getFocusMode(captureMode == CaptureMode.VIDEO));
                    p.setFocusTrigger(0);

                    cameraDevice.setParameters(p, true);
                }

                cameraDevice.cancelAutoFocus();
            }
        }

        @Override
        public void onCaptureStarted() {
            Message message = handler.obtainMessage();
            message.what = MSG_CAPTURE_STARTED;
            message.sendToTarget();
        }

        @Override
        public void onFocusFinished() {
        }

        @Override
        public void autoFocus() {
            if (cameraDevice != null && captureSession != null) {
                // The focus manager is passed as the controller's focus callback.
                cameraDevice.autoFocus(captureSession);
            }
        }
    };

    /**
     * Passed to takePicture. It posts the mirror flag as arg1 and push as arg2, and CameraHandler
     * tells the host only when arg1 is 0.
     */
    private final CameraController.CaptureStateCallback focusCallback = new CameraController.CaptureStateCallback() {
        @Override
        public void onCaptureStateChanged(int state, boolean push) {
            Message message = handler.obtainMessage();
            message.what = MSG_VIDEO_RECORDING_CHANGED;
            message.arg1 = mirror ? 1 : 0;
            message.arg2 = push ? 1 : 0;
            message.sendToTarget();
        }
    };

    private final CameraController.PictureCallback jpegCallback = new CameraController.PictureCallback() {
        @Override
        public void onPictureTaken(byte [] image, int format) {
            // Capturing turns true here after capture() set it false; the second argument passed
            // on is the picture format.
            if (host != null) {
                host.setCapturing(true);
                host.onPhotoData(image, format);
            }
        }
    };

    /**
     * Snapshot data reaches the host without the capturing flag. onSnapshotFinished posts arg1 0,
     * pairing with the arg1 1 sent by capture().
     */
    private final CameraController.VideoSnapshotCallback videoCallback = new CameraController.VideoSnapshotCallback() {
        @Override
        public void onPictureTaken(byte [] image, int format) {
            if (host != null) {
                host.onPhotoData(image, format);
            }
        }

        @Override
        public void onCaptureStateChanged(int state, boolean push) {
            Message message = handler.obtainMessage();
            message.what = MSG_VIDEO_RECORDING_CHANGED;
            message.arg1 = mirror ? 1 : 0;
            message.arg2 = push ? 1 : 0;
            message.sendToTarget();
        }

        @Override
        public void onSnapshotFinished() {
            Message message = handler.obtainMessage();
            message.what = MSG_VIDEO_STATE_CHANGE;
            message.arg1 = 0;
            message.sendToTarget();
        }
    };

    private final CameraController.PreviewFrameCallback previewFrameCallback = new CameraController.PreviewFrameCallback() {
        @Override
        public void onPreviewFrame(byte[] frame, int type, int size) {
            // Set only when startPhotoPreview is asked for preview frames; the size argument is
            // not passed on.
            if (host != null) {
                host.onVideoFrame(frame, type);
            }
        }
    };

    private final MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mediaRecorder, int what, int extra) {
            // The first stop argument is the capture config's autoFocus, or false when
            // startVideoPreview has not run.
            if (videoRecorder != null && videoRecorder.isRecording()) {
                // captureConfig is set only by startVideoPreview(), so it may still be null here.
                videoRecorder.stop(captureConfig != null && captureConfig.autoFocus, VideoRecorder.StopReason.VIDEO_STOP_ERROR_STATE);
            }
        }
    };

    private final MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            // Only the two limit codes stop a recording: reaching the duration given to
            // startRecording yields VIDEO_STOP_MAX_DURATION_STATE and reaching the file-size limit
            // yields VIDEO_STOP_MAX_FILE_SIZE_STATE; all other info codes are ignored.
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ||
                    what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {

                VideoRecorder.StopReason state = what ==
                        MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ?
                        VideoRecorder.StopReason.VIDEO_STOP_MAX_DURATION_STATE :
                        VideoRecorder.StopReason.VIDEO_STOP_MAX_FILE_SIZE_STATE;
                if (videoRecorder != null && videoRecorder.isRecording()) {
                    videoRecorder.stop(captureConfig != null && captureConfig.autoFocus, state);
                }
            }
        }
    };

    public enum Orientation {
        NONE, HORIZONTAL, VERTICAL
    }

    public enum CaptureMode {
        PHOTO, VIDEO
    }

    /**
     * Filled by the host in capture(); rotation stays 0 and thumbnail and location stay null
     * unless the host sets them.
     */
    public static class CaptureParams {
        public byte jpegQuality = 80;
        public byte thumbnailQuality = 80;
        public Location location;
        public int rotation;
        public CameraSize thumbnailSize;
    }

    /**
     * Created and filled from previewConfig in startVideoPreview; its autoFocus is read by the
     * recorder listeners when they stop a recording.
     */
    public class CaptureConfig {
        public int templateType = 1;
        public boolean autoFocus = false;
        int previewWidth, previewHeight;
        int captureWidth, captureHeight;

        public CaptureConfig() {

        }
    }

    /**
     * Filled by the host in startPhotoPreview, where zero or negative sizes become 1280x720 and
     * flashMode is passed to the controller as given.
     */
    public static class PreviewParams {
        public boolean autoFocus = true;
        public CameraController.MeteringMode meteringMode = null;
        public CameraCapabilities.FlashMode flashMode = null;

        public int previewWidth, previewHeight;
        public int captureWidth, captureHeight;

        public int templateType;

        public PreviewParams() {

        }
    }

    /**
     * Reused across startVideoPreview calls; unless the host changes them, capture is 1280x1280
     * here, while the photo path falls back to 1280x720.
     */
    public class PreviewConfig {
        public int previewWidth = 1280;
        public int previewHeight = 720;

        public int captureWidth = 1280;
        public int captureHeight = 1280;

        public boolean autoFocus = true;

        public PreviewConfig() {
        }
    }

    /** What the gesture views ask of the camera screen. */
    public interface UiCallback {
        void onHorizontalScroll();

        int getDisplayOrientation();
    }

    /**
     * Methods reached through CameraHandler run on the main thread; the rest run on whatever
     * thread the calling path is on, such as a preview worker or a controller callback.
     */
    public interface CameraHost {
        SurfaceTexture getPreviewSurface();

        Context getContext();

        boolean isApi2Supported();

        int getSensorRotation();

        int getDisplayRotation();

        Rect getPreviewRect();

        void onCameraReady(CooCamera c);

        void onCameraOpened (int cameraId);

        void onVideoRecordingChanged (boolean start);

        boolean isAutoFocusEnabled();

        void onPreviewStarted (int cameraId);

        void onPermissionDenied();

        void onCameraError (int cameraId, int err);

        void setBusy(boolean b);

        void setCamera(CooCamera c);

        void setCapturing(boolean b);

        void onCaptureStarted();

        void onVideoStateChanged(boolean preview);

        void onPhotoData(byte[] bytes, int rotation);

        void onVideoFrame(byte[] bytes, int rotation);

        FocusManager.Config createSessionConfig();

        void fillCaptureParams(CaptureParams params);

        void fillPhotoConfig(PreviewConfig config);

        void fillPreviewParams(PreviewParams params);
    }

    /**
     * Handles every event through ON_ANY and ignores other owners. The event is stored before
     * acting so the ON_RESUME checks in callbacks and preview starts see it.
     */
    private final LifecycleObserver lifecycleObserver = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (source != lifecycleOwner) {
                return;
            }
            CooCamera.this.lifecycleState = event;
            switch (event) {
                case ON_CREATE:
                    initCamera();
                    break;
                case ON_RESUME:
                    // A missing surface at resume takes the surface permit, so the next preview
                    // start waits up to 3 s for updatePreviewSurfaceReady(true).
                    if (host.getPreviewSurface() == null) {
                        Log.w(TAG, "onResume updatePreviewSurfaceReadyState(false)");
                        updatePreviewSurfaceReady(false);
                    }
                    if (cameraReady) {
                        Context context = host.getContext();

                        if (hasCameraPermission(context)) {
                            openCamera();
                        } else {
                            host.onPermissionDenied();
                        }
                    } else {
                        // If ON_CREATE left the camera unready, setup is tried again. When it
                        // still fails the host gets onCameraError(0, 5), even after a permission
                        // denial has already been reported.
                        initCamera();

                        if (cameraReady) {
                            openCamera();
                        } else {
                            host.onCameraError(0, 5);
                        }
                    }
                    break;
                case ON_PAUSE:
                    // A start waiting for the surface is woken by the returned permit; it then
                    // sees the paused state and gives up, which frees the lock for the pause steps
                    // below.
                    if (surfaceSemaphore.hasQueuedThreads()) {
                        Log.i(TAG, "OnPaused but waiting Preview Surface!");
                        surfaceSemaphore.release();
                    }

                    if (cameraReady) {
                        // With the close flag, any recording is stopped on both API paths before
                        // the preview stops and the device closes.
                        pauseCapture(true);
                        stopPreview();
                    }
                    break;
                case ON_DESTROY:
                    release();
                    break;
            }
        }
    };

    /**
     *  暂停捕获.
     */
    private void pauseCapture(boolean closeCamera) {
        if (host != null) {
            host.setBusy(false);
        }

        // Under API_2 a recording stops only when the camera is closing, so stopCamera keeps it
        // running; other APIs stop it on every pause.
        if (videoRecorder != null && videoRecorder.isRecording()) {
            if (isApi2()) {
                if (closeCamera) {
                    videoRecorder.stop(true, VideoRecorder.StopReason.VIDEO_STOP_BY_ON_PAUSE_STATE);
                }
            } else {
                videoRecorder.stop(true, VideoRecorder.StopReason.VIDEO_STOP_BY_ON_PAUSE_STATE);
            }
        }
        if (captureSession != null) {
            captureSession.onPreviewStopped();
        }
        if (cameraDevice != null) {
            cameraDevice.stopPreview();
        }
    }

    /**
     * Runs on the worker from startPreview. True means the controller accepted the start and the
     * preview permit stays held until onPreviewStarted; false makes the caller release it.
     */
    private boolean startPhotoPreview(boolean previewCallback) {
        CameraSettings params;
        if (host != null) {
            // 从回调中得到我们所需要的参数
            PreviewParams previewParams = new PreviewParams();
            // The host fills the parameters outside the lock.
            host.fillPreviewParams(previewParams);

            synchronized (lock) {
                if (cameraDevice == null) {
                    return false;
                }

                params = cameraDevice.getParameters();
                if (params == null) {
                    return false;
                }

                if (previewParams.autoFocus) {
                    params.enableAutoFocus();
                }

                params.setTemplateType(previewParams.templateType);

                // For example, a host that leaves both preview fields at 0 gets 1280x720; the
                // capture size uses the same fallback.
                if (previewParams.previewWidth <= 0 || previewParams.previewHeight <= 0) {
                    previewParams.previewWidth = 1280;
                    previewParams.previewHeight = 720;
                }
                if (previewParams.captureWidth <= 0 || previewParams.captureHeight <= 0) {
                    previewParams.captureWidth = 1280;
                    previewParams.captureHeight = 720;
                }

                params.setPreviewSize(new CameraSize(previewParams.previewWidth, previewParams.previewHeight));
                params.setPictureSize(new CameraSize(previewParams.captureWidth, previewParams.captureHeight));

                int bytesPerPixel = 3;
                // With the 1280x720 fallback: 1280 * 720 * 3 / 6 = 460800.
                bufferSize = previewParams.captureWidth * previewParams.captureHeight * bytesPerPixel / 6;

                cameraDevice.setFlashMode(previewParams.flashMode);
                cameraDevice.setParameters(params, true);

                SurfaceTexture surface = host.getPreviewSurface();
                if (surface == null) {
                    // 等待预览界面中的surface生成，超时的话，就要取消这次的预览.
                    try {
                        // This waits while holding the lock, so other lock users block up to 3 s;
                        // release and stopCamera free the surface permit before locking for this
                        // reason.
                        waitForSurface();
                    } catch (RuntimeException e) {
                        Log.e(TAG, "" + e.getMessage());
                        return false;
                    }

                    surface = host.getPreviewSurface();
                }

                // The start stops if the surface is still not ready or missing, or the owner has
                // passed ON_RESUME while waiting.
                if (!surfaceReady || surface == null || lifecycleState == null ||
                        Lifecycle.Event.ON_RESUME.compareTo(lifecycleState) < 0) {
                    return false;
                }
                // Passing null removes a frame callback left from an earlier start.
                if (previewCallback) {
                    cameraDevice.setPreviewCallback(previewFrameCallback);
                } else {
                    cameraDevice.setPreviewCallback(null);
                }

                if (cameraDevice.setPreviewTexture(surface)) {
                    int rotation = computeJpegRotation(cameraDevice.getCameraId());
                    return cameraDevice.startPreview(sessionCallback, rotation);
                }
            }
        }

        return false;
    }

    /**
     * Unlike the photo path there is no zero-size fallback; the host's config is copied into
     * captureConfig before locking, flash mode is cleared, and the template type is fixed rather
     * than host-chosen.
     */
    private boolean startVideoPreview () {
        if (host != null) {
            if (previewConfig == null) {
                previewConfig = new PreviewConfig();
            }
            host.fillPhotoConfig(previewConfig);

            if (captureConfig == null) {
                captureConfig = new CaptureConfig();
            }
            captureConfig.previewWidth = previewConfig.previewWidth;
            captureConfig.previewHeight = previewConfig.previewHeight;
            captureConfig.captureWidth = previewConfig.captureWidth;
            captureConfig.captureHeight = previewConfig.captureHeight;

            synchronized (lock) {
                CameraSettings params;
                if (cameraDevice == null) {
                    return false;
                }

                params = cameraDevice.getParameters();
                if (params == null) {
                    return false;
                }

                if (previewConfig.autoFocus) {
                    params.enableAutoFocus();
                }

                params.setTemplateType(256);

                params.setPreviewSize(new CameraSize(previewConfig.previewWidth, previewConfig.previewHeight));
                params.setPictureSize(new CameraSize(previewConfig.captureWidth, previewConfig.captureHeight));

                cameraDevice.setFlashMode(null);
                cameraDevice.setParameters(params, true);

                SurfaceTexture surface = host.getPreviewSurface();
                if (surface == null) {
                    try {
                        waitForSurface();
                    } catch (RuntimeException e) {
                        Log.e(TAG, "" + e.getMessage());
                        return false;
                    }

                    surface = host.getPreviewSurface();
                }

                if (!surfaceReady || surface == null || lifecycleState == null || Lifecycle.Event.ON_RESUME.compareTo(lifecycleState) < 0) {
                    return false;
                }

                if (cameraDevice.setPreviewTexture(surface)) {
                    int rotation = computeJpegRotation(cameraDevice.getCameraId());
                    return cameraDevice.startPreview(sessionCallback, rotation);
                }
            }
        }

        return false;
    }

    /**
     * Returns at once when the surface is ready. Otherwise it waits up to 3000 ms for the permit
     * and gives it straight back; a timeout throws, and each caller turns that into a false
     * result. An interrupt is printed and the start continues.
     */
    private void waitForSurface() {
        try {
            if (!surfaceReady) {
                if (!surfaceSemaphore.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                    Log.d(TAG, "Time out waiting for surface.");
                    throw new RuntimeException("Time out waiting for surface.");
                } else {
                    surfaceSemaphore.release();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void startPreview (final boolean previewCallback, CaptureMode mode) {
        try {
            // If a previous start does not finish within 1 s, this request is dropped. The surface
            // permit is returned as well if it is held.
            if (!previewSemaphore.tryAcquire(1000, TimeUnit.MILLISECONDS)) {
                Log.d(TAG, "Time out waiting for startPreview.");
                releasePreviewLock();
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The mode is set before the worker starts so the worker and later focus callbacks read
        // it.
        this.captureMode = mode;
        // The start runs on a new thread, so the caller is not blocked by the surface wait of up
        // to 3 seconds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The permit is released only on failure; on success onPreviewStarted releases it.
                if (captureMode == CaptureMode.VIDEO) {
                    if (!startVideoPreview()) {
                        previewSemaphore.release();
                    }
                } else if (!startPhotoPreview(previewCallback)) {
                    previewSemaphore.release();
                }
            }
        }).start();
    }

    /**
     * Only a change of state acts, so repeated calls with the same value leave the permit count
     * alone. Reporting not ready takes the permit, blocking if it is already held, and reporting
     * ready returns it before the flag flips.
     */
    public void updatePreviewSurfaceReady (boolean ready) {
        if (ready != surfaceReady) {
            if (ready) {
                Log.i(TAG, "Preview Surface is ready!");
                surfaceSemaphore.release();
                surfaceReady = true;
            } else {
                try {
                    Log.i(TAG, "Preview Surface is not ready!");
                    surfaceReady = false;
                    surfaceSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
