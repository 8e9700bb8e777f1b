/*
 * Drives the crop screen end to end on a solid-green 40 x 30 photo: each test writes the photo to
 * the cache as a PNG, launches CropActivity on its file URI and idles the main looper until the
 * crop view holds a decoded bitmap. The tests then click ratio buttons, swipe the angle dial,
 * reset, confirm or cancel, and read the outcome from the activity's result. On confirm, the
 * result intent carries a JSON string extra "CropPreset" with the crop's name, its left, top,
 * right and bottom edges as fractions of the photo, and its angle. setUp must register the
 * processing service's binder before any activity starts. Each test opens the screen through
 * openOnPhoto, which sets the controller that tearDown destroys.
 */
package com.fenvaro.photos.imageprocs.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.fenvaro.photos.imageprocs.ProcessingService;

import beauty.camera.sticker.AppTestSupport;

import java.io.File;
import java.io.FileOutputStream;

import lib.photo.editor.res.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics makes Bitmap, Canvas and PNG coding real, so the decoded photo and the pixels
 * read back after cropView.draw carry actual colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    /**
     * Created in setUp and destroyed in tearDown; its binder answers every bindService call aimed
     * at ProcessingService during the test.
     */
    private ServiceController<ProcessingService> service;
    /**
     * Set only by openOnPhoto, so each test has to call it before tearDown runs.
     */
    private ActivityController<CropActivity> controller;

    @Before
    public void setUp() {
        // Binding CropActivity's intent reaches the processing service, as on a device.
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(ProcessingService.class).create();
        // The binder comes from the service's own onBind and is registered before any activity
        // exists, so a bind made while the activity sets up is already answered.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProcessingService.class), service.get().onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        // The activity is destroyed first, while the service it bound is still created; Glide and
        // the app's singletons are then reset so the next test starts from fresh state.
        controller.destroy();
        service.destroy();
        Glide.tearDown();
        AppTestSupport.resetSingletons();
    }

    /** Opens the crop screen on a 40 x 30 photo and waits for its preview. */
    private CropActivity openOnPhoto() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // One known colour, so the draw check can compare the middle pixel exactly and the dimmed
        // strip shows as a lower green value.
        bitmap.eraseColor(Color.rgb(30, 160, 90));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless (its quality argument is ignored), so the decoded preview keeps
            // rgb(30, 160, 90) exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).setData(Uri.fromFile(file));
        // setup() runs create, start, resume and makes the activity visible, so views are laid out
        // and have sizes before the dial is swiped.
        controller = Robolectric.buildActivity(CropActivity.class, intent).setup();
        CropView cropView = controller.get().findViewById(R.id.crop_view);
        // The preview bitmap arrives through posted work; this polls up to 500 times with 10 ms
        // sleeps, about five seconds, idling the main looper each time so results posted back can
        // run.
        for (int i = 0; i < 500 && cropView.bitmap == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs any work posted in the same step that set the bitmap, such as a
        // layout of the image rectangle.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails here if the preview did not arrive within the polling window.
        assertNotNull(cropView.bitmap);
        return controller.get();
    }

    /** Swipes the angle dial from one point to another. */
    private static void swipe(View dial, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // Down, move and up go to the dial with rising event times; only the 10 ms move carries it
        // from the start point to the end point.
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Asserts RESULT_OK before parsing, so a cancelled or unfinished screen fails here instead of
     * on a missing extra.
     */
    private static JSONObject preset(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return JSON.parseObject(shadowOf(activity).getResultIntent().getStringExtra("CropPreset"));
    }

    @Test
    public void cropsToChosenRatioAndAngleAndReturnsThePreset() throws Exception {
        CropActivity activity = openOnPhoto();
        CropAnglePicker dial = activity.findViewById(R.id.crop_angle_picker);

        // The ratio buttons live in the panel, which is shown only after the toggle's click has
        // been idled through.
        activity.findViewById(R.id.crop_panel_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.crop_ratio_1_1).performClick();
        swipe(dial, dial.getWidth() / 2f - 40, dial.getHeight() - 20, dial.getWidth() / 2f - 20, dial.getHeight() - 20);
        // The photo fills the view's width; beside the square it is dimmed.
        CropView cropView = activity.findViewById(R.id.crop_view);
        // Draws the crop view into an off-screen bitmap of the same size, so overlay and dimming
        // can be checked pixel by pixel.
        Bitmap screen = Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888);
        cropView.draw(new Canvas(screen));
        int centreY = (int) cropView.imageRect.centerY();
        assertEquals(Color.rgb(30, 160, 90), screen.getPixel((int) cropView.imageRect.centerX(), centreY));
        // With the photo filling width w, its height is 0.75w and the square is 0.75w wide,
        // leaving a 0.125w strip on each side; a pixel 5 px in from the left edge lies in that
        // strip when w is over 40, and its green drops under 100 from 160.
        assertTrue(Color.green(screen.getPixel((int) cropView.imageRect.left + 5, centreY)) < 100);
        activity.findViewById(R.id.crop_confirm).performClick();

        assertTrue(activity.isFinishing());
        JSONObject preset = preset(activity);
        assertEquals("crop", preset.getString("name"));
        // The largest square centred in 40 x 30 runs from x 5 to 35 over the full height.
        assertEquals(0.125f, preset.getFloatValue("left"), 0.001f);
        assertEquals(0.875f, preset.getFloatValue("right"), 0.001f);
        assertEquals(0f, preset.getFloatValue("top"), 0.001f);
        assertEquals(1f, preset.getFloatValue("bottom"), 0.001f);
        // The angle must be non-zero to prove the swipe turned the dial, and the preset must carry
        // the dial's own value.
        assertNotEquals(0f, dial.angle, 0.001f);
        assertEquals(dial.angle, preset.getFloatValue("angle"), 0.001f);
    }

    @Test
    public void dialStopsAt45DegreesAndResetTakesTheWholePhotoUpright() throws Exception {
        CropActivity activity = openOnPhoto();
        CropAnglePicker dial = activity.findViewById(R.id.crop_angle_picker);
        CropView cropView = activity.findViewById(R.id.crop_view);

        // Twenty swipes of 120 px each turn the dial far past its stop, so the angle settles at
        // the limit.
        for (int i = 0; i < 20; i++) {
            swipe(dial, dial.getWidth() / 2f - 60, dial.getHeight() - 10, dial.getWidth() / 2f + 60, dial.getHeight() - 10);
        }
        // Compared by magnitude, since the sign depends on which way the dial maps a rightward
        // swipe.
        assertEquals(45f, Math.abs(cropView.angle), 0.001f);

        activity.findViewById(R.id.crop_panel_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A 16:9 ratio and the 45° angle are both set before reset, so the preset below shows that
        // reset drops the ratio and the angle together.
        activity.findViewById(R.id.crop_ratio_16_9).performClick();
        activity.findViewById(R.id.crop_reset).performClick();
        activity.findViewById(R.id.crop_confirm).performClick();

        JSONObject preset = preset(activity);
        assertEquals(0f, preset.getFloatValue("left"), 0.001f);
        assertEquals(1f, preset.getFloatValue("right"), 0.001f);
        assertEquals(0f, preset.getFloatValue("angle"), 0.001f);
    }

    @Test
    public void openingThePanelKeepsTheWholePhotoInTheCrop() throws Exception {
        CropActivity activity = openOnPhoto();

        // The panel takes room from the crop view; the crop follows the smaller image.
        activity.findViewById(R.id.crop_panel_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms with nothing chosen after the panel took its room.
        activity.findViewById(R.id.crop_confirm).performClick();

        JSONObject preset = preset(activity);
        assertEquals(0f, preset.getFloatValue("left"), 0.001f);
        assertEquals(0f, preset.getFloatValue("top"), 0.001f);
        assertEquals(1f, preset.getFloatValue("right"), 0.001f);
        assertEquals(1f, preset.getFloatValue("bottom"), 0.001f);
    }

    @Test
    public void panelToggleShowsAndHidesThePanelAndCancelReturnsNothing() throws Exception {
        CropActivity activity = openOnPhoto();
        View toggle = activity.findViewById(R.id.crop_panel_toggle);

        // The ratio buttons are present in the hierarchy only while the panel is shown; after the
        // second click the lookup returns null.
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.crop_ratio_free));
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.findViewById(R.id.crop_ratio_free));

        activity.findViewById(R.id.crop_cancel).performClick();
        assertTrue(activity.isFinishing());
        // Cancel finishes with RESULT_CANCELED, so no preset is returned.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
