/*
 * Robolectric tests, run with native graphics, of the AI cutout screen on a 600 x 600 white photo
 * with a red square. open starts the activity from an intent, waits until the cutout fragment's
 * save button is enabled, and works out the zoom and offsets that map photo points to view points.
 * The helpers stroke, trace and touch then feed synthetic finger events to the cutout view. Tests
 * either read the view's draw bitmap directly or save; when they save, savedCutout checks that the
 * editor is launched and decodes the written file.
 */
package com.fenvaro.aicutoutlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import beauty.camera.sticker.AppTestSupport;

import callback.CutoutResultHandler;

import com.fenvaro.aicutoutlib.view.MyAiCutoutView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiCutoutLibraryActivityTest {
    /**
     * Side of the square test photo, in pixels.
     */
    private static final int SIZE = 600;
    /**
     * Checked channel by channel after saving, so red 220 must survive the round trip through the
     * file.
     */
    private static final int RED = Color.rgb(220, 30, 30);

    @Before
    public void setUp() {
        // The view's tasks run where they are started; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /** A white photo with a red square (200..400) in the middle. */
    private static String writePhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int y = 200; y < 400; y++) {
            for (int x = 200; x < 400; x++) {
                photo.setPixel(x, y, RED);
            }
        }
        // Written as lossless PNG into the app cache, so the screen reads back exactly these
        // pixels.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Each round drains the main looper before checking, so results posted there are seen. 500
        // rounds with 10 ms sleeps give about 5 s before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met");
    }

    private static class Screen {
        AiCutoutLibraryActivity activity;
        View root;
        MyAiCutoutView view;
        /**
         * Photo-to-view mapping filled in by open: the scale factor and the view position of photo
         * pixel (0, 0).
         */
        float zoom, left, top;

        /** View point of a photo point (the view fits the photo inside a 10dp inset). */
        float x(float photoX) {
            return left + photoX * zoom;
        }

        float y(float photoY) {
            return top + photoY * zoom;
        }
    }

    private static Screen open(boolean style) throws Exception {
        return open(style, false);
    }

    /** Opens the screen on the photo, given by path or (fromUri) by a file Uri. */
    private static Screen open(boolean style, boolean fromUri) throws Exception {
        String path = writePhoto();
        // The photo goes under "imageUri" as a file Uri string or under "imagePath" as a plain
        // path, and isUri tells which. SaveType and key_style are passed through as given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiCutoutLibraryActivity.class)
                .putExtra(fromUri ? "imageUri" : "imagePath", fromUri ? Uri.fromFile(new File(path)).toString() : path)
                .putExtra("isUri", fromUri)
                .putExtra("SaveType", 3)
                .putExtra("key_style", style);
        Screen screen = new Screen();
        screen.activity = Robolectric.buildActivity(AiCutoutLibraryActivity.class, intent).setup().get();
        // The save button becoming enabled is the readiness signal. The fragment and its view may
        // not exist yet, hence the null checks.
        await(() -> fragment(screen.activity) != null && fragment(screen.activity).getView() != null
                && fragment(screen.activity).getView().findViewById(R.id.ai_cutout_save).isEnabled());
        screen.root = fragment(screen.activity).getView();
        screen.view = screen.root.findViewById(R.id.ai_cutout_view);
        // Example: a 640 x 1000 view at density 2 has a 20 px inset. That gives zoom min(600 /
        // 600, 960 / 600) = 1, left 320 - 300 = 20 and top 500 - 300 = 200, so photo x 300 maps to
        // view x 320.
        float inset = 10 * screen.view.getResources().getDisplayMetrics().density;
        float width = screen.view.getWidth(), height = screen.view.getHeight();
        screen.zoom = Math.min((width - 2 * inset) / SIZE, (height - 2 * inset) / SIZE);
        screen.left = width / 2 - SIZE / 2f * screen.zoom;
        screen.top = height / 2 - SIZE / 2f * screen.zoom;
        return screen;
    }

    private static Fragment fragment(AiCutoutLibraryActivity activity) {
        // The fragment is looked up either in the fl_ai_cutout container or by its dialog tag,
        // whichever one holds it.
        Fragment embedded = activity.getSupportFragmentManager().findFragmentById(R.id.fl_ai_cutout);
        return embedded != null ? embedded : activity.getSupportFragmentManager().findFragmentByTag("AiCutout2DialogFragment");
    }

    /** A finger stroke across the view from (x0, y) to (x1, y); strokes land the view's offset above the finger. */
    private static void stroke(MyAiCutoutView view, float x0, float x1, float y) {
        // The view's offset is subtracted from the wanted y so that the stroke lands on the
        // requested y.
        float fingerY = y - view.getOffset();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, fingerY, 0));
        // Ten evenly spaced moves 10 ms apart, then the up at 200 ms.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, fingerY, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, fingerY, 0));
    }

    /** A finger through the given view points (x, y pairs), then up at the last. */
    private static void trace(MyAiCutoutView view, float... xy) {
        long t = SystemClock.uptimeMillis();
        float offset = view.getOffset();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1] - offset, 0));
        // Each segment between consecutive pairs is split into five moves. xy must hold whole (x,
        // y) pairs, at least one.
        for (int i = 2; i < xy.length; i += 2) {
            float x0 = xy[i - 2], y0 = xy[i - 1];
            for (int j = 1; j <= 5; j++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50 + j, MotionEvent.ACTION_MOVE,
                        x0 + (xy[i] - x0) * j / 5, y0 + (xy[i + 1] - y0) * j / 5 - offset, 0));
            }
        }
        // The path is not closed back to the first point; the finger lifts at the last pair.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 50, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1] - offset, 0));
    }

    /** A touch event with one pointer per (x, y) pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Pointer ids run from 0 to count - 1 in pair order; an odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // The remaining arguments set no meta or button state, precision 1, device 0, and no edge
        // flags, source or flags.
        return MotionEvent.obtain(t, t, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static Bitmap savedCutout(Screen screen) throws Exception {
        // Saving must start the background editor, finish this screen and leave a cutout parameter
        // behind. The saved image is read from the path in the editor intent.
        screen.root.findViewById(R.id.ai_cutout_save).performClick();
        await(() -> shadowOf(screen.activity).peekNextStartedActivity() != null);
        Intent editor = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(CutoutResultHandler.BACKGROUND_EDITOR, editor.getComponent().getClassName());
        assertTrue(screen.activity.isFinishing());
        assertNotNull(CutoutResultHandler.getCutoutParameter());
        try (FileInputStream in = new FileInputStream(editor.getStringExtra("imagePath"))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void cutsOutTheSubjectRefinesItWithAnEraseStrokeAndSavesForTheBackgroundEditor() throws Exception {
        Screen screen = open(true);
        // Erase mode is picked first. The stroke then runs from photo x 150 to 450, crossing the
        // square (200..400) and the white on both sides of it.
        screen.root.findViewById(R.id.ai_cutout_erase).performClick();
        // Erase a band across the middle of the red square.
        stroke(screen.view, screen.x(150), screen.x(450), screen.y(300));
        // With one stroke in the history, undo becomes enabled.
        assertTrue(screen.root.findViewById(R.id.ai_cutout_undo).isEnabled());

        Bitmap saved = savedCutout(screen);
        // The cutout is cropped to the square (plus a margin): its middle band is erased, its top edge kept.
        int centerX = saved.getWidth() / 2, centerY = saved.getHeight() / 2;
        // The centre only needs alpha below 16, not exactly 0.
        assertTrue(Color.alpha(saved.getPixel(centerX, centerY)) < 16);
        // The pixel 35 saved pixels above the centre must stay fully opaque with red 220.
        int kept = saved.getPixel(centerX, centerY - 35);
        assertEquals(255, Color.alpha(kept));
        assertEquals(220, Color.red(kept));
    }

    @Test
    public void savedCutoutIsTransparentOutsideTheMask() throws Exception {
        // Opened from a Uri with key_style false, and saved without any stroke.
        Screen screen = open(false, true);
        Bitmap saved = savedCutout(screen);

        // A width of 600 shows that this path saves at the full photo size, without cropping.
        assertEquals(SIZE, saved.getWidth());
        // (50, 50) and (500, 300) lie in the white around the square; (300, 300) lies in its
        // middle.
        assertEquals(0, Color.alpha(saved.getPixel(50, 50)));
        assertEquals(0, Color.alpha(saved.getPixel(500, 300)));
        assertEquals(RED, saved.getPixel(300, 300));
    }

    @Test
    public void undoThenRedoRestoresTheMask() throws Exception {
        Screen screen = open(true);
        MyAiCutoutView view = screen.view;
        // The draw bitmap is read at view coordinates, here the view point of the square's centre.
        int x = (int) screen.x(300), y = (int) screen.y(300);
        assertEquals(255, Color.alpha(view.getDrawBitmap().getPixel(x, y)));
        stroke(view, screen.x(150), screen.x(450), screen.y(300));
        // The stroke through the centre clears it.
        assertTrue(Color.alpha(view.getDrawBitmap().getPixel(x, y)) < 16);

        screen.root.findViewById(R.id.ai_cutout_undo).performClick();
        // Drain the looper so the undo is applied before the pixel is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(255, Color.alpha(view.getDrawBitmap().getPixel(x, y)));
        // One stroke undone: only redo is left.
        assertTrue(screen.root.findViewById(R.id.ai_cutout_redo).isEnabled());
        assertFalse(screen.root.findViewById(R.id.ai_cutout_undo).isEnabled());

        screen.root.findViewById(R.id.ai_cutout_redo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Color.alpha(view.getDrawBitmap().getPixel(x, y)) < 16);
        // After redo the view holds one step again.
        assertEquals(1, view.getLastSize());
        assertTrue(screen.root.findViewById(R.id.ai_cutout_undo).isEnabled());
        assertFalse(screen.root.findViewById(R.id.ai_cutout_redo).isEnabled());
    }

    @Test
    public void lassoKeepsOnlyTheEnclosedPartOfTheCutout() throws Exception {
        Screen screen = open(true);
        screen.root.findViewById(R.id.ai_cutout_lasso).performClick();
        // Around the left half of the red square.
        trace(screen.view, screen.x(150), screen.y(150), screen.x(300), screen.y(150), screen.x(300), screen.y(450), screen.x(150), screen.y(450));
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shown = screen.view.getDrawBitmap();
        // Photo x 250 lies inside the loop and stays opaque; x 350 lies outside it and is cleared
        // to alpha 0.
        assertEquals(255, Color.alpha(shown.getPixel((int) screen.x(250), (int) screen.y(300))));
        assertEquals(0, Color.alpha(shown.getPixel((int) screen.x(350), (int) screen.y(300))));
    }

    @Test
    public void restoreStrokeBringsBackThePhotoAroundTheCutout() throws Exception {
        Screen screen = open(true);
        screen.root.findViewById(R.id.ai_cutout_restore).performClick();
        // Across the white background below the square.
        stroke(screen.view, screen.x(200), screen.x(400), screen.y(500));
        Bitmap saved = savedCutout(screen);

        boolean restored = false;
        // Scans until the first opaque, near-white pixel; one such pixel is enough.
        for (int y = 0; y < saved.getHeight() && !restored; y++) {
            for (int x = 0; x < saved.getWidth() && !restored; x++) {
                int pixel = saved.getPixel(x, y);
                restored = Color.alpha(pixel) > 240 && Color.red(pixel) > 240 && Color.green(pixel) > 240 && Color.blue(pixel) > 240;
            }
        }
        assertTrue(restored);
    }

    @Test
    public void cancelClosesTheScreenWithoutOpeningTheEditor() throws Exception {
        Screen screen = open(false);
        screen.root.findViewById(R.id.ai_cutout_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancel must finish the screen, start nothing and leave no cutout parameter.
        assertTrue(screen.activity.isFinishing());
        assertEquals(null, shadowOf(screen.activity).getNextStartedActivity());
        assertEquals(null, CutoutResultHandler.getCutoutParameter());
    }

    @Test
    public void pinchZoomsDoubleTapResetsAndTheMagnifierFollowsALasso() throws Exception {
        Screen screen = open(true);
        MyAiCutoutView view = screen.view;
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // Pinch: the second pointer goes down with index 1 encoded in the action. Both fingers
        // then spread 10 px per step, from 100 px apart to 200 px apart.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 50, cy));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx + 50, cy));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - 50 - 10 * i, cy, cx + 50 + 10 * i, cy));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx - 100, cy));
        // Spreading the fingers must zoom in.
        assertTrue(view.getScaleX() > 1);

        // Two quick taps at the centre form a double tap, which must bring the scale back to
        // exactly 1.
        for (int i = 0; i < 2; i++) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy));
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx, cy));
        }
        assertEquals(1, view.getScaleX(), 0);

        // While a lasso is traced at scale 1, a magnifier framed in white shows in the top-left corner.
        screen.root.findViewById(R.id.ai_cutout_lasso).performClick();
        // One finger drags 50 px right from the centre without lifting, so the lasso is still
        // being traced when the frame is drawn.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx + 10 * i, cy));
        }
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The view is drawn into a bitmap of its own size; the pixel at (1, 1) must fall on the
        // magnifier's white frame.
        view.draw(new android.graphics.Canvas(frame));
        assertEquals(Color.WHITE, frame.getPixel(1, 1));
    }
}
