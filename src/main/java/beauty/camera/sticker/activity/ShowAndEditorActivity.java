/*
 * Shows one image or video passed in the launch intent's data URI and lets the user add face
 * effects, stickers and beauty settings, then save, share or hand back the result. onCreate works
 * out the media type (1 for image, 2 for video) from an extra or from the URI text. It then builds
 * a FaceUnityProcessor and attaches either an ImageRenderer or a VideoRenderer to the GL surface.
 * For video, choosing an effect or pressing reprocess replays the clip through the renderer while
 * the processor records; onProgressChanged and onSaveFinished report back and set the recording,
 * processing and processed flags, which the confirm button reads to pick what to save. For images,
 * confirm asks the processor for a picture and onPhotoCaptured stores it, or writes an HD capture
 * to a cache file off the main thread and posts a message that opens the photo editor.
 */
package beauty.camera.sticker.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import beauty.camera.sticker.AudioObserver;
import beauty.camera.sticker.entity.BeautyParameterModel;
import beauty.camera.sticker.faceunity.CameraGLSurfaceView;
import beauty.camera.sticker.photoeditor.R;
import beauty.camera.sticker.remote.entity.EffectBean;
import beauty.camera.sticker.ui.BeautyControlView;
import beauty.camera.sticker.ui.FixedTextureVideoView;
import beauty.camera.sticker.ui.HintView;

import com.fenvaro.lib.cameracompat.LocationProvider;
import com.fenvaro.lib.cameracompat.MediaStoreCompat;
import com.fenvaro.lib.cameracompat.MediaViewModel;
import com.fenvaro.lib.cameracompat.VideoSize;
import com.fenvaro.lib.photos.editor.PhotoEditor;

import bus.MessageBus;
import callback.ActivityCallback;
import collect.EffectCollector;
import compat.DefaultLocationCallback;
import compat.LayoutParamsHelper;
import dialog.OnTipDialogClickListener;
import dialog.TipDialog;
import effect.EffectResource;
import event.EventMessage;
import fragment.EffectFragment;
import media.MediaPaths;
import fileutils.FileNames;
import naming.FileNameUtil;
import processor.FaceUnityProcessor;
import processor.ImageRenderer;
import processor.VideoRenderer;
import state.EditState;
import preference.AppPreferences;
import storage.SaveConstants;
import storage.StorageUtils;
import util.DisplayUtil;
import util.ImageUtil;
import util.StatusBarUtil;
import utils.ClickUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the processor's record and capture callbacks, the beauty panel's effect listener and
 * ActivityCallback, so renderers and panels call back here for the output descriptor, the video
 * size and the shared effect state.
 */
public class ShowAndEditorActivity extends AppCompatActivity implements View.OnClickListener,
        FaceUnityProcessor.RecordCallback, FaceUnityProcessor.CaptureCallback, BeautyControlView.OnEffectListener,
        ActivityCallback {
    private static final String TAG = "ShowAndEditorActivity";
    /**
     * Request code for every launch of the share screen; onActivityResult only forwards results to
     * super, so the code is not checked anywhere here.
     */
    private static final int REQ_CODE_VIDEO_SHARE = 531;
    private static final String EXTRA_MEDIA_TYPE = "extra_media_type";
    private static final String EXTRA_CAMERA_TYPE = "extra_camera_type";
    /**
     * Boolean extra; when true the screen only shows the input, hides the bottom bar, and confirm
     * passes the input on without rendering.
     */
    private static final String EXTRA_SHOW_OR_EDIT = "extra_show_or_edit";
    /**
     * Key of the message-bus event that carries the selected effect name, or null when the effect
     * is cleared.
     */
    private static final String KEY_EFFECT_BEAN = "key-effect-bean";
    /**
     * Key used both for the EffectFragment argument and for the event posted in onResume; both
     * carry the value 2.
     */
    private static final String KEY_EFFECT_TYPE_ID = "key-effect-type-id";
    private static final String BROADCAST_SCAN_FILE = "android.intent.action.MEDIA_SCANNER_SCAN_FILE";
    /**
     * When the launch intent has this action, every save path returns the resulting URI with
     * setResult and finishes instead of opening the share screen.
     */
    private static final String ACTION_EDIT = "android.intent.action.EDIT";

    /**
     * Set from EXTRA_SHOW_OR_EDIT; it also makes cancel delete the input and stops renderer
     * completion from ending a recording.
     */
    private boolean showOnly = false;

    /**
     * Only audio recording is requested, and only in video mode, from onCreate and again from
     * onResume after a settings visit or a successful grant.
     */
    protected String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    /**
     * Holds the activity through a WeakReference so that queued messages do not keep a destroyed
     * activity reachable; it runs on the main looper, so work posted from the background executor
     * lands on the UI thread.
     */
    private static class WeakActivityHandler extends Handler {
        private final WeakReference<ShowAndEditorActivity> activityRef;

        public WeakActivityHandler(ShowAndEditorActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowAndEditorActivity activity = activityRef.get();
            // A cleared reference means the activity is gone, and the message is dropped.
            if (activity != null) {
                switch (msg.what) {
                    // Sent by the HD branch of onPhotoCaptured with the saved file path in obj.
                    case 1:
                        activity.openEditor((String) msg.obj);
                        break;
                    case 2:
                        activity.showHintLayoutAnimated();
                        break;
                    case 3:
                        activity.hideHintLayout();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shown and hidden through handler messages 2 and 3.
     */
    private RelativeLayout hintLayout;
    private CameraGLSurfaceView glSurfaceView;
    private FaceUnityProcessor faceUnityController;
    private AudioObserver audioObserver;
    /**
     * Recomputed on each onEffectSelected call: true means the pick differs from the current
     * effect, false means the same effect was picked again and is cleared.
     */
    private boolean effectChanged = false;
    private VideoRenderer videoEditor;
    /**
     * True once the play button has loaded a source into videoView; pauseVideo and playback
     * completion clear it, so the next press loads the source again.
     */
    private boolean playing = false;
    /**
     * Playback position and duration captured in onPause; both stay -1 until the first pause, and
     * onResume seeks back from them.
     */
    private long savedPosition = -1;
    private long videoDuration = -1;
    /**
     * True from the start of a render until onSaveFinished; it blocks a second reprocess while the
     * processor is recording.
     */
    private boolean recording = false;
    /**
     * Also set by onPause (outside show-only mode) and cleared by onResume, so onEffectSelected
     * starts a new render only while resumed and idle.
     */
    private boolean processing = false;
    private FrameLayout bottomFragmentContainer;
    private FixedTextureVideoView videoView;
    private FrameLayout bottomLayout;
    private ImageView cancelButton, confirmButton, playButton;
    private TextView progressTextView;
    private ImageView beautifyButton, guideImage;
    private ConstraintLayout topLayout;
    private EffectFragment bottomFragment;
    /**
     * Filled by createVideoOutputPath and passed to saveVideo; it is null until that method has
     * run once.
     */
    private ContentValues contentValues;
    /**
     * True after a render saved without error and false again when onPause cuts a render short;
     * confirm then shares the rendered output rather than the original.
     */
    private boolean processed;
    private BeautyControlView beautyControlView;
    private ViewStub beautyControlStub;
    /**
     * Created with the activity on the main thread; carries the deferred inflation and the delayed
     * panel animations, and onDestroy clears its queue.
     */
    private Handler mainHandler = new Handler();
    private Intent launchIntent;
    private int cameraType;
    private int mediaType;
    private Uri inputUri;
    private String inputPath;
    /**
     * Built disabled in onCreate; it is only asked for a location when a new output row is
     * inserted.
     */
    private LocationProvider cameraController;
    /**
     * MediaStore row for the rendered video; it is replaced before each render on Android Q and
     * later, and deleted on cancel or before a re-render.
     */
    private Uri outputUri;

    /**
     * Directory under internal storage where HD captures are written before the editor opens them.
     */
    String cachePath;
    /**
     * Single thread, so HD bitmap writes run one at a time off the main thread; onDestroy shuts it
     * down.
     */
    ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    private WeakActivityHandler workerHandler;
    private ImageRenderer imageRenderer;
    /**
     * Selects the branch in onPhotoCaptured: onShutterPressed sets it, and confirm clears it right
     * after requesting a picture.
     */
    private boolean hdCapture = false;

    /**
     * Writable descriptor onto outputUri, opened before each render on Android Q and later and
     * handed out by getOutputFileDescriptor; it is closed before reopening, before sharing and on
     * destroy.
     */
    private ParcelFileDescriptor outputDescriptor;
    private MediaViewModel mediaViewModel;
    /**
     * The first is set when the app settings screen is opened; the second when every requested
     * permission was granted. onResume clears both and checks permissions again.
     */
    private boolean permissionSettingsPending, permissionRecheck;
    private AppPreferences hintPreferences;
    /**
     * Rendered file delivered by onSaveFinished when MediaStore output is not used; the play
     * button prefers it when it is not empty.
     */
    private File tempFile;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //提前销毁编辑视频
        if (mediaType == 2 && videoView != null) {
            videoView.release();
        }
        closeOutputDescriptor();
        // EditState is a process-wide singleton, so the effect and category choice are reset here
        // to keep them from carrying over into the next screen.
        if (EditState.getInstance().getCurrentEffect() != null) {
            EditState.getInstance().setCurrentEffect(null);
        }
        if (EditState.getInstance() != null) {
            EditState.getInstance().setSelectedPosition(0);
            EditState.getInstance().setSelectedCategory(null);
        }
        // Drops pending delayed animations and the deferred inflation so they cannot run against a
        // destroyed view tree.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        HintView.Builder.getInstance(this).dismiss();

        // Queued HD writes already submitted still finish, because shutdown does not cancel them.
        if (!backgroundExecutor.isShutdown()) {
            backgroundExecutor.shutdown();
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the only code used for permission requests here.
        if (requestCode == 1) {
            List<String> shouldCheckTips = new ArrayList<>();
            List<String> permissionList = new ArrayList<>();
            // Splits refusals by whether the system would still show a rationale: a refusal with
            // no rationale means the user also chose not to be asked again, while one with a
            // rationale was a plain refusal.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    boolean should = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (should) {
                        shouldCheckTips.add(permissions[i]);
                    } else {
                        permissionList.add(permissions[i]);
                    }
                }
            }
            // A permanent refusal takes priority and leads to the dialog that opens app settings;
            // a plain refusal gets the dialog that asks again.
            if (permissionList.size() > 0) {
                //点击了勾选被拒绝
                showPermissionDeniedDialog();
            } else if (shouldCheckTips.size() > 0) {
                //点击了拒绝
                showPermissionRationaleDialog();
            } else {
                // Everything granted: onResume sees this flag and runs the check once more.
                permissionRecheck = true;
            }
        }
    }

    /**
     * Acts only in show-only mode, where the input is a temporary item: a video is removed through
     * the view model by its content URI, and an image file is deleted on a new thread so the click
     * handler does not wait for the disk; a failed delete is only logged.
     */
    private void deleteTempFile() {
        if (showOnly) {
            if (mediaType == 2) {
                mediaViewModel.delete(inputUri, null, null, getContentResolver());
            } else if (mediaType == 1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (inputPath != null) {
                            File file = new File(inputPath);
                            try {
                                StorageUtils.forceDelete(file);
                            } catch (IOException e) {
                                Log.e(TAG, "Delete temp file failed, " + e.getMessage());
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Inserts a new video row in SAVE_DIR, using the renderer's video height and width and the
     * location provider's current location, and keeps its URI for the descriptor opened next.
     */
    private void createOutputUri() {
        Location location = cameraController.getLocation();
        VideoSize videoInfo = new VideoSize(getVideoHeight2(), getVideoWidth2());
        outputUri = MediaStoreCompat.insertVideo(getContentResolver(), SaveConstants.SAVE_DIR, videoInfo, location);
    }

    /**
     * Sets the field to null after closing, so repeated calls do nothing; a failed close is only
     * logged.
     */
    private void closeOutputDescriptor() {
        if (outputDescriptor != null) {
            try {
                outputDescriptor.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage() + "");
            }
            outputDescriptor = null;
        }
    }

    /**
     * Hides the navigation bar and lays content under the status bar; it runs again in onResume,
     * when the beauty dialog closes and when a save finishes, so the immersive layout comes back
     * after those interruptions.
     */
    private void applyFullscreenFlags() {
        int sdkInt = Build.VERSION.SDK_INT;
        //沉浸式设置以及隐藏导航栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (sdkInt >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            LayoutParamsHelper.setLayoutInDisplayCutoutMode(params, 1);
            getWindow().setAttributes(params);
        }
    }

    /**
     * Builds the list of required permissions not yet granted and requests them with code 1, whose
     * answer arrives in onRequestPermissionsResult.
     */
    @SuppressLint("MissingPermission")
    private void checkAndRequestPermissions() {
        String[] permissions = getRequiredPermissions();
        List<String> missing = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (missing.size() > 0) {
            String[] array = new String[missing.size()];
            missing.toArray(array);
            ActivityCompat.requestPermissions(this, array, 1);
        } else {
            // All permissions are granted here, so requestMissingPermissions runs the same check,
            // finds nothing missing and requests nothing.
            requestMissingPermissions();
        }
    }

    /**
     * Same check as checkAndRequestPermissions, but it requests only when something is missing and
     * has no other branch.
     */
    @SuppressLint("MissingPermission")
    private void requestMissingPermissions() {
        String[] permissions = getRequiredPermissions();
        List<String> missing = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (missing.size() > 0) {
            String[] array = new String[missing.size()];
            missing.toArray(array);
            ActivityCompat.requestPermissions(this, array, 1);
        }
    }

    /**
     * Callbacks from the beauty control panel: reprocessing the video and closing the panel.
     */
    private BeautyControlView.OnItemClickListener beautyItemListener = new BeautyControlView.OnItemClickListener() {
        @Override
        public void onReprocessClick() {
            // Reprocessing applies only to video, and only when no render is in progress.
            if (mediaType == 2) {
                //判断当前是否正在开启录制
                if (!recording) {
                    // Switches from preview playback to the GL surface, because the render happens
                    // there while the processor records it.
                    pauseVideo();
                    videoView.setVisibility(View.INVISIBLE);
                    glSurfaceView.setVisibility(View.VISIBLE);
                    recording = true;
                    videoEditor.reset();
                    processing = true;
                    // The previous output is removed before rendering again, either the temporary
                    // file or the MediaStore row, so only one rendered copy is kept.
                    if (!MediaStoreCompat.USE_MEDIA_STORE) {
                        if (tempFile != null && tempFile.exists()) {
                            tempFile.delete();
                        }
                    } else {
                        if (outputUri != null) {
                            getContentResolver().delete(outputUri, null, null);
                        }
                    }
                    // The new row and its writable descriptor are opened before startRecording, so
                    // they are in place when getOutputFileDescriptor is called.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        closeOutputDescriptor();
                        createOutputUri();
                        try {
                            outputDescriptor = getContentResolver().openFileDescriptor(outputUri,
                                    "w", null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Passes true, which matches the value onEffectSelected uses for every effect
                    // type except 8.
                    faceUnityController.startRecording(true);
                    videoEditor.play();
                    playButton.setVisibility(View.GONE);
                    // Confirm stays disabled until onSaveFinished enables it again, so a
                    // half-written output cannot be shared.
                    confirmButton.setEnabled(false);
                }
            }
        }

        @Override
        public void onCloseClick() {
            // Ignores quick repeat taps; it shrinks the beauty panel from dp_180 to zero, then
            // after 200 ms grows the effect container to dp_224 if it is still gone, so the two
            // panels do not animate at once.
            if (!ClickUtils.isFastClick()) {
                animateHide(beautyControlView, (int) getResources().getDimension(R.dimen.dp_180));
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bottomFragmentContainer != null && bottomFragmentContainer.getVisibility() == View.GONE) {
                            animateShow(bottomFragmentContainer, (int) getResources().getDimension(R.dimen.dp_224));
                        }
                    }
                }, 200);
            }
        }
    };

    private void openEditor(String path) {
        Uri source;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            source = FileProvider.getUriForFile(this, "camera15.fileprovider", new File(path));
        } else {
            source = Uri.fromFile(new File(path));
        }
        // The editor is set to auto-save into SAVE_DIR, ask before exiting, allow text, and use
        // the theme held in EditState.
        PhotoEditor.Builder photoEditorSDKConfig = new PhotoEditor.Builder(this);
        photoEditorSDKConfig.setImageUri(source);
        photoEditorSDKConfig.setSavePath(SaveConstants.SAVE_DIR);
        photoEditorSDKConfig.setAutoSave(true);
        photoEditorSDKConfig.setShowExitDialog(true);
        photoEditorSDKConfig.setStyle("default");
        photoEditorSDKConfig.setEnableText(true);
        photoEditorSDKConfig.setTheme(EditState.getInstance().getEditorTheme());
        photoEditorSDKConfig.setImmersive(true);
        photoEditorSDKConfig.setEditMode("single");
        photoEditorSDKConfig.build().start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel discards a show-only input and any rendered output row, clears the effect,
            // posts a null effect so bus listeners drop their selection, and returns to the home
            // page.
            case R.id.showEditorCancelBtn:
                deleteTempFile();
                if (outputUri != null) {
                    mediaViewModel.delete(outputUri, null, null, getContentResolver());
                }
                clearCurrentEffect();
                EventMessage fuBean = new EventMessage.Builder().put(KEY_EFFECT_BEAN, null).build();
                MessageBus.getInstance().post(fuBean);
                Intent intent = new Intent(ShowAndEditorActivity.this, HomePageActivity.class);
                startActivity(intent);
                break;
            // Confirm: for an image it requests a frame, which arrives in onPhotoCaptured; for a
            // video it passes on the input, the rendered output or a copy of the original,
            // depending on the flags.
            case R.id.showEditorConfirmBtn:
                if (!ClickUtils.isFastClick()) {
                    if (mediaType == 1) {
                        faceUnityController.takePicture();
                        hdCapture = false;
                    } else if (mediaType == 2) {
                        // Show-only video needs no processing, so the input URI itself is returned
                        // or shared.
                        if (showOnly) {
                            if (inputUri != null) {
                                if (launchIntent != null && launchIntent.getAction() != null && launchIntent.getAction().equals(ACTION_EDIT)) {
                                    Intent editIntent = new Intent();
                                    editIntent.setData(inputUri);
                                    setResult(Activity.RESULT_OK, editIntent);
                                    finish();
                                } else {
                                    sendBroadcast(new Intent(BROADCAST_SCAN_FILE, inputUri));
                                    Intent shareIntent = createShareIntent(ShowAndEditorActivity.this, inputUri, glSurfaceView.getMeasuredHeight(),
                                            glSurfaceView.getMeasuredWidth());
                                    startActivityForResult(shareIntent, REQ_CODE_VIDEO_SHARE);
                                }
                            }
                            return;
                        }
                        // A finished render exists, so the rendered result is saved rather than
                        // the original.
                        if (processed) {
                            if (!MediaStoreCompat.USE_MEDIA_STORE) {
                                // Stops when there is no rendered file to save.
                                if (tempFile == null || !(tempFile.exists() || tempFile.length() > 0)) {
                                    return;
                                }
                                int cameraIndex = videoEditor.getCameraId();
                                String path = tempFile.getAbsolutePath();
                                // Copies the temporary file into the media library with
                                // contentValues; the listener then either returns the new URI to
                                // the caller or scans it and opens the share screen.
                                mediaViewModel.saveVideo(path, cameraIndex, contentValues,
                                        new MediaViewModel.OnSaveListener() {
                                            @Override
                                            public void onSaved(Uri videoUri) {
                                                if (launchIntent != null && launchIntent.getAction() != null && launchIntent.getAction().equals(ACTION_EDIT)) {
                                                    Intent editIntent = new Intent();
                                                    editIntent.setData(videoUri);
                                                    setResult(Activity.RESULT_OK, editIntent);
                                                    finish();
                                                } else {
                                                    sendBroadcast(new Intent(BROADCAST_SCAN_FILE, videoUri));
                                                    Intent shareIntent = createShareIntent(ShowAndEditorActivity.this, videoUri,
                                                            glSurfaceView.getMeasuredHeight(), glSurfaceView.getMeasuredWidth());
                                                    startActivityForResult(shareIntent, REQ_CODE_VIDEO_SHARE);
                                                }
                                            }
                                        }, getContentResolver());
                            } else {
                                // With MediaStore output the data was already written through the
                                // descriptor, so closing it ends the write before the URI is
                                // shared.
                                closeOutputDescriptor();
                                if (launchIntent != null && launchIntent.getAction() != null && launchIntent.getAction().equals(ACTION_EDIT)) {
                                    Intent editIntent = new Intent();
                                    editIntent.setData(outputUri);
                                    setResult(Activity.RESULT_OK, editIntent);
                                    finish();
                                } else {
                                    sendBroadcast(new Intent(BROADCAST_SCAN_FILE, outputUri));
                                    Intent shareIntent = createShareIntent(this, outputUri,
                                            glSurfaceView.getMeasuredHeight(), glSurfaceView.getMeasuredWidth());
                                    startActivityForResult(shareIntent, REQ_CODE_VIDEO_SHARE);
                                }
                            }
                        } else {
                            // Nothing was rendered, so the original video is copied into VIDEO_DIR
                            // and the copy is shared.
                            if (inputUri != null) {
                                if (launchIntent != null && launchIntent.getAction() != null && launchIntent.getAction().equals(ACTION_EDIT)) {
                                    Intent editIntent = new Intent();
                                    editIntent.setData(inputUri);
                                    setResult(Activity.RESULT_OK, editIntent);
                                    finish();
                                } else {
                                    // createVideoOutputPath also fills contentValues for this new
                                    // file.
                                    final String cacheOut = createVideoOutputPath();
                                    final String srcPath = ShareActivity.getPathFromUri(ShowAndEditorActivity.this, inputUri);
                                    // copyFile handles its own exceptions, so success is checked
                                    // afterwards: the copy must exist and match the source length.
                                    // For example, a 5,000,000-byte source must give a
                                    // 5,000,000-byte copy, or the partial copy is deleted and
                                    // nothing is shared.
                                    copyFile(srcPath, cacheOut);
                                    final File outFile = new File(cacheOut);
                                    if (srcPath == null || !outFile.exists() || outFile.length() != new File(srcPath).length()) {
                                        outFile.delete();
                                        return;
                                    }
                                    sendBroadcast(new Intent(BROADCAST_SCAN_FILE, Uri.fromFile(new File(cacheOut))));
                                    Intent shareIntent = createShareIntent(ShowAndEditorActivity.this, Uri.fromFile(new File(cacheOut)),
                                            glSurfaceView.getMeasuredHeight(), glSurfaceView.getMeasuredWidth());
                                    startActivityForResult(shareIntent, REQ_CODE_VIDEO_SHARE);
                                }
                            }
                        }
                    }
                }
                break;
            // The first press chooses the source in this order: a non-empty rendered file, then
            // the output row, then the input. It sizes the view to the renderer player's video
            // dimensions and starts playback. Later presses rewind to 0 if the clip is at its end
            // and resume.
            case R.id.showPlay:
                if (!playing) {
                    playing = true;
                    if (tempFile != null && tempFile.length() != 0) {
                        videoView.setVideoPath(tempFile.getAbsolutePath());
                    } else if (outputUri != null) {
                        videoView.setVideoURI(outputUri);
                    } else if (inputUri != null) {
                        videoView.setVideoURI(inputUri);
                    }
                    if (videoEditor != null) {
                        if (videoEditor.getMediaPlayer() != null) {
                            setVideoViewSize(videoEditor.getMediaPlayer().getVideoWidth(),
                                    videoEditor.getMediaPlayer().getVideoHeight());
                        }
                    }
                    videoView.setVisibility(View.VISIBLE);
                    videoView.invalidate();
                    togglePlayback();
                } else {
                    if (videoView.getCurrentPosition() == videoView.getDuration()) {
                        videoView.seekTo(0);
                    }
                    startVideo();
                }
                playButton.setVisibility(View.GONE);
                break;
        }
    }

    private void startVideo() {
        videoView.start();
    }

    /**
     * Clearing playing makes the next play-button press load the source again.
     */
    private void pauseVideo() {
        videoView.pause();
        playing = false;
    }

    /**
     * A clip whose position equals its duration has ended, so it is rewound to 0 before starting;
     * otherwise start would resume at the end and stop at once.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            if (videoView.getCurrentPosition() == videoView.getDuration()) {
                videoView.seekTo(0);
            }
            startVideo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_editor);

        // HD captures go here, under the app's internal files directory.
        cachePath = getApplicationContext().getFilesDir() + "/cache/pics";
        workerHandler = new WeakActivityHandler(this);
        hintPreferences = AppPreferences.getInstance(this);

        // Location tracking starts disabled; the provider is used only to stamp output rows.
        cameraController = new LocationProvider(getApplicationContext(), new DefaultLocationCallback());
        cameraController.setEnabled(false);
        mediaViewModel = new ViewModelProvider(this).get(MediaViewModel.class);
        // With MediaStore the view model saves into the public DCIM/Camera folder, otherwise into
        // PHOTO_DIR.
        mediaViewModel.setSaveDirectory(MediaStoreCompat.USE_MEDIA_STORE ?
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera" :
                MediaPaths.PHOTO_DIR);
        // Keeps the display on during long renders and playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            LayoutParamsHelper.setLayoutInDisplayCutoutMode(params, 1);
            getWindow().setAttributes(params);
        }
        hintLayout = findViewById(R.id.hintFaceTrackingFailed_editor);
        //显示预览
        glSurfaceView = findViewById(R.id.showGlSurface);
        // The GL ES version must be set before setRenderer, which both media branches call below.
        glSurfaceView.setEGLContextClientVersion(2);
        getLifecycle().addObserver(glSurfaceView);
        // A tap goes to the effect when the current effect has type 6; otherwise it closes the
        // effect panel if that panel is showing.
        glSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastClick()) {
                    if (EditState.getInstance().getCurrentEffect() != null && EditState.getInstance().getCurrentEffect().getTypeId() == 6) {
                        faceUnityController.onEffectTouch();
                    } else if (bottomFragmentContainer.isShown()) {
                        hideBeautyPanel();
                        beautyControlView.collapse();
                    }
                }
            }
        });
        videoView = findViewById(R.id.playView);
        playButton = findViewById(R.id.showPlay);
        beautifyButton = findViewById(R.id.img_beautify);
        bottomFragmentContainer = findViewById(R.id.showEditorBottomFragment);
        cancelButton = findViewById(R.id.showEditorCancelBtn);
        topLayout = findViewById(R.id.top_ok_back_layout);
        // The layout draws under the status bar, so the top bar is pushed down by the status bar
        // height.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) topLayout.getLayoutParams();
        params.topMargin = StatusBarUtil.getStatusBarHeight(this);
        topLayout.setLayoutParams(params);
        guideImage = findViewById(R.id.img_guidepages);
        confirmButton = findViewById(R.id.showEditorConfirmBtn);
        progressTextView = findViewById(R.id.showProgressTextView);
        bottomLayout = findViewById(R.id.bottomLayout);
        playButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        launchIntent = getIntent();
        if (launchIntent != null) {
            inputUri = launchIntent.getData();
            // Without a data URI there is nothing to show, so the activity finishes before any
            // renderer is built.
            if (inputUri == null) {
                finish();
                return;
            }
            showOnly = launchIntent.getBooleanExtra(EXTRA_SHOW_OR_EDIT, false);
            if (showOnly) {
                bottomLayout.setVisibility(View.GONE);
            }
            // Defaults to 1 when the caller gives no camera type; values 2 to 4 open the beauty
            // panel at start, and 3 also suppresses the edit hint.
            cameraType = launchIntent.getIntExtra(EXTRA_CAMERA_TYPE, 1);
            mediaType = launchIntent.getIntExtra(EXTRA_MEDIA_TYPE, -1);
            if (mediaType == -1) {
                String uriStr = inputUri.toString();
                Log.e("uriTest", "uriStr=" + uriStr);
                if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(inputUri.getScheme())
                        || MediaStore.AUTHORITY.equals(inputUri.getAuthority())) {
                    if (uriStr.contains("/video")) {
                        mediaType = 2;
                    } else if (uriStr.contains("/image")) {
                        mediaType = 1;
                    }
                } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(inputUri.getScheme())) {
                    if (uriStr.contains(".jpg") || uriStr.contains(".png")) {
                        mediaType = 1;
                    } else if (uriStr.contains(".mp4")) {
                        mediaType = 2;
                    }
                }
            }
            // Neither rule matched, so the format is reported as unsupported and the screen
            // closes.
            if (this.mediaType == -1) {
                Toast.makeText(ShowAndEditorActivity.this, R.string.hint_for_unsupported_format, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Image mode: the ImageRenderer draws the file at inputPath through the processor onto
            // the GL surface; there is no playback, so the play button is hidden.
            if (mediaType == 1) {
                faceUnityController = new FaceUnityProcessor.Builder(this).setInputType(4).setRecordCallback(this)
                        .setCaptureCallback(this).setNeedRotate(false).setFrontCamera(false).setDefaultEffect(null).setProcessMode(0)
                        .setMaxFaces(0).build();
                playButton.setVisibility(View.GONE);
                inputPath = ShareActivity.getPathFromUri(this, inputUri);
                imageRenderer = new ImageRenderer(inputPath, glSurfaceView, faceUnityController);
                glSurfaceView.setRenderer(imageRenderer);
                // The failure toast and finish are posted to mainHandler so that they run on the
                // main thread.
                imageRenderer.setOnLoadFailedListener(new ImageRenderer.OnLoadFailedListener() {
                    @Override
                    public void onLoadFailed() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShowAndEditorActivity.this, R.string.imageFailed, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                });
            } else {
                // Video mode uses a different encoder type and process mode from the image branch,
                // and keeps the play button visible.
                faceUnityController = new FaceUnityProcessor.Builder(this).setInputType(4).setCaptureCallback(this)
                        .setNeedRotate(false).setDefaultEffect(null).setRecordCallback(this)
                        .setEncoderType(1).setFrontCamera(false).setProcessMode(1)
                        .setMaxFaces(0).build();
                // Tap order on the playing preview: first the touch effect, then closing the
                // panel, and otherwise pausing and showing the play button.
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ClickUtils.isFastClick()) {
                            if (EditState.getInstance().getCurrentEffect() != null && EditState.getInstance().getCurrentEffect().getTypeId() == 6) {
                                faceUnityController.onEffectTouch();
                            } else if (bottomFragmentContainer.isShown()) {
                                hideBeautyPanel();
                                beautyControlView.collapse();
                            } else {
                                if (videoView.isPlaying()) {
                                    pauseVideo();
                                }
                                playButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                // When preview playback ends, the GL surface is shown again and the next
                // play-button press loads the source afresh.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playing = false;
                        glSurfaceView.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                    }
                });
                playButton.setVisibility(View.VISIBLE);
                // The renderer plays inputUri through the processor; its completion decides
                // whether a recording ends.
                videoEditor = new VideoRenderer(this, inputUri, glSurfaceView, faceUnityController);
                glSurfaceView.setRenderer(videoEditor);
                // At the end of the clip, a running recording is stopped, which leads to
                // onSaveFinished; otherwise the clip is played again. Show-only mode skips all of
                // this.
                videoEditor.setOnVideoCompletionListener(new VideoRenderer.OnVideoCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.e("showVideoEditor", "mFaceUnityProcessor.isVideoRecording()" + faceUnityController.isVideoRecording());
                        if (!showOnly) {
                            onVideoStopped();
                            if (faceUnityController.isVideoRecording()) {
                                faceUnityController.stopRecording(true);
                            } else {
                                videoEditor.play();
                            }
                            progressTextView.setText("100%");
                        }
                    }
                });
            }
        }
        // Registered as a lifecycle observer; it plays or stops the music of type 8 effects.
        audioObserver = new AudioObserver(this, faceUnityController);
        getLifecycle().addObserver(audioObserver);
        //美妆
        beautyControlStub = findViewById(R.id.showEditorBeautyControlViewStub);
        // The panel stub is inflated in a posted task, so it runs after onCreate returns.
        // Parameters are set here only if the activity is already resumed; otherwise onResume sets
        // them once the view exists.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                beautyControlView = (BeautyControlView) beautyControlStub.inflate();
                beautyControlView.setVisibility(View.VISIBLE);
                beautyControlView.setOnFUControlListener(faceUnityController);
                beautyControlView.setOnItemClickListener(beautyItemListener);
                beautyControlView.setDialogListener(new BeautyControlView.DialogListener() {
                    @Override
                    public void onDialogDismissed() {
                        applyFullscreenFlags();
                    }
                });
                if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    if (mediaType == 1) {
                        beautyControlView.initBeautyParams(cameraType, BeautyParameterModel.DEFAULT.getImageParams());
                    } else {
                        beautyControlView.initBeautyParams(cameraType, BeautyParameterModel.DEFAULT.getVideoParams());
                    }
                }
                // Camera types 2, 3 and 4 open with the beauty panel expanded.
                if (cameraType == 2
                        || cameraType == 3 || cameraType == 4) {
                    animateShow(beautyControlView, (int) getResources().getDimension(R.dimen.dp_180));
                }
                if (beautyControlView != null) {
                    beautyControlView.setActivityCallback(ShowAndEditorActivity.this);
                }
            }
        });

        // Posted to the guide image, so the hint is anchored after layout. It appears only for
        // images not taken with camera type 3, and only until the EditHint flag is stored.
        guideImage.post(new Runnable() {
            @Override
            public void run() {
                if (cameraType != 3 && mediaType == 1) {
                    if (hintPreferences != null && mediaType == 1
                            && !hintPreferences.getBoolean("EditHint", false)) {
                        showEditHint();
                    }
                }
            }
        });
        // Adds the effect list into the bottom container with effect type id 2.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (bottomFragment != null) {
            fragmentTransaction.show(bottomFragment);
        } else {
            bottomFragment = new EffectFragment();
            Bundle data = new Bundle();
            data.putInt(KEY_EFFECT_TYPE_ID, 2);
            bottomFragment.setArguments(data);
            fragmentTransaction.add(R.id.showEditorBottomFragment, bottomFragment);
        }
        fragmentTransaction.commit();

        // Only video rendering records audio, so only video mode checks the microphone permission.
        if (mediaType == 2) {
            checkAndRequestPermissions();
        }
    }

    /**
     * Anchors a hint to the beautify button. Dismissing it hides the button and stores
     * EditHint=true, which the check in onCreate reads to skip the hint.
     */
    private void showEditHint() {
        if (beautifyButton == null) return;

        View contentView = getLayoutInflater().inflate(R.layout.main_edit_hint, null, false);
        HintView.Builder builder = HintView.Builder.getInstance(this)
                .setAnchorView(beautifyButton)
                .setHintView(contentView)
                .setDirection(HintView.Direction.RIGHT)
                .setHintShape(HintView.Shape.RECTANGULAR)
                .setFocusShape(HintView.Shape.RECTANGULAR)
                .setOffset(DisplayUtil.toPx(this, 2.0F))
                .setOnDismissListener(new HintView.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (beautifyButton != null) {
                            beautifyButton.setVisibility(View.GONE);
                        }
                        hintPreferences.putBoolean("EditHint", true);
                    }
                });
        builder.build().show();
    }

    /**
     * Returns the descriptor opened by onReprocessClick or onEffectSelected on Android Q and
     * later; closeOutputDescriptor sets the field to null.
     */
    @Override
    public FileDescriptor getOutputFileDescriptor() {
        return outputDescriptor.getFileDescriptor();
    }

    /**
     * Only images have an HD path: the flag routes the next captured bitmap to the
     * cache-and-editor branch of onPhotoCaptured.
     */
    @Override
    public void onShutterPressed() {
        if (mediaType == 1) {
            hdCapture = true;
            faceUnityController.takePicture();
        }
    }

    private void onVideoStopped() {
    }

    @Override
    public EffectBean getCurrentEffect() {
        return EditState.getInstance().getCurrentEffect();
    }

    /**
     * The processor exists only after the URI and type checks in onCreate succeed, hence the null
     * check.
     */
    @Override
    public void setBeautyEnabled(boolean open) {
        if (faceUnityController != null) {
            faceUnityController.setBeautyEnabled(open);
        }
    }

    @Override
    public void onBeautyLevelChanged(int value) {
    }

    @Override
    public void onEffectCollect(EffectBean effect) {
        EffectCollector.getInstance().addCollect(getApplicationContext(), effect);
    }

    @Override
    public void onEffectUncollect(EffectBean effect) {
        EffectCollector.getInstance().removeCollect(getApplicationContext(), effect);
    }

    /**
     * Selecting works as a toggle: with no current effect, or a different name, the effect is
     * applied. Picking the current one again clears it. For example, with "A" current, choosing
     * "A" posts a null effect and choosing "B" loads B.
     */
    @Override
    public void onEffectSelected(EffectBean effect) {
        if (EditState.getInstance().getCurrentEffect() == null) {
            effectChanged = true;
        }
        if (EditState.getInstance().getCurrentEffect() != null) {
            if (!effect.getName().equals(EditState.getInstance().getCurrentEffect().getName())) {
                effectChanged = true;
            } else {
                effectChanged = false;
            }
        }
        if (effectChanged) {
            if (effect != null) {
                // Type 8 effects carry music; any other type stops music that may still be
                // playing.
                EditState.getInstance().setCurrentEffect(effect);
                faceUnityController.loadEffect(effect.getResource());
                if (8 == effect.getTypeId()) {
                    audioObserver.playMusic(effect);
                } else {
                    audioObserver.stopMusic();
                }
                // Posts the chosen name on the bus so other screens can mark it as selected.
                EventMessage fuBundle = new EventMessage.Builder().put(KEY_EFFECT_BEAN, effect.getName()).build();
                MessageBus.getInstance().post(fuBundle);
                // In video mode an applied effect starts a fresh render at once, but only when no
                // render is running and the activity is resumed.
                if (mediaType == 2 && !processing && !recording) {
                    //当前界面是视频编辑器，并且不在编辑或没有编辑完成的状态
                    if (!MediaStoreCompat.USE_MEDIA_STORE) {
                        if (tempFile != null && tempFile.exists()) {
                            tempFile.delete();
                        }
                    } else {
                        if (outputUri != null) {
                            getContentResolver().delete(outputUri, null, null);
                        }
                    }
                    pauseVideo();
                    videoView.setVisibility(View.INVISIBLE);
                    glSurfaceView.setVisibility(View.VISIBLE);
                    videoEditor.reset();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        closeOutputDescriptor();
                        createOutputUri();
                        try {
                            outputDescriptor = getContentResolver().openFileDescriptor(outputUri,
                                    "w", null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Type 8 effects record with false, and every other type records with true.
                    faceUnityController.startRecording(8 != effect.getTypeId());
                    processing = true;
                    recording = true;
                    videoEditor.play();
                    playButton.setVisibility(View.GONE);
                    confirmButton.setEnabled(false);
                }
            }
        } else {
            // The same effect was picked again, so it is removed and listeners get a null effect.
            clearCurrentEffect();
            EventMessage netWorkBundle = new EventMessage.Builder().put(KEY_EFFECT_BEAN, null).build();
            MessageBus.getInstance().post(netWorkBundle);
        }
    }

    /**
     * Stops music for a type 8 effect, clears the shared effect, and loads the NONE resource, so
     * the processor renders without any effect even if none was set.
     */
    @Override
    public void clearCurrentEffect() {
        if (EditState.getInstance().getCurrentEffect() != null) {
            if (8 == EditState.getInstance().getCurrentEffect().getTypeId()) {
                audioObserver.stopMusic();
            }
            EditState.getInstance().setCurrentEffect(null);
        }
        faceUnityController.loadEffect(EffectResource.NONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the effect panel. Otherwise it resets the shared selection and starts
        // HomePageActivity with a fade, without calling super.
        if (bottomFragmentContainer.isShown()) {
            hideBeautyPanel();
            beautyControlView.collapse();
        } else {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            if (EditState.getInstance() != null) {
                EditState.getInstance().setSelectedPosition(0);
                EditState.getInstance().setSelectedCategory(null);
            }
            Intent intent = new Intent(this, HomePageActivity.class);
            startActivity(intent);
        }
    }

    /**
     * videoEditor is assigned only in video mode, so these size and camera answers come from the
     * renderer of the video being edited.
     */
    @Override
    public int getVideoWidth2() {
        return videoEditor.getVideoWidth();

    }

    @Override
    public int getVideoHeight2() {
        return videoEditor.getVideoHeight();
    }

    @Override
    public int getCameraId() {
        return videoEditor.getCameraId();
    }

    /**
     * Scales the video to fit inside the GL surface while keeping its aspect ratio, using the
     * larger of the two ratios. In landscape the surface sides are swapped. For example, 1920x1080
     * on a 720x1280 portrait surface gives ratios 2.667 and 0.844, so the size is 720x405. Before
     * layout the surface width is 0, the ratio becomes infinite and both sizes become 0.
     */
    public void setVideoViewSize(int videoWidth, int videoHeight) {
        if (glSurfaceView != null) {
            int screenWidth = glSurfaceView.getWidth();
            int screenHeight = glSurfaceView.getHeight();
            float wRatio;
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                wRatio = Math.max((float) videoWidth / (float) screenWidth,
                        (float) videoHeight / (float) screenHeight);
            } else {
                wRatio = Math.max((float) videoWidth / (float) screenHeight,
                        (float) videoHeight / (float) screenWidth);
            }
            videoWidth = (int) Math.ceil(videoWidth / wRatio);
            videoHeight = (int) Math.ceil((float) videoHeight / wRatio);
        }
        if (videoView != null) {
            videoView.setFixedSize(videoWidth, videoHeight);
        }
    }

    /**
     * Ignores the argument and computes the percentage from the renderer's player. For example,
     * position 4500 ms of 18000 ms gives 25%. Integer division rounds down.
     */
    @Override
    public void onProgressChanged(int progress) {
        int current = videoEditor.getMediaPlayer().getCurrentPosition();
        int duration = videoEditor.getMediaPlayer().getDuration();
        if (progressTextView != null) {
            if (progressTextView.getVisibility() != View.VISIBLE) {
                progressTextView.setVisibility(View.VISIBLE);
            }
            progressTextView.setText((current * 100) / duration + "%");
        }
    }

    /**
     * Runs when the processor finishes a render: error 0 means success. UI changes go through
     * runOnUiThread so they reach the views on the main thread whatever thread calls this.
     */
    @Override
    public void onSaveFinished(File tempFile, int error) {
        recording = false;
        processing = false;
        if (error == 0) {
            // Without MediaStore the processor's file becomes tempFile, which confirm and play
            // then use.
            if (!MediaStoreCompat.USE_MEDIA_STORE) {
                this.tempFile = tempFile;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        confirmButton.setEnabled(true);
                        progressTextView.setVisibility(View.INVISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                        applyFullscreenFlags();
                    }
                });
            } else {
                // With MediaStore, finishPending publishes the row written through the descriptor,
                // and the controls are enabled only after that callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mediaViewModel.finishPending(outputUri, getContentResolver(),
                            new MediaViewModel.OnSaveListener() {
                                @Override
                                public void onSaved(Uri videoUri) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            confirmButton.setEnabled(true);
                                            progressTextView.setVisibility(View.INVISIBLE);
                                            playButton.setVisibility(View.VISIBLE);
                                            applyFullscreenFlags();
                                        }
                                    });
                                }
                            });
                }
            }
            // Set as soon as the render succeeds, even before finishPending reports back.
            processed = true;
        } else {
            // On failure processed keeps its old value, the controls come back and the renderer is
            // paused.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processing = false;
                    recording = false;
                    confirmButton.setEnabled(true);
                    progressTextView.setVisibility(View.INVISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    videoEditor.pause();
                }
            });
        }
    }

    /**
     * Copies in 1444-byte chunks and closes both streams through try-with-resources. A missing
     * source copies nothing, and any exception is caught and printed, so callers must check the
     * result.
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            //文件存在时
            if (oldfile.exists()) {
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("\u590d\u5236\u5355\u4e2a\u6587\u4ef6\u64cd\u4f5c\u51fa\u9519");
            e.printStackTrace();
        }
    }

    /**
     * Shrinks the effect container to zero; 200 ms later it grows the beauty panel back to dp_180
     * if that panel is gone and refreshes its state.
     */
    private void hideBeautyPanel() {
        if (bottomFragmentContainer.getVisibility() == View.VISIBLE) {
            animateHide(bottomFragmentContainer, (int) getResources().getDimension(R.dimen.dp_224));
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (beautyControlView != null && beautyControlView.getVisibility() == View.GONE) {
                    animateShow(beautyControlView, (int) getResources().getDimension(R.dimen.dp_180));
                    beautyControlView.refreshState();
                }
            }
        }, 200);
    }

    /**
     * Callers pass the surface's measured height as glwidth and its measured width as glheight, so
     * the "height" extra holds the measured height and "width" the measured width; "type" 1 marks
     * the data as video.
     */
    public Intent createShareIntent(Context context, Uri videoUri, int glwidth, int glheight) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.setData(videoUri);
        intent.putExtra("type", 1);
        intent.putExtra("height", glwidth);
        intent.putExtra("width", glheight);
        return intent;
    }

    /**
     * Builds a timestamped .mp4 path in VIDEO_DIR, creating the folder, and fills contentValues
     * with the seven columns saveVideo needs. DATE_MODIFIED is in seconds; for example, 123456789
     * ms becomes 123456.
     */
    public String createVideoOutputPath() {
        long dateTaken = System.currentTimeMillis();
        String title = FileNameUtil.createVideoFileName(dateTaken);
        String filename = title + ".mp4";
        String mCameraPath = MediaPaths.VIDEO_DIR;
        new File(mCameraPath).mkdirs();
        String filepath = mCameraPath + "/" + filename;

        contentValues = new ContentValues(7);
        contentValues.put(MediaStore.Video.VideoColumns.TITLE, title);
        contentValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, filename);
        contentValues.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTaken);
        contentValues.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, dateTaken / 1000);
        contentValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        contentValues.put(MediaStore.Video.VideoColumns.DATA, filepath);
        contentValues.put(MediaStore.Video.VideoColumns.RESOLUTION,
                videoEditor.getVideoWidth() + "x" + videoEditor.getVideoHeight());
        return filepath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen while a video renders ends the recording with false, marks the output
        // unprocessed and restores the controls, so that on return the user starts from the
        // original.
        if (mediaType == 2) {
            //如果正在编辑时，切换桌面的背景。取消编辑并且隐藏编辑后的视频，显示正在编辑中的图片
            if (faceUnityController.isVideoRecording()) {
                faceUnityController.stopRecording(false);
                processed = false;
                confirmButton.setEnabled(true);
                progressTextView.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.VISIBLE);
            }
            if (videoEditor != null) {
                videoEditor.pause();
            }
            // Marks the screen busy while paused, so that onEffectSelected does not start a render
            // until onResume clears the flag.
            if (!showOnly) {
                processing = true;
                recording = false;
                confirmButton.setEnabled(true);
            }

            //暂停播放视频。显示播放按钮，保存播放后的位置
            if (videoView != null) {
                playButton.setVisibility(View.VISIBLE);
                savedPosition = videoView.getCurrentPosition();
                videoDuration = videoView.getDuration();
                pauseVideo();
            }
        }
        // Music from a type 8 effect is stopped while the screen is in the background.
        if (EditState.getInstance().getCurrentEffect() != null) {
            if (8 == EditState.getInstance().getCurrentEffect().getTypeId()) {
                audioObserver.stopMusic();
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Beauty parameters are reset to the image or video defaults on each resume, once the
        // panel has been inflated.
        if (beautyControlView != null) {
            if (mediaType == 1) {
                beautyControlView.initBeautyParams(cameraType, BeautyParameterModel.DEFAULT.getImageParams());
            } else {
                beautyControlView.initBeautyParams(cameraType, BeautyParameterModel.DEFAULT.getVideoParams());
            }
        }
        if (videoEditor != null) {
            videoEditor.resume();
        }
        // Clears the busy mark set in onPause, so effect picks can start a render again.
        processing = false;

        // The panel collapses one second after resuming, giving the posted inflation time to run
        // first.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (beautyControlView != null) {
                    beautyControlView.collapse();
                }
            }
        }, 1000);
        applyFullscreenFlags();

        if (mediaType == 2) {
            //从设置页返回或授权结束后再次检查权限
            if (permissionSettingsPending || permissionRecheck) {
                permissionSettingsPending = false;
                permissionRecheck = false;
                checkAndRequestPermissions();
            }

            //恢复到原来视频的位置
            if (savedPosition > 0) {
                pauseVideo();
            }
            if (videoView != null) {
                // Seeks to 1 ms when nothing was saved or the saved point is at or past the end,
                // and otherwise to the saved point. For example, 18000 of 18000 seeks to 1, and
                // 6000 of 18000 seeks to 6000.
                videoView.seekTo((int) (savedPosition <= 0 || savedPosition >= videoDuration ? 1 : savedPosition));
            }
        }
        // Announces effect type id 2 on the bus and attaches this activity to the collector on
        // each resume.
        EventMessage netWorkBundle = new EventMessage.Builder().put(KEY_EFFECT_TYPE_ID, 2).build();
        MessageBus.getInstance().post(netWorkBundle);
        EffectCollector.getInstance().attach(ShowAndEditorActivity.this);
    }

    @Override
    public void onPhotoCaptured(Bitmap bitmap) {
        // A normal capture is saved as JPEG into SAVE_DIR and then either returned to the caller
        // or shown on the share screen.
        if (!hdCapture) {
            long dateTaken = System.currentTimeMillis();
            String title = FileNameUtil.createFileName(dateTaken);
            mediaViewModel.savePhoto(bitmap, SaveConstants.SAVE_DIR, title, dateTaken, null, 0,
                    new MediaViewModel.OnSaveListener() {
                        @Override
                        public void onSaved(Uri imageUri) {
                            if (launchIntent != null && launchIntent.getAction() != null && launchIntent.getAction().equals(ACTION_EDIT)) {
                                Intent editIntent = new Intent();
                                editIntent.setData(imageUri);
                                setResult(Activity.RESULT_OK, editIntent);
                                finish();
                            } else {
                                Intent intent = new Intent(ShowAndEditorActivity.this,
                                        ShareActivity.class);
                                intent.setData(imageUri);
                                startActivityForResult(intent, REQ_CODE_VIDEO_SHARE);
                            }
                        }
                    }, getContentResolver(), "jpeg");
        } else {
            // An HD capture is written to cachePath on the background executor; message 1 then
            // carries the path back to the main thread, where openEditor runs.
            backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String name = "HDCamera" + "_" + FileNames.timestamp();
                    String photoPath = ImageUtil.saveBitmap(cachePath, name, bitmap);
                    Message message = new Message();
                    message.obj = photoPath;
                    message.what = 1;
                    workerHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Animates only the layout height, writing each frame's value into the view's layout params.
     */
    private ValueAnimator createHeightAnimator(View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Sets GONE at the end, so the collapsed view no longer takes part in layout or taps, and the
     * visibility checks elsewhere see it as closed.
     */
    public void animateHide(View target, int height) {
        ValueAnimator animator = createHeightAnimator(target, height, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                target.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Made visible before growing from zero, so the whole expansion is seen.
     */
    public void animateShow(View target, int height) {
        target.setVisibility(View.VISIBLE);
        ValueAnimator animator = createHeightAnimator(target, 0, height);
        animator.start();
    }

    /**
     * Shown after a plain refusal and not cancelable, so the user must choose: the positive button
     * closes the screen and the negative one asks for the permission again.
     */
    private void showPermissionRationaleDialog() {
        final TipDialog mDialog =
                new TipDialog(ShowAndEditorActivity.this, R.style.MyCustomDialog,
                        getString(R.string.cancel), getString(R.string.hint),
                        getString(R.string.permissionVideoEdit),
                        getString(R.string.Apply),
                        R.mipmap.ic_app_name, new OnTipDialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        switch (v.getId()) {
                            case R.id.positiveButton:
                                finish();
                                break;
                            case R.id.negativeButton:
                                checkAndRequestPermissions();
                                break;
                        }
                    }
                });
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Shown when the user chose not to be asked again; the negative button opens the system
     * settings page for this app, since the app can no longer prompt for the permission.
     */
    private void showPermissionDeniedDialog() {
        final TipDialog mDialog =
                new TipDialog(ShowAndEditorActivity.this, R.style.MyCustomDialog,
                        getString(R.string.cancel), getString(R.string.hint),
                        getString(R.string.permissionVideoEdit),
                        getString(R.string.Apply),
                        R.mipmap.ic_app_name, new OnTipDialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        switch (v.getId()) {
                            case R.id.positiveButton:
                                finish();
                                break;
                            case R.id.negativeButton:
                                openAppSettings();
                                break;
                        }
                    }
                });
        mDialog.setCancelable(false);
        mDialog.show();
    }

    private void hideHintLayout() {
        hintLayout.setVisibility(View.INVISIBLE);
    }

    private void showHintLayoutAnimated() {
        hintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the app details page. Request code 2 is not handled on return, but the pending flag
     * makes onResume check the permissions again.
     */
    private void openAppSettings() {
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(settingsIntent, 2);
        permissionSettingsPending = true;
    }
}
