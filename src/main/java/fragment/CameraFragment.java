/*
 * Hosts a camera preview on a TextureView for CooCamera. The camera calls back here for the
 * surface, rotation, preview sizes and capture parameters, and the answers come from
 * AppPreferences and the camera settings. A shutter press goes through onShutterClick, an optional
 * countdown, then shoot. In photo mode the captured bytes arrive in onPhotoData, are written to
 * the cache and go to PreviewPhotoActivity. In video mode the recording fills a pending MediaStore
 * row that onRecordingStopped publishes and opens in PreviewVideoActivity. Mode, ratio and
 * preference changes restart the preview, and an open beauty panel lifts the shutter controls and
 * hides the host's mode bar.
 */
package fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import beauty.camera.sticker.FuApplication;
import beauty.camera.sticker.activity.PreviewPhotoActivity;
import beauty.camera.sticker.activity.PreviewVideoActivity;
import beauty.camera.sticker.activity.SettingsActivity;
import beauty.camera.sticker.ui.BeautyCameraControlView;
import beauty.camera.sticker.ui.CameraMenuToolbar;
import beauty.camera.sticker.ui.CountDownView;
import beauty.camera.sticker.ui.ExposureVerticalSeekBar;
import beauty.camera.sticker.ui.FocusView;
import beauty.camera.sticker.ui.MyPreviewGestures;
import beauty.camera.sticker.ui.ShutterButton;
import beauty.camera.sticker.photoeditor.R;

import com.fenvaro.lib.cameracompat.CameraCapabilities;
import com.fenvaro.lib.cameracompat.CameraSettings;
import com.fenvaro.lib.cameracompat.CooCamera;
import com.fenvaro.lib.cameracompat.FocusManager;
import com.fenvaro.lib.cameracompat.KeyUtil;
import com.fenvaro.lib.cameracompat.MediaStoreCompat;
import com.fenvaro.lib.cameracompat.MediaViewModel;
import com.fenvaro.lib.cameracompat.VideoRecorder;
import com.fenvaro.lib.cameracompat.VideoSize;
import com.fenvaro.lib.cameracompat.preferences.ListPreference;
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup;
import com.fenvaro.lib.cameracompat.preferences.PreferenceStores;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import mode.CameraMode;
import naming.FileNameUtil;
import preference.AppPreferences;
import processor.FaceUnityProcessor;
import storage.SaveConstants;

/**
 * The home screen's camera, in photo or video mode. It asks for the permissions it needs with the
 * request codes its activity answers: 1 storage, 2 camera, 3 microphone.
 */
public class CameraFragment extends Fragment implements CameraMenuToolbar.ToolbarCallback, CooCamera.CameraHost,
        CooCamera.UiCallback, TextureView.SurfaceTextureListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "CameraFragment";
    /** The longest video, in milliseconds. */
    private static final int MAX_VIDEO_MS = 60_000;

    private OnCameraUiListener uiListener;
    private CameraMenuToolbar toolbar;
    private CameraMode cameraMode = CameraMode.PHOTO;
    private boolean paused;
    /**
     * Holds the request codes already sent. request() adds to it, so each permission group is
     * asked at most once while this fragment instance lives, even after a denial.
     */
    private final Set<Integer> asked = new HashSet<>();

    /**
     * Null until the camera reports itself through onCameraReady or setCamera, so every handler
     * that uses it checks for null first.
     */
    private CooCamera camera;
    private SurfaceTexture previewSurface;
    private View previewFrame;
    private View grid;
    private FocusView focusView;
    private CountDownView countDown;
    private ShutterButton shutter;
    /** The shutter and the Beauty and Filter labels beside it, which the open beauty panel lifts above its top. */
    private View[] liftedByBeautyPanel;
    /**
     * Built in createSessionConfig; until then updateTouchToShoot has nothing to change.
     */
    private FocusManager.Config sessionConfig;
    private AppPreferences prefs;
    private com.fenvaro.lib.cameracompat.preferences.CameraSettings cameraSettings;
    private PreferenceGroup settingsGroup;
    private MediaViewModel mediaViewModel;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The running video's MediaStore row and its open write descriptor. Both are set in
     * startRecording and cleared in onRecordingStopped.
     */
    private Uri recordingUri;
    private ParcelFileDescriptor recordingFile;
    private long recordingStart;
    /**
     * Together with previewing, this lets onSurfaceTextureAvailable spot a camera that opened but
     * never started its preview; onPreviewStarted and setBusy keep previewing current.
     */
    private boolean cameraOpened;
    private boolean previewing;
    private BeautyCameraControlView beautyPanel;
    /**
     * False until the first open, which goes through initWithMode; later opens only switch the
     * mode and the tab.
     */
    private boolean beautyPanelReady;

    /** What the camera asks of the screen around it. */
    public interface OnCameraUiListener {
        void applyIconTheme(boolean darkTheme);

        void applyTransparentBars();

        void hideBottomModeView(int color);

        void showBottomModeView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement OnCameraUiListener,
        // which onResume and the beauty panel code rely on.
        uiListener = (OnCameraUiListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The stored name must match a CameraMode constant or valueOf throws; without
            // arguments or the key, the mode stays PHOTO.
            cameraMode = CameraMode.valueOf(getArguments().getString("CameraMode", CameraMode.PHOTO.name()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        toolbar = view.findViewById(R.id.camera_menu_toolbar);
        toolbar.setCallback(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prefs = AppPreferences.getInstance(requireContext());
        cameraSettings = new com.fenvaro.lib.cameracompat.preferences.CameraSettings(PreferenceStores.getDataStore(requireContext()), requireContext()) {
            @Override
            public void initPreference(PreferenceGroup group, int scopeType, KeyUtil keyUtil) {
            }
        };
        // fillCaptureParams reads the JPEG quality preference from this group.
        settingsGroup = cameraSettings.getPreferenceGroup(R.xml.camera_preferences, 0, null);
        mediaViewModel = new ViewModelProvider(this).get(MediaViewModel.class);

        previewFrame = view.findViewById(R.id.camera_preview_frame);
        grid = view.findViewById(R.id.camera_grid);
        focusView = view.findViewById(R.id.camera_focus);
        countDown = view.findViewById(R.id.camera_countdown);
        shutter = view.findViewById(R.id.camera_shutter);
        TextureView texture = view.findViewById(R.id.camera_texture);
        texture.setSurfaceTextureListener(this);
        // Until the camera's first frame the screen's dark background shows through.
        texture.setOpaque(false);
        MyPreviewGestures gestures = view.findViewById(R.id.camera_gestures);
        gestures.setUICallback(this);
        // Taps reach the camera only once it exists; before that they are dropped.
        gestures.addTapListener((x, y) -> {
            if (camera != null) {
                camera.onSingleTapUp(x, y);
            }
        });
        ExposureVerticalSeekBar exposure = view.findViewById(R.id.camera_exposure);
        exposure.setPositionRange(12, -12);
        exposure.setOnExposureProgressListener(this::setExposure);
        // When the countdown that onShutterClick starts ends, it calls shoot, so a timed shot
        // takes the same photo or video path as an untimed one.
        countDown.setCountDownFinishedListener(this::shoot);
        shutter.setOnClickListener(v -> onShutterClick());
        shutter.setVideoDuration(MAX_VIDEO_MS);
        // Position 1 is the video shutter and 0 the photo shutter, the same mapping setCameraMode
        // uses.
        shutter.setModeByPosition(cameraMode == CameraMode.VIDEO ? 1 : 0);
        beautyPanel = view.findViewById(R.id.camera_beauty_panel);
        // The panel's sliders drive a renderer built by FaceUnityProcessor, and a close from
        // inside the panel goes through closeBeautyPanel.
        beautyPanel.setOnFUControlListener(new FaceUnityProcessor.Builder(requireContext()).build());
        beautyPanel.setCameraUiListener(this::closeBeautyPanel);
        // The open panel, laid out at the bottom, lifts the shutter and its labels above its top; closing it sets them back.
        liftedByBeautyPanel = new View[]{shutter, view.findViewById(R.id.camera_beauty), view.findViewById(R.id.camera_filter)};
        beautyPanel.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            for (View lifted : liftedByBeautyPanel) {
                // getBottom is the layout position without translation, so repeated layouts set
                // the lift rather than add to it. For a panel top of 1500 and a shutter bottom of
                // 1700 the shutter moves up 200 px, and a view already above the top gets min(0,
                // positive), which is 0.
                lifted.setTranslationY(Math.min(0, t - lifted.getBottom()));
            }
        });
        // Show type 2 opens the beauty tabs and 3 the filter and makeup tabs.
        view.findViewById(R.id.camera_beauty).setOnClickListener(v -> openBeautyPanel(2));
        view.findViewById(R.id.camera_filter).setOnClickListener(v -> openBeautyPanel(3));

        grid.setVisibility(prefs.getBoolean("pref_grid", false) ? View.VISIBLE : View.GONE);
        // Posted so the frame has been measured and getWidth is non-zero when applyRatio derives
        // the height.
        previewFrame.post(this::applyRatio);
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(this);
        // The camera object itself reaches this fragment later, through onCameraReady or
        // setCamera.
        CooCamera.open(getViewLifecycleOwner(), this);
    }

    @Override
    public void onDestroyView() {
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this);
        // Drops pending handler posts, which are the progress tick and the recording-stop
        // callback, along with the view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        uiListener.applyTransparentBars();
        uiListener.applyIconTheme(false);
        // An open beauty panel keeps the mode bar hidden.
        if (!beautyPanel.isShown()) {
            uiListener.showBottomModeView();
        }
        toolbar.refreshMenuState();
        // While the host has marked the camera paused through setPaused, no permission prompt is
        // raised.
        if (!paused) {
            requestPermissions();
        }
    }

    public void setCameraMode(CameraMode cameraMode) {
        boolean changed = this.cameraMode != cameraMode;
        this.cameraMode = cameraMode;
        // Asked again because video mode adds the microphone to the permissions needed.
        if (isResumed() && !paused) {
            requestPermissions();
        }
        // A mode set before onViewCreated only stores the value, which onViewCreated then applies
        // to the shutter.
        if (changed && shutter != null) {
            if (camera != null) {
                // A running video is stopped and the countdown cancelled, so neither can carry
                // over into the new mode; the preview then restarts with the new capture mode.
                camera.stopRecording();
            }
            countDown.cancel();
            shutter.setModeByPosition(cameraMode == CameraMode.VIDEO ? 1 : 0);
            updateTouchToShoot();
            restartPreview();
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** The other camera opens: its id is stored in the camera settings, and the camera restarts. */
    @Override
    public void onCameraSwitch() {
        // Switching is refused before the camera exists and while it records.
        if (camera == null || camera.isRecording()) {
            return;
        }
        // Alternates between ids 0 and 1: any stored id other than 0 switches back to 0.
        int next = cameraSettings.getCameraId() == 0 ? 1 : 0;
        cameraSettings.getSharedPreferences().putInt(com.fenvaro.lib.cameracompat.preferences.CameraSettings.KEY_CAMERA_ID, next);
        camera.stopCamera(next);
    }

    @Override
    public void onRatioChanged(int newRatio) {
        applyRatio();
        // The preview restarts once the frame has its new size, which focus taps are mapped against.
        previewFrame.post(this::restartPreview);
    }

    /** The beauty (showType 2) or filter and makeup (3) panel opens over the home's mode bar. */
    private void openBeautyPanel(int showType) {
        if (beautyPanelReady) {
            // Opened again, it keeps its levels and starts on its first tab, as initWithMode starts it.
            // The mode comes first: the tab's slider goes to the bar of the mode set.
            beautyPanel.setFilterMode(showType == 3);
            beautyPanel.findViewById(showType == 3 ? R.id.filter_box : R.id.beauty_skin_box).performClick();
            beautyPanel.setVisibility(View.VISIBLE);
        } else {
            beautyPanel.initWithMode(showType, 0);
            beautyPanelReady = true;
        }
        // The mode bar is hidden in the panel's background colour, and closeBeautyPanel shows it
        // again.
        uiListener.hideBottomModeView(ContextCompat.getColor(requireContext(), R.color.fu_panel_background));
    }

    /** Closes the open beauty panel and shows the home's mode bar again; false when none is open. */
    public boolean closeBeautyPanel() {
        // isShown is false when the panel or any ancestor is hidden, and beautyPanel is null
        // before onViewCreated, so both cases report that nothing was closed.
        if (beautyPanel == null || !beautyPanel.isShown()) {
            return false;
        }
        beautyPanel.setVisibility(View.GONE);
        // The lifts are cleared here directly rather than left to the layout listener.
        for (View lifted : liftedByBeautyPanel) {
            lifted.setTranslationY(0);
        }
        uiListener.showBottomModeView();
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Grid and touch changes apply in place. Flash and HD preview change what
        // fillPreviewParams fills in, so the preview restarts.
        if ("pref_grid".equals(key)) {
            grid.setVisibility(prefs.getBoolean("pref_grid", false) ? View.VISIBLE : View.GONE);
        } else if ("pref_touch".equals(key)) {
            updateTouchToShoot();
        } else if ("key_flash_mode".equals(key) || "pref_preview".equals(key)) {
            restartPreview();
        }
    }

    /** The preview frame takes the chosen ratio's shape (1 is 1:1, 2 is 3:4, 3 is 9:16) at full width. */
    private void applyRatio() {
        int ratio = prefs.getInt("key_preview_ratio", 2);
        int width = previewFrame.getWidth();
        ViewGroup.LayoutParams params = previewFrame.getLayoutParams();
        // For a frame 1080 px wide, ratio 1 gives 1080, ratio 2 gives 1440, and any other value
        // gives 1920 (16:9). Integer division rounds down.
        params.height = ratio == 1 ? width : ratio == 2 ? width * 4 / 3 : width * 16 / 9;
        previewFrame.setLayoutParams(params);
    }

    private void restartPreview() {
        // Skipped without a camera or a surface, and while recording, so a preference or mode
        // change cannot restart the preview under a running video.
        if (camera != null && previewSurface != null && !camera.isRecording()) {
            camera.startPreview(false, captureMode());
        }
    }

    private CooCamera.CaptureMode captureMode() {
        return cameraMode == CameraMode.VIDEO ? CooCamera.CaptureMode.VIDEO : CooCamera.CaptureMode.PHOTO;
    }

    private void updateTouchToShoot() {
        if (sessionConfig != null) {
            // Tap-to-capture is on only in photo mode with pref_touch set; in video mode a tap
            // never captures.
            sessionConfig.captureOnTap = cameraMode == CameraMode.PHOTO && prefs.getBoolean("pref_touch", false);
        }
    }

    private void setExposure(int progress) {
        if (camera != null) {
            CameraSettings params = camera.getParameters();
            // Null parameters leave nothing to change, and the new compensation takes effect only
            // through applyParameters.
            if (params != null) {
                params.setExposureCompensation(progress);
                camera.applyParameters(params);
            }
        }
    }

    /** The shutter takes a photo or starts a video after the toolbar's countdown, or stops a video. */
    private void onShutterClick() {
        // Ignored until the camera exists and while a countdown runs, so repeated taps cannot
        // start a second shot.
        if (camera == null || countDown.isCounting()) {
            return;
        }
        if (camera.isRecording()) {
            camera.stopRecording();
            return;
        }
        int seconds = prefs.getCountdown();
        // With a countdown, shoot runs from the countdown's finished listener; a value of 0 or
        // less shoots at once.
        if (seconds > 0) {
            countDown.startCountDown(seconds, true);
        } else {
            shoot();
        }
    }

    private void shoot() {
        if (camera == null) {
            return;
        }
        if (cameraMode == CameraMode.VIDEO) {
            startRecording();
        } else {
            camera.takePicture();
        }
    }

    /** Records into a new pending MediaStore video; the preview screen opens when it ends. */
    private void startRecording() {
        ContentResolver resolver = requireContext().getContentResolver();
        // Inserts a pending 1280x720 row in the save folder. A null uri means the insert failed,
        // and nothing is recorded.
        Uri uri = MediaStoreCompat.insertVideo(resolver, SaveConstants.SAVE_DIR, new VideoSize(1280, 720), null);
        if (uri == null) {
            return;
        }
        try {
            recordingFile = resolver.openFileDescriptor(uri, "w");
        } catch (IOException e) {
            Log.e(TAG, "startRecording", e);
            // Removes the row just inserted when its file can't be opened for writing.
            resolver.delete(uri, null, null);
            return;
        }
        recordingUri = uri;
        // The stop callback is posted to the main-thread handler, so onRecordingStopped runs on
        // the main thread where it touches views. MAX_VIDEO_MS is passed as the length limit.
        if (!camera.startRecording(recordingFile.getFileDescriptor(), MAX_VIDEO_MS, reason -> handler.post(this::onRecordingStopped))) {
            // recordingUri is cleared first, so onRecordingStopped only closes the descriptor and
            // resets the shutter without opening a preview; the row is deleted afterwards.
            recordingUri = null;
            onRecordingStopped();
            mediaViewModel.delete(uri, null, null, resolver);
            return;
        }
        // The progress start time uses elapsed realtime, so changes to the wall clock don't shift
        // it.
        recordingStart = SystemClock.elapsedRealtime();
        shutter.setButtonActivated(true);
        shutter.showProgress();
        handler.post(progressTick);
    }

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 100 ms while recording and stops reposting once recording ends;
            // 2.35 s into a video the shutter shows 2350.
            if (camera != null && camera.isRecording()) {
                shutter.setProgress((int) (SystemClock.elapsedRealtime() - recordingStart));
                handler.postDelayed(this, 100);
            }
        }
    };

    private void onRecordingStopped() {
        // Removes the tick first so no progress update lands after the shutter is reset.
        handler.removeCallbacks(progressTick);
        shutter.setButtonActivated(false);
        shutter.hideProgress();
        if (recordingFile != null) {
            try {
                recordingFile.close();
            } catch (IOException e) {
                Log.e(TAG, "close", e);
            }
            recordingFile = null;
        }
        // Takes the uri and clears it in one step, so a second stop call finds null and opens no
        // second preview.
        Uri uri = recordingUri;
        recordingUri = null;
        if (uri != null && isAdded()) {
            // finishPending publishes the pending row. A null result, or a fragment detached by
            // then, opens nothing.
            mediaViewModel.finishPending(uri, requireContext().getContentResolver(), saved -> {
                if (saved != null && isAdded()) {
                    Intent intent = new Intent(requireContext(), PreviewVideoActivity.class);
                    intent.setData(saved);
                    intent.putExtra("img_top_margin", previewFrame.getTop());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onPhotoData(byte[] bytes, int rotation) {
        // Nothing is saved once the fragment is detached, or when the capture came back null or
        // empty.
        if (!isAdded() || bytes == null || bytes.length == 0) {
            return;
        }
        long time = System.currentTimeMillis();
        File dir = new File(requireContext().getCacheDir(), "camera");
        dir.mkdirs();
        // Named from the capture time, the same time that goes out as the time extra.
        File file = new File(dir, FileNameUtil.createFileName(time) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "onPhotoData", e);
            return;
        }
        Intent intent = new Intent(requireContext(), PreviewPhotoActivity.class);
        intent.putExtra("path", file.getAbsolutePath());
        // The rotation travels as a string. The margins let the preview place the photo where the
        // frame was: a 2000 px parent with the frame ending at 1740 gives a bottom margin of 260.
        intent.putExtra("orientation", String.valueOf(rotation));
        intent.putExtra("time", time);
        intent.putExtra("img_top_margin", previewFrame.getTop());
        intent.putExtra("img_bottom_margin", ((View) previewFrame.getParent()).getHeight() - previewFrame.getBottom());
        startActivity(intent);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        previewSurface = surface;
        if (camera != null) {
            // Without a camera yet, the surface is only stored, and getPreviewSurface hands it
            // over later.
            camera.updatePreviewSurfaceReady(true);
            // A preview start that gave up waiting for the surface is made again.
            if (cameraOpened && !previewing) {
                restartPreview();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture; with the field cleared,
        // restartPreview waits for a new surface.
        previewSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public SurfaceTexture getPreviewSurface() {
        return previewSurface;
    }

    @Override
    public boolean isApi2Supported() {
        return false;
    }

    /** The display's rotation in degrees. */
    @Override
    public int getSensorRotation() {
        // Display.getRotation gives 0 to 3 for the four quarter turns, so this yields 0, 90, 180
        // or 270. getDisplayRotation, getDisplayOrientation and the capture rotation all use this
        // value.
        return requireActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
    }

    @Override
    public int getDisplayRotation() {
        return getSensorRotation();
    }

    @Override
    public Rect getPreviewRect() {
        View view = getView();
        // An empty Rect once the view is gone; otherwise the preview frame's size with its origin
        // at 0,0.
        return view == null ? new Rect() : new Rect(0, 0, previewFrame.getWidth(), previewFrame.getHeight());
    }

    @Override
    public void onCameraReady(CooCamera c) {
        camera = c;
    }

    @Override
    public void onCameraOpened(int cameraId) {
        // The toolbar gets the camera's capabilities before the preview starts in the current
        // capture mode.
        cameraOpened = true;
        CameraCapabilities capabilities = camera.getCapabilities();
        if (capabilities != null) {
            toolbar.setCameraCapabilities(capabilities);
        }
        camera.startPreview(false, captureMode());
    }

    @Override
    public void onVideoRecordingChanged(boolean start) {
    }

    @Override
    public boolean isAutoFocusEnabled() {
        return true;
    }

    @Override
    public void onPreviewStarted(int cameraId) {
        previewing = true;
    }

    @Override
    public void onPermissionDenied() {
    }

    @Override
    public void onCameraError(int cameraId, int err) {
        Log.e(TAG, "camera " + cameraId + " error " + err);
    }

    @Override
    public void setBusy(boolean b) {
        // The camera is busy from the preview's start until it pauses or stops.
        previewing = b;
    }

    @Override
    public void setCamera(CooCamera c) {
        camera = c;
    }

    @Override
    public void setCapturing(boolean b) {
    }

    @Override
    public void onCaptureStarted() {
    }

    @Override
    public void onVideoStateChanged(boolean preview) {
    }

    @Override
    public void onVideoFrame(byte[] bytes, int rotation) {
    }

    @Override
    public FocusManager.Config createSessionConfig() {
        // A fresh config for each session, with tap-to-capture set at once from the current mode
        // and preference.
        sessionConfig = new FocusManager.Config(focusView, false);
        updateTouchToShoot();
        return sessionConfig;
    }

    /** JPEG quality comes from the camera settings (KEY_JPEG_QUALITY). */
    @Override
    public void fillCaptureParams(CooCamera.CaptureParams params) {
        ListPreference quality = (ListPreference) settingsGroup.findPreference(com.fenvaro.lib.cameracompat.preferences.CameraSettings.KEY_JPEG_QUALITY);
        // The stored value is a decimal string, parsed to an int and then narrowed to a byte for
        // the capture.
        params.jpegQuality = (byte) Integer.parseInt(quality.getValue());
        params.rotation = getSensorRotation();
    }

    @Override
    public void fillPhotoConfig(CooCamera.PreviewConfig config) {
        // Preview and capture use the same size, from previewSize.
        int[] size = previewSize();
        config.previewWidth = size[0];
        config.previewHeight = size[1];
        config.captureWidth = size[0];
        config.captureHeight = size[1];
    }

    /** Flash from the toolbar, sizes from its ratio and the HD preview switch. */
    @Override
    public void fillPreviewParams(CooCamera.PreviewParams params) {
        CameraCapabilities.FlashMode[] modes = CameraCapabilities.FlashMode.values();
        // The stored flash index is capped at the last mode, so index 7 with four modes picks the
        // fourth.
        params.flashMode = modes[Math.min(prefs.getFlashMode(), modes.length - 1)];
        int[] size = previewSize();
        params.previewWidth = size[0];
        params.previewHeight = size[1];
        params.captureWidth = size[0];
        params.captureHeight = size[1];
    }

    /** The camera's landscape size for the chosen ratio: 1080 or, with HD preview off, 720 high. */
    private int[] previewSize() {
        int ratio = prefs.getInt("key_preview_ratio", 2);
        int shortSide = prefs.getBoolean("pref_preview", false) ? 1080 : 720;
        // Width is the long side. With HD off, ratio 2 gives 960x720 and ratio 3 gives 1280x720;
        // with HD on, ratio 3 gives 1920x1080 and ratio 1 gives 1080x1080.
        int longSide = ratio == 1 ? shortSide : ratio == 2 ? shortSide * 4 / 3 : shortSide * 16 / 9;
        return new int[]{longSide, shortSide};
    }

    @Override
    public void onHorizontalScroll() {
    }

    @Override
    public int getDisplayOrientation() {
        return getSensorRotation();
    }

    @Override
    public void onSettingsClick() {
        startActivity(new Intent(requireContext(), SettingsActivity.class));
    }

    /**
     * Asks for one missing permission at a time, each once: the camera, then storage, then the
     * microphone in video mode. The screen resumes when an answer comes, which asks for the next.
     */
    private void requestPermissions() {
        // Camera comes first. Storage is checked by its first permission only but asked for as the
        // whole list, and the microphone is needed only in video mode.
        if (!granted(Manifest.permission.CAMERA)) {
            request(new String[]{Manifest.permission.CAMERA}, 2);
        } else if (!granted(FuApplication.storagePermissions.get(0))) {
            request(FuApplication.storagePermissions.toArray(new String[0]), 1);
        } else if (cameraMode == CameraMode.VIDEO && !granted(Manifest.permission.RECORD_AUDIO)) {
            request(new String[]{Manifest.permission.RECORD_AUDIO}, 3);
        }
    }

    private void request(String[] permissions, int requestCode) {
        // Set.add returns false for a code already asked, so a permission that was denied is not
        // asked for again by this fragment.
        if (asked.add(requestCode)) {
            ActivityCompat.requestPermissions(requireActivity(), permissions, requestCode);
        }
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
