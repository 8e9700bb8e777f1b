/*
 * Hosts the main screen, switching one container between a camera fragment and an editor fragment
 * as bottom mode tabs are picked, and restyling the window, navigation bar and a small indicator
 * icon to match. onCreate binds the views, starts loading the recommended app list from
 * "/PhotoAppList.xml" and registers for the result, which arrives in onItemsLoaded. Each fragment
 * is created on first use and afterwards only hidden and shown, and currentMode records the last
 * tab so onTabSelected can tell a change within the camera from a switch of fragment. Permission
 * results for storage, camera and audio (request codes 1, 2 and 3) lead to a tip dialog, and a
 * change of country in the configuration relaunches the app.
 */
package beauty.camera.sticker.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import beauty.camera.sticker.FuApplication;
import beauty.camera.sticker.photoeditor.R;
import beauty.camera.sticker.ui.BottomModeTabLayout;
import beauty.camera.sticker.ui.MainLayout;

import com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity;
import com.fenvaro.photos.gallery.simple.GalleryLoader;

import compat.LayoutParamsHelper;
import dialog.OnTipDialogClickListener;
import dialog.TipDialog;
import fragment.CameraFragment;
import fragment.EditorFragment;
import mode.CameraMode;
import promotion.AppItem;
import promotion.AppListListener;
import promotion.RecommendState;
import stickerlist.OnStickerGroupClickListener;
import model.StickerGroup;
import util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomePageActivity extends AppCompatActivity
        implements BottomModeTabLayout.OnTabSelectedListener,
        AppListListener, CameraFragment.OnCameraUiListener, OnStickerGroupClickListener {
    private MainLayout mainLayout;
    private BottomModeTabLayout bottomModeLayout;
    private ConstraintLayout bottomLayout;
    private ConstraintLayout bottomContainer;
    private CameraFragment cameraFragment;
    private EditorFragment editorFragment;
    /**
     * Last tab picked; null until the first onTabSelected and again after onDestroy, and
     * onTabSelected treats null as a first pick.
     */
    private CameraMode currentMode;
    /**
     * Country of the default locale at creation; onConfigurationChanged compares the new
     * configuration's country against it.
     */
    private String deviceCountry;
    private ImageView whiteHotView;
    /**
     * Set once applyIconTheme has run; until then camera mode shows white_circle whatever
     * customIconRes holds.
     */
    private boolean hasCustomIcon;
    private int customIconRes = R.drawable.white_circle;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(final Bundle bundle) {
        Log.e("LaunchTime", "HomePageActivity  onCreate");
        super.onCreate(bundle);
        setContentView(R.layout.activity_home_page);
        deviceCountry = Locale.getDefault().getCountry();
        bindViews();
        // The list load starts before the listener is registered; onItemsLoaded later passes the
        // items back to RecommendState to show them.
        RecommendState.loadAppList(this, "/PhotoAppList.xml");
        RecommendState.registerListener(this, this);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        setupWindow();
        // On each inset pass, the insets go to bottomLayout and the bottom container's bottom
        // margin is set to the navigation bar height, so the mode tabs sit above the bar while the
        // window draws behind it. The insets are returned unchanged.
        mainLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                Log.e("bottomTest", "HomePageActivity  onApplyWindowInsets");
                bottomLayout.dispatchApplyWindowInsets(windowInsets);

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomContainer.getLayoutParams();
                layoutParams.bottomMargin = StatusBarUtil.getNavigationBarHeight(HomePageActivity.this);
                bottomContainer.setLayoutParams(layoutParams);
                return windowInsets;
            }
        });
    }

    private void bindViews() {
        mainLayout = findViewById(R.id.activity_main_layout);
        bottomLayout = findViewById(R.id.activity_main_bottom_layout);
        bottomContainer = findViewById(R.id.main_bottom);
        bottomModeLayout = findViewById(R.id.camera_bottom_mode_layout);
        whiteHotView = findViewById(R.id.white_hot);
        bottomModeLayout.setOnCenteredTabSelectedListener(this);
    }

    private void setupWindow() {
        Window window = this.getWindow();
        // Lays content out under the status and navigation bars and hides the status bar; the
        // insets listener set in onCreate then lifts the bottom container back above the
        // navigation bar.
        window.getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Adds the flag bit Integer.MIN_VALUE before the navigation bar color is set to 0, which
        // is fully transparent; each mode change below repeats this flag-then-color sequence.
        window.addFlags(Integer.MIN_VALUE);
        window.setNavigationBarColor(0);
        // Display cutout modes exist from Android P on; the attributes are read, changed and set
        // back so the short-edges mode takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
            LayoutParamsHelper.setLayoutInDisplayCutoutMode(attrs, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(attrs);
        }
    }

    /**
     * Hides the editor if it exists, then either adds a new camera fragment carrying the mode as
     * its "CameraMode" argument, or updates the existing one and shows it. Either way the camera
     * is unpaused at the end, and the indicator icon and transparent bars are restored.
     */
    private void showCameraMode(CameraMode cameraMode) {
        if (
                null != editorFragment
        ) {
            getSupportFragmentManager().beginTransaction()
                    .hide(editorFragment)
                    .commit();
        }
        // Uses the icon chosen by applyIconTheme once it has run; before that, white_circle.
        whiteHotView.setImageResource(hasCustomIcon ? customIconRes : R.drawable.white_circle);

        bottomContainer.setBackgroundColor(Color.TRANSPARENT);
        Window window = getWindow();
        window.addFlags(Integer.MIN_VALUE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setNavigationBarColor(Color.TRANSPARENT);
        if (null == cameraFragment) {
            cameraFragment = new CameraFragment();
            Bundle bundle = new Bundle();
            // On this path the mode reaches the new fragment only through this argument, as the
            // String.valueOf text of the enum; switchCameraMode is used only for a fragment that
            // already exists.
            bundle.putString("CameraMode", String.valueOf(cameraMode));
            cameraFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_frame_layout, cameraFragment)
                    .commit();
        } else {
            switchCameraMode(cameraMode);
            getSupportFragmentManager().beginTransaction()
                    .show(cameraFragment)
                    .commit();
        }
        cameraFragment.setPaused(false);
    }

    /**
     * Counterpart of showCameraMode for the editor: hides the camera, adds or shows the editor,
     * then gives the bottom container the editor background and a white navigation bar. Hide and
     * show use commitAllowingStateLoss while the first add uses commit, so only the add can throw
     * once state has been saved.
     */
    private void showEditorMode() {
        if (
                null != cameraFragment
        ) {
            getSupportFragmentManager().beginTransaction()
                    .hide(cameraFragment)
                    .commitAllowingStateLoss();
        }

        if (null == editorFragment) {
            editorFragment = new EditorFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_frame_layout, editorFragment)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .show(editorFragment)
                    .commitAllowingStateLoss();
        }
        // Keeps the editor's options menu items from being shown while it is hosted here.
        editorFragment.setMenuVisibility(false);
        // The indicator turns red in the editor; applyIconTheme leaves it alone while currentMode
        // is EDITOR.
        whiteHotView.setImageResource(R.drawable.red_circle);
        bottomContainer.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_editor_back_ground, null));
        Window window = getWindow();
        window.addFlags(Integer.MIN_VALUE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setNavigationBarColor(Color.WHITE);
    }

    /**
     * Only touches an existing camera fragment; when none exists yet nothing happens, and
     * showCameraMode has to create it.
     */
    private void switchCameraMode(CameraMode cameraMode) {
        if (null != cameraFragment) {
            cameraFragment.setCameraMode(cameraMode);
            cameraFragment.setPaused(false);
        }
    }

    /**
     * Decides by the previous mode. From PHOTO or VIDEO, picking EDITOR switches fragments while
     * any other pick only changes the camera's mode in place. When the previous mode is neither,
     * showCameraMode runs with whatever was picked, and with no previous mode EDITOR opens the
     * editor and anything else opens the camera. For example PHOTO then VIDEO only calls
     * switchCameraMode, while EDITOR then PHOTO hides the editor and shows the camera.
     */
    @Override
    public void onTabSelected(int position, CameraMode cameraMode) {
        Log.e("LaunchTime", "index=" + position + "  mode=" + cameraMode);
        if (null != currentMode) {
            if (currentMode == CameraMode.PHOTO
                    || currentMode == CameraMode.VIDEO) {
                if (cameraMode == CameraMode.EDITOR) {
                    showEditorMode();
                } else {
                    switchCameraMode(cameraMode);
                }
                currentMode = cameraMode;
            } else {
                currentMode = cameraMode;
                showCameraMode(cameraMode);
            }
        } else {
            if (cameraMode == CameraMode.EDITOR) {
                showEditorMode();
                currentMode = cameraMode;
            } else {
                currentMode = cameraMode;
                showCameraMode(cameraMode);
            }
        }
    }

    /**
     * Hands the loaded items back to RecommendState and shows them at once, then returns true to
     * the loader.
     */
    @Override
    public boolean onItemsLoaded(ArrayList<AppItem> arrayList) {
        RecommendState.updateAppItems(arrayList);
        RecommendState.showRecommendations(this);
        return true;
    }

    @Override
    public void openStickerGroup(StickerGroup group) {
        Intent intent = new Intent(this, StickerShowActivity.class);
        intent.putExtra("key-group-name", group.getGroupName());
        startActivity(intent);
    }

    /**
     * Called from the camera fragment with a dark or light theme: remembers a black or white
     * indicator and shows it at once unless the editor is up. Selected tabs get opaque black or
     * white and the others the same color at alpha 0x88, about 53%; setTabColors gets false as its
     * third argument only in editor mode.
     */
    @Override
    public void applyIconTheme(boolean darkTheme) {
        hasCustomIcon = true;
        customIconRes = darkTheme ? R.drawable.black_circle : R.drawable.white_circle;
        if (currentMode != CameraMode.EDITOR) {
            whiteHotView.setImageResource(customIconRes);
        }

        int selectedIcon = darkTheme ? Color.BLACK : Color.WHITE;
        int unselectedIcon = Color.parseColor(darkTheme ? "#88000000" : "#88FFFFFF");

        bottomModeLayout.setTabColors(
                selectedIcon,
                unselectedIcon,
                currentMode != CameraMode.EDITOR
        );
    }

    @Override
    public void applyTransparentBars() {
        Window window = getWindow();
        window.addFlags(Integer.MIN_VALUE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Hides the mode tabs entirely and colors the navigation bar with the given ARGB value;
     * showBottomModeView restores only the visibility, not that color.
     */
    @Override
    public void hideBottomModeView(int color) {
        Log.e("LaunchTime", "  hideBottomModeView");
        Window window = getWindow();
        window.addFlags(Integer.MIN_VALUE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setNavigationBarColor(color);
        bottomContainer.setVisibility(View.GONE);
    }

    @Override
    public void showBottomModeView() {
        Log.e("LaunchTime", "  showBottomModeView");
        bottomContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Besides RecommendState, every fragment attached to the manager gets the result, hidden ones
     * included, so each fragment must check requestCode itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        RecommendState.onActivityResult(this, requestCode, resultCode);
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("LaunchTime", "HomePageActivity  onResum");
        // RecommendState resumes first; a dialog it still holds as pending is shown after that.
        RecommendState.onResume(this);
        if (RecommendState.hasPendingDialog()) {
            RecommendState.showPendingDialog(this);
        }
        FuApplication.onHomeResume(getApplication());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentMode = null;
        // Releases the recommendation state through the application context, after the activity's
        // own teardown.
        RecommendState.release(getApplication());
    }

    /**
     * Back closes the camera's open beauty panel, or else goes only to RecommendState; super is not
     * called here.
     */
    @Override
    public void onBackPressed() {
        if (cameraFragment != null && cameraFragment.closeBeautyPanel()) {
            return;
        }
        RecommendState.handleBackPressed(this);
    }


    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Log.e("LaunchTime", "onConfigurationChanged     getCountry=" + configuration.locale.getCountry() + "  getLanguage=" + configuration.locale.getLanguage());
        // Only the country counts: en-US to es-US keeps US and does nothing, while en-US to en-GB
        // restarts.
        if (!configuration.locale.getCountry().equals(deviceCountry)) {
            restartApp();
        }
    }

    /**
     * Starts the package's own launch intent with FLAG_ACTIVITY_CLEAR_TASK, so the current task is
     * cleared and the app starts again from its launcher activity.
     */
    private void restartApp() {
        if (
                getResources() != null
        ) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each code matches a request method below: 1 for storage (any number of permissions), 2
        // for camera, 3 for audio.
        switch (requestCode) {
            case 1:
                // Denials split into those the system still lets the app ask again and those it
                // won't. A permanent refusal wins: if both lists have entries, the dialog offers
                // app settings rather than a new request. With no denial the gallery media load
                // starts; an empty grantResults, as for an interrupted request, leaves both lists
                // empty and so also loads media.
                List<String> denied = new ArrayList<>();
                List<String> rationale = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // 看是否可以继续请求，如果是直接点击了拒绝&禁止再次询问，就返回false，反之true
                        boolean canRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        if (canRequest) {
                            rationale.add(permissions[i]);
                        } else {
                            denied.add(permissions[i]);
                        }
                    }
                }
                if (denied.size() > 0) {
                    showPermissionDialog(HomePageActivity::ignoreStorageDenied, HomePageActivity.this::openAppSettings, R.string.permission_storage);
                } else if (rationale.size() > 0) {
                    showPermissionDialog(HomePageActivity::ignoreStorageRationale, HomePageActivity.this::requestStoragePermission, R.string.permission_storage);
                } else {
                    GalleryLoader.getInstance().loadMedia(getApplication());
                }
                break;
            case 2:
                // Camera and audio requests ask for one permission, so only the first result is
                // checked; an empty result array shows no dialog.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    boolean canRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                    if (!canRequest) {
                        showPermissionDialog(HomePageActivity::ignoreCameraDenied, HomePageActivity.this::openAppSettings, R.string.permission_camera);
                    } else {
                        showPermissionDialog(HomePageActivity::ignoreCameraRationale, HomePageActivity.this::requestCameraPermission, R.string.permission_camera);
                    }
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    boolean canRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                    if (!canRequest) {
                        showPermissionDialog(HomePageActivity::ignoreRecorderDenied, HomePageActivity.this::openAppSettings, R.string.permission_recorder);
                    } else {
                        showPermissionDialog(HomePageActivity::ignoreRecorderRationale, HomePageActivity.this::requestRecordAudioPermission, R.string.permission_recorder);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void requestStoragePermission() {
        // Asks for whatever FuApplication.storagePermissions holds, under request code 1.
        ActivityCompat.requestPermissions(this, FuApplication.storagePermissions.toArray(new String[0]), 1);
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
    }

    private void requestRecordAudioPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 3);
    }

    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Builds a TipDialog with cancel and apply labels and the given message. A click on the view
     * with id negativeButton runs negative and one on positiveButton runs positive; callers pass
     * the no-op ignore methods as positive and the settings or re-request action as negative.
     */
    private void showPermissionDialog(PositiveAction positive, NegativeAction negative, int msgId) {
        new TipDialog(this, R.style.MyCustomDialog, getString(R.string.cancel), getString(R.string.fenvaro_tooltip),
                getString(msgId), getString(R.string.fenvaro_apply), R.mipmap.ic_app_name, new OnTipDialogClickListener() {
            @Override
            public void onButtonClick(View view) {
                int viewId = view.getId();
                if (viewId == R.id.negativeButton) {
                    negative.perform();
                } else if (viewId == R.id.positiveButton) {
                    positive.perform();
                }
            }
        }).show();
    }

    /**
     * No-op actions passed as the positive choice of the permission dialogs, one per permission
     * case.
     */
    private static void ignoreStorageRationale() {
    }

    private static void ignoreStorageDenied() {
    }

    private static void ignoreCameraRationale() {
    }

    private static void ignoreCameraDenied() {
    }

    private static void ignoreRecorderRationale() {
    }

    private static void ignoreRecorderDenied() {
    }

    /**
     * Single-method callbacks for the two dialog buttons; the method references passed to
     * showPermissionDialog are typed as these.
     */
    interface PositiveAction {
        void perform();
    }

    interface NegativeAction {
        void perform();
    }
}
