/*
 * Tests the home screen's camera against Robolectric's shadow camera: setUp grants the camera and
 * media permissions, registers a back camera as id 0 and a front camera as id 1, and points the
 * app at a MockWebServer through a system property. startCamera launches HomePageActivity, waits
 * for the camera fragment's texture view, reports its surface as available and waits until the
 * preview runs. Camera work happens on its own thread, so the helpers mix main-looper idling with
 * real sleeps and poll with bounded loops. device() and camera() reach CooCamera's static instance
 * by reflection, so tests can read the platform camera's parameters and fire its shadow callbacks.
 * frame() feeds one preview frame, and nextStarted polls for the screen a capture opens.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.activity.HomePageActivity;
import beauty.camera.sticker.activity.PreviewPhotoActivity;
import beauty.camera.sticker.activity.PreviewVideoActivity;
import beauty.camera.sticker.photoeditor.R;
import beauty.camera.sticker.ui.BeautyCameraControlView;

import com.fenvaro.lib.cameracompat.CameraCapabilities;
import com.fenvaro.lib.cameracompat.CameraController;
import com.fenvaro.lib.cameracompat.CooCamera;
import com.fenvaro.lib.cameracompat.preferences.CameraSettings;

import androidx.preference.PreferenceManager;

import face.control.FaceUnityControlListener;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import preference.AppPreferences;
import processor.FaceUnityProcessor;
import util.PathUtils;

/** The home screen's camera: preview, toolbar choices, focus, capture and recording. */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {
    /**
     * Shared by every test; preferences written to it before startCamera are in place when the
     * camera opens.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started before and shut down after each test; its base URL reaches the app only through a
     * system property.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Granted up front, so opening the camera, recording audio and reading media go ahead
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Back camera as id 0 with sensor orientation 90, front camera as id 1 with 270; these ids
        // are the ones the switch test expects to see opened.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        server.start();
        // Publishes the mock server's base URL under the PathUtils.SERVER_URL key, so app requests
        // that read it go to the local server.
        System.setProperty(PathUtils.SERVER_URL, server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Property, camera infos and singletons are all undone, since each outlives a single test
        // otherwise.
        System.clearProperty(PathUtils.SERVER_URL);
        ShadowCamera.clearCameraInfo();
        AppTestSupport.resetSingletons();
    }

    /** The home screen with its camera previewing into the screen's surface. */
    static HomePageActivity startCamera() throws Exception {
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // First settle lets the activity's posted work, including the camera fragment's
        // transaction, run.
        settle(activity);
        // The camera fragment's transaction may run later on a loaded machine.
        for (int i = 0; i < 20 && activity.findViewById(R.id.camera_texture) == null; i++) {
            settle(activity);
        }
        TextureView texture = activity.findViewById(R.id.camera_texture);
        // The listener is called by hand with a new texture at 100 x 100, as if the view's surface
        // had appeared; the camera is opened and previewed from this call.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 100, 100);
        awaitPreview(activity);
        return activity;
    }

    /**
     * Sixty steps of 16 ms virtual time, about one second of frames; computeScroll moves the mode
     * bar's scroller along with the clock, and the 2 ms sleeps give the camera thread time to run.
     */
    static void settle(HomePageActivity activity) throws Exception {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.findViewById(R.id.camera_bottom_mode_layout).computeScroll();
            Thread.sleep(2);
        }
    }

    /** Waits for the camera's preview thread to start the preview and report it. */
    static void awaitPreview(HomePageActivity activity) throws Exception {
        // Polls up to 1000 times with 10 ms sleeps; device() stays null until CooCamera has an
        // instance with an open controller, so both are checked before asking the shadow.
        for (int i = 0; i < 1000 && (device() == null || !shadowOf(device()).isPreviewing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(shadowOf(device()).isPreviewing());
        // The preview thread reports the start back to the main thread; the short sleep and the
        // idle let that report run before the test goes on.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The platform camera that CooCamera's controller has open. */
    static Camera device() throws Exception {
        // CooCamera keeps its instance in a private static field; null means no camera has been
        // created yet.
        Field instance = CooCamera.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object camera = instance.get(null);
        if (camera == null) {
            return null;
        }
        // The wrapper's private controller field is read from that instance, and getCamera is cast
        // to the platform Camera it wraps.
        Field controller = CooCamera.class.getDeclaredField("cameraDevice");
        controller.setAccessible(true);
        CameraController device = (CameraController) controller.get(camera);
        return device == null ? null : (Camera) device.getCamera();
    }

    /** A grey preview frame from the camera, as the device hands one over. */
    static void frame() throws Exception {
        Camera.Size size = device().getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane and quarter-size interleaved chroma, 1.5 bytes per
        // pixel, so a 640 x 480 preview would take 460,800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 in every byte gives mid-grey with neutral colour.
        Arrays.fill(nv21, (byte) 128);
        // The frame is delivered through whatever preview callback the app has set on the shadow
        // camera, as the device would.
        shadowOf(device()).invokePreviewCallback(nv21);
    }

    @Test
    public void shutterTakesAPhotoAtTheSettingsQualityAndOpensItsPreview() throws Exception {
        // Written before startCamera, so the camera reads quality 100 as it opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(CameraSettings.KEY_JPEG_QUALITY, "100").commit();
        HomePageActivity activity = startCamera();
        frame();

        activity.findViewById(R.id.camera_shutter).performClick();

        Intent intent = nextStarted(activity);
        assertEquals(PreviewPhotoActivity.class.getName(), intent.getComponent().getClassName());
        // The path extra must name a file that decodes as an image.
        assertNotNull(BitmapFactory.decodeFile(intent.getStringExtra("path")));
        // Matches the back camera's sensor orientation of 90 set in setUp.
        assertEquals("90", intent.getStringExtra("orientation"));
        // The settings value reached the platform camera's JPEG quality.
        assertEquals(100, device().getParameters().getJpegQuality());
    }

    /** Waits for posted and background work to start the next screen. */
    static Intent nextStarted(HomePageActivity activity) throws Exception {
        Intent intent = null;
        // Polls up to 1500 times with 10 ms sleeps; returns null if no activity started in that
        // time.
        for (int i = 0; i < 1500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        return intent;
    }

    static CooCamera camera() throws Exception {
        // Same reflective read as device(), but returns the CooCamera wrapper itself, which
        // reports recording state.
        Field instance = CooCamera.class.getDeclaredField("instance");
        instance.setAccessible(true);
        return (CooCamera) instance.get(null);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at one point 50 ms apart, read by the view as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void toolbarGridRatioAndCountdownTakeEffect() throws Exception {
        HomePageActivity activity = startCamera();
        View frame = activity.findViewById(R.id.camera_preview_frame);
        // The default frame is 3:4 portrait: height is width times 4 over 3 in integer arithmetic.
        assertEquals(frame.getWidth() * 4 / 3, frame.getLayoutParams().height);

        activity.findViewById(R.id.more_grid).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_grid).getVisibility());

        activity.findViewById(R.id.ratio_9_16).performClick();
        // After the 9:16 choice the height becomes width times 16 over 9.
        assertEquals(frame.getWidth() * 16 / 9, frame.getLayoutParams().height);

        activity.findViewById(R.id.countdown3).performClick();
        // The countdown is chosen after the ratio change restarts the preview, so the test waits
        // for the preview again and sends a fresh frame before the shutter.
        awaitPreview(activity);
        frame();
        activity.findViewById(R.id.camera_shutter).performClick();
        // With a three-second countdown, the shutter shows the countdown overlay and no screen
        // starts yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_countdown).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Four virtual seconds run past the countdown, after which the photo is taken and its
        // preview opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(PreviewPhotoActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void flashAndExposureReachTheCamera() throws Exception {
        HomePageActivity activity = startCamera();
        Camera.Parameters withTorch = device().getParameters();
        // Adds torch to the flash modes the camera lists as supported before the preference asks
        // for it.
        withTorch.set("flash-mode-values", "off,torch");
        device().setParameters(withTorch);

        // Only the preference changes here; the camera applies it on its own, so the loop below
        // polls up to 500 times with 10 ms sleeps for the torch mode.
        AppPreferences.getInstance(app).setFlashMode(CameraCapabilities.FlashMode.TORCH.ordinal());
        for (int i = 0; i < 500 && !Camera.Parameters.FLASH_MODE_TORCH.equals(device().getParameters().getFlashMode()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device().getParameters().getFlashMode());

        // A long drag up takes the slider to its top: the camera's highest exposure.
        View exposure = activity.findViewById(R.id.camera_exposure);
        long now = SystemClock.uptimeMillis();
        // The drag goes 50 px up from y 150, then jumps to y -3000, far above the view.
        exposure.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 150, 0));
        exposure.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 10, 100, 0));
        exposure.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 10, -3000, 0));
        exposure.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 10, -3000, 0));
        assertEquals(device().getParameters().getMaxExposureCompensation(), device().getParameters().getExposureCompensation());
    }

    @Test
    public void tapFocusesThereAndWithTouchToShootTakesThePhotoOnceFocused() throws Exception {
        HomePageActivity activity = startCamera();
        activity.findViewById(R.id.ratio_9_16).performClick();
        // The 9:16 choice restarts the camera with a new preview size; the loop waits until the
        // camera reports the 1280-wide size chosen for it.
        for (int i = 0; i < 500 && device().getParameters().getPreviewSize().width != 1280; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        awaitPreview(activity);
        frame();
        // Turns on touch-to-shoot, so a tap both focuses and asks for a photo.
        activity.findViewById(R.id.more_touch).performClick();

        View gestures = activity.findViewById(R.id.camera_gestures);
        // A tap at a quarter of the width and a quarter of the height, in the frame's upper left.
        tap(gestures, gestures.getWidth() / 4f, gestures.getHeight() / 4f);
        // The tap requests autofocus in auto mode over one focus area; the expected box below is
        // 400 wide, centred on (-500, 500) in the camera's -1000 to 1000 area space.
        assertTrue(shadowOf(device()).hasRequestedAutoFocus());
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, device().getParameters().getFocusMode());
        // A quarter of the 9:16 frame, mapped against the frame as laid out for that ratio (the camera is turned 90°).
        assertEquals(new Rect(-700, 300, -300, 700), device().getParameters().getFocusAreas().get(0).rect);
        // In touch-to-shoot mode nothing is taken until focus reports back.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A successful focus callback lets the pending photo go ahead and open its preview.
        shadowOf(device()).invokeAutoFocusCallback(true, device());
        assertEquals(PreviewPhotoActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // The front camera's preview is mirrored, then turned 90°: the same tap lies under the sensor's bottom right.
        // Robolectric hands back the last display orientation set as the sensor's, which a preview start sets once
        // before the focus mapping reads it: a sensor given as 90 reaches the mapping as a real 270 sensor's 90.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 90;
        // Replaces the front camera registered in setUp (270) with one given as 90, for the reason
        // in the comment above.
        ShadowCamera.addCameraInfo(1, front);
        activity.findViewById(R.id.cameraSwitchBtn).performClick();
        awaitPreview(activity);
        tap(gestures, gestures.getWidth() / 4f, gestures.getHeight() / 4f);
        // For the front camera the box is 400 wide again, now centred on (500, 500).
        assertEquals(new Rect(300, 300, 700, 700), device().getParameters().getFocusAreas().get(0).rect);
    }

    /**
     * The filter button opens the panel's filter bar over the hidden mode bar; a filter pick and its level reach the
     * camera's face-effects processor; back (the panel's arrow, then the device's) closes it and shows the mode bar.
     */
    @Test
    public void filterButtonOpensTheFilterBarAndBackShowsTheModeBar() throws Exception {
        HomePageActivity activity = startCamera();
        BeautyCameraControlView panel = activity.findViewById(R.id.camera_beauty_panel);
        // The panel's private faceUnityListener field holds the FaceUnityProcessor the panel
        // drives.
        Field listener = BeautyCameraControlView.class.getDeclaredField("faceUnityListener");
        listener.setAccessible(true);
        FaceUnityProcessor processor = (FaceUnityProcessor) listener.get(panel);
        List<Object[]> calls = new ArrayList<>();
        // A dynamic proxy records each call's method name and first argument, then forwards the
        // call to the real processor so the camera still receives the effect.
        panel.setOnFUControlListener((FaceUnityControlListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FaceUnityControlListener.class}, (proxy, method, args) -> {
                    calls.add(new Object[]{method.getName(), args[0]});
                    return method.invoke(processor, args);
                }));
        View modeBar = activity.findViewById(R.id.main_bottom);

        activity.findViewById(R.id.camera_filter).performClick();
        settle(activity);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.filter_recycle_view).getVisibility());
        assertEquals(View.GONE, modeBar.getVisibility());
        // These buttons sit above the panel; each must end, translation included, at or above the
        // panel's top while the panel is open.
        View[] besidePanel = {activity.findViewById(R.id.camera_shutter), activity.findViewById(R.id.camera_beauty),
                activity.findViewById(R.id.camera_filter)};
        for (View above : besidePanel) {
            assertTrue(above.getBottom() + above.getTranslationY() <= panel.getTop());
        }
        RecyclerView filters = panel.findViewById(R.id.filter_recycle_view);
        // Picks the second filter in the list, at adapter position 1.
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        SeekBar level = panel.findViewById(R.id.filter_seek_bar);
        // One D-pad right step on the level bar, which reports the level to the listener.
        level.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The second-to-last call carries the chosen filter's name, the last sets its level.
        assertEquals("ziran1", calls.get(calls.size() - 2)[1]);
        assertEquals("setFilterLevel", calls.get(calls.size() - 1)[0]);
        // Levels go out as the bar's progress over 100: 45 gives 0.45, as blur's 0.7 shows later
        // as 70.
        assertEquals(0.45F, (Float) calls.get(calls.size() - 1)[1], 0.001F);

        // Switches the panel to its makeup tab before going back, which the reopen checks below
        // rely on.
        panel.findViewById(R.id.texture_beauty_box).performClick();
        panel.findViewById(R.id.filter_bottom_back).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, modeBar.getVisibility());
        for (View back : besidePanel) {
            // Closing the panel moves every button back to no translation.
            assertEquals(0, back.getTranslationY(), 0);
        }
        activity.findViewById(R.id.camera_beauty).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.beauty_main_layout).getVisibility());
        // Left on its makeup tab, the filter panel reopens on its first tab; it and the beauty panel (blur at its 0.7)
        // reopen each with its own slider's level.
        panel.findViewById(R.id.beauty_box_blur_level).performClick();
        // Each back press closes the open panel instead of finishing the activity.
        activity.onBackPressed();
        activity.findViewById(R.id.camera_filter).performClick();
        assertEquals(45, level.getProgress());
        activity.onBackPressed();
        activity.findViewById(R.id.camera_beauty).performClick();
        assertEquals(70, ((SeekBar) panel.findViewById(R.id.beauty_seek_bar)).getProgress());
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, modeBar.getVisibility());
        // The last back press only closed the panel, so the home screen keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void switchingCameraOpensTheFrontOneAndKeepsTheChoice() throws Exception {
        HomePageActivity activity = startCamera();
        // The back camera, id 0, is opened first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        activity.findViewById(R.id.cameraSwitchBtn).performClick();
        awaitPreview(activity);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The chosen camera id is stored under KEY_CAMERA_ID, so the front camera is used next
        // time.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt(CameraSettings.KEY_CAMERA_ID, 0));
    }

    @Test
    public void recordingInVideoModeOpensTheVideoPreview() throws Exception {
        HomePageActivity activity = startCamera();
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.camera_bottom_mode_layout)).getChildAt(0)).getChildAt(0).performClick();
        // The click above picks the first entry of the mode bar's first row, taken as video mode
        // here; settling runs the bar's scroll and the mode switch, after which the preview
        // restarts.
        settle(activity);
        awaitPreview(activity);

        activity.findViewById(R.id.camera_shutter).performClick();
        // In video mode the shutter starts recording on the first click and stops it on the
        // second.
        assertTrue(camera().isRecording());
        activity.findViewById(R.id.camera_shutter).performClick();
        assertFalse(camera().isRecording());

        Intent intent = nextStarted(activity);
        assertEquals(PreviewVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The preview's data URI must name a MediaStore row for an MP4 that is no longer pending,
        // that is, one published for other apps to see.
        try (Cursor row = app.getContentResolver().query(intent.getData(), new String[]{MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.IS_PENDING}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("video/mp4", row.getString(0));
            assertEquals(0, row.getInt(1));
        }
    }
}
