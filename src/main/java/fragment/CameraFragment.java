package fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import beauty.camera.sticker.FuApplication;
import beauty.camera.sticker.activity.SettingsActivity;
import beauty.camera.sticker.ui.CameraMenuToolbar;
import beauty.camera.sticker.photoeditor.R;

import java.util.HashSet;
import java.util.Set;

import mode.CameraMode;

/**
 * The home screen's camera, in photo or video mode. It asks for the permissions it needs with the
 * request codes its activity answers: 1 storage, 2 camera, 3 microphone.
 */
public class CameraFragment extends Fragment implements CameraMenuToolbar.ToolbarCallback {
    private OnCameraUiListener uiListener;
    private CameraMenuToolbar toolbar;
    private CameraMode cameraMode = CameraMode.PHOTO;
    private boolean paused;
    private final Set<Integer> asked = new HashSet<>();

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
        uiListener = (OnCameraUiListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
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
    public void onResume() {
        super.onResume();
        uiListener.applyTransparentBars();
        uiListener.applyIconTheme(false);
        uiListener.showBottomModeView();
        toolbar.refreshMenuState();
        if (!paused) {
            requestPermissions();
        }
    }

    public void setCameraMode(CameraMode cameraMode) {
        this.cameraMode = cameraMode;
        if (isResumed() && !paused) {
            requestPermissions();
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    // Switching the camera and applying a ratio to the preview are the camera's work; none runs yet.
    @Override
    public void onCameraSwitch() {
    }

    @Override
    public void onRatioChanged(int newRatio) {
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
        if (!granted(Manifest.permission.CAMERA)) {
            request(new String[]{Manifest.permission.CAMERA}, 2);
        } else if (!granted(FuApplication.storagePermissions.get(0))) {
            request(FuApplication.storagePermissions.toArray(new String[0]), 1);
        } else if (cameraMode == CameraMode.VIDEO && !granted(Manifest.permission.RECORD_AUDIO)) {
            request(new String[]{Manifest.permission.RECORD_AUDIO}, 3);
        }
    }

    private void request(String[] permissions, int requestCode) {
        if (asked.add(requestCode)) {
            ActivityCompat.requestPermissions(requireActivity(), permissions, requestCode);
        }
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
