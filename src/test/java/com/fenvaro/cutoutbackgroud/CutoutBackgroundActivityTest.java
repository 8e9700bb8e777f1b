/*
 * Robolectric tests, with native graphics, of the cutout background editor opened on a 40 x 40 PNG
 * with a red 20 x 20 middle. setUp creates the processing service and registers its binder so the
 * editor's bind succeeds. open starts the activity and waits until the layer controller, read by
 * reflection, has loaded the cutout. Tests pick panel items by their text, then save through the
 * cutout button, which must finish with RESULT_OK and leave exactly one image in MediaStore for
 * save to decode. tearDown destroys the activity and the service.
 */
package com.fenvaro.cutoutbackgroud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvaro.aicutoutlib.AiCutoutDialogFragment;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.photos.imageprocs.ProcessingService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import beauty.camera.sticker.AppTestSupport;
import cutout.CutoutElement;
import database.StickerDatabase;
import database.StickerDatabaseHolder;
import entity.StencilItem;
import layer.CutoutController;
import model.CutoutBackground;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutBackgroundActivityTest {
    private ServiceController<ProcessingService> service;
    private ActivityController<CutoutBackgroundActivity> controller;
    private Application app;

    @Before
    public void setUp() {
        // The editor binds the processing service, as on a device.
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(ProcessingService.class).create();
        // Robolectric returns this binder for any bindService call to ProcessingService's
        // component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProcessingService.class), service.get().onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        // The activity is destroyed only if the test opened one.
        if (controller != null) {
            controller.destroy();
        }
        service.destroy();
        AppTestSupport.resetSingletons();
    }

    /** A 40 x 40 PNG: a red 20 x 20 square in the middle, transparent around it. */
    private File cutoutPng() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Pixels outside 10..30 keep the new bitmap's fully transparent zero value.
        for (int y = 10; y < 30; y++) {
            for (int x = 10; x < 30; x++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        return write(bitmap, "cutout.png");
    }

    private File write(Bitmap bitmap, String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Each round advances the looper clock 20 ms so delayed posts come due, then sleeps 10 ms
        // of real time for background threads. After at most 500 rounds, one last drain runs
        // before the assert.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Opens the editor the way the cutout result handler does, on the test's cutout. */
    private CutoutBackgroundActivity open(Intent extras) throws Exception {
        Intent intent = new Intent(app, CutoutBackgroundActivity.class)
                .putExtra("imagePath", cutoutPng().getPath());
        // The extras are merged on top of imagePath.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // visible() attaches the window, so the views get real sizes.
        controller = Robolectric.buildActivity(CutoutBackgroundActivity.class, intent).setup().visible();
        CutoutBackgroundActivity activity = controller.get();
        await(() -> layers(activity).getLoadedElement() != null);
        return activity;
    }

    private static CutoutController layers(Activity activity) {
        try {
            CutoutController layers = (CutoutController) field(activity, "layerController");
            // A null field yields an unattached controller instead of null, so callers can chain
            // calls while the editor is still loading.
            return layers != null ? layers : new CutoutController(activity, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the item of the open panel that reads text. */
    private static void clickItem(Activity activity, String text) {
        ViewGroup items = activity.findViewById(R.id.panel_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Every child of panel_items must be a TextView, or the cast fails.
            TextView item = (TextView) items.getChildAt(i);
            // contentEquals compares the text content, whatever CharSequence type the item holds.
            if (text.contentEquals(item.getText())) {
                item.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no panel item " + text);
    }

    private static void clickTab(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves through the save button and returns the saved picture. */
    private Bitmap save(CutoutBackgroundActivity activity) throws Exception {
        // Saving finishes the activity, so finishing is the condition to wait for.
        activity.findViewById(R.id.cutout_button).performClick();
        await(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        try (java.io.InputStream in = app.getContentResolver().openInputStream(savedImage())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The one image in MediaStore. */
    private Uri savedImage() {
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
            // Exactly one row is required, so a test can save only once.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        }
    }

    private static void assertColor(int expected, int actual) {
        // Only RGB is compared, each channel within 29; alpha is ignored.
        assertTrue(String.format("#%08X vs #%08X", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 30
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 30
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 30);
    }

    @Test
    public void putsTheCutoutOnAChosenColourAndRatio() throws Exception {
        CutoutBackgroundActivity activity = open(null);

        clickTab(activity, R.id.background_tab);
        clickItem(activity, "#0000FF");
        activity.onBackPressed();
        clickTab(activity, R.id.shape_tab);
        clickItem(activity, "1:1");

        Bitmap saved = save(activity);
        // The 1:1 ratio saves at 1080 x 1080. The corner (5, 5) must show the blue background and
        // the centre (540, 540) the red cutout.
        assertEquals(1080, saved.getWidth());
        assertEquals(1080, saved.getHeight());
        assertColor(Color.BLUE, saved.getPixel(5, 5));
        assertColor(Color.RED, saved.getPixel(540, 540));
    }

    @Test
    public void ownPhotoBackgroundComesFromThePickerAndIsBlurredOnRelease() throws Exception {
        CutoutBackgroundActivity activity = open(null);
        clickTab(activity, R.id.background_tab);
        clickItem(activity, "Photo");

        // The picker opens under request 2 for one photo; it answers with a photo: left half black, right half white.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, picker.requestCode);
        // The default here is true, so this check fails unless the extra is present and false.
        assertFalse(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 100; x++) {
                photo.setPixel(x, y, Color.BLACK);
            }
        }
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(write(photo, "photo.png")));
        // The result delivers the Uri list under key-select-uris.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("key-select-uris", uris));
        shadowOf(Looper.getMainLooper()).idle();

        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seek_bar_container).getVisibility());
        // The blur bar runs from 0 to 25 and is set to its maximum.
        assertEquals(25, seekBar.getMax());
        seekBar.setProgress(25);
        // Called directly on the activity, which acts as the seek bar's listener.
        activity.onStopTrackingTouch(seekBar);
        // One real second for background work, then a drain to deliver its result.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap saved = save(activity);
        // Blurred, the photo's edge is a grey ramp; the far corners keep their black and white.
        int middle = Color.red(saved.getPixel(saved.getWidth() / 2 - saved.getWidth() / 40, 5));
        // For a 1080-wide save the sampled x is 540 - 27 = 513, near the middle where black meets
        // white. A red value between 30 and 225 means grey.
        assertTrue("blurred edge " + middle, middle > 30 && middle < 225);
        assertColor(Color.BLACK, saved.getPixel(2, 2));
        assertColor(Color.WHITE, saved.getPixel(saved.getWidth() - 3, 2));
    }

    @Test
    public void outlinesAndFiltersTheCutout() throws Exception {
        CutoutBackgroundActivity activity = open(null);

        clickTab(activity, R.id.stroke_tab);
        clickItem(activity, "Spiral");
        // Picking Spiral must show the size bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seek_bar_container).getVisibility());
        activity.onBackPressed();
        clickTab(activity, R.id.filter_tab);
        clickItem(activity, "BWFILTER");
        CutoutElement element = (CutoutElement) layers(activity).getSelectedElement();
        // Filtering runs in the background, and the save waits until it ends.
        await(() -> !element.isFiltering());

        Bitmap saved = save(activity);
        int w = saved.getWidth(), h = saved.getHeight();
        // The red square turns grey under the black-and-white filter.
        int centre = saved.getPixel(w / 2, h / 2);
        // Grey means red and blue within 30 of each other; an unfiltered red pixel would differ by
        // about 255.
        assertTrue(String.format("#%08X", centre), Math.abs(Color.red(centre) - Color.blue(centre)) < 30);
        // Just right of the square (0.2 of the width from the centre) lies the spiral style's pink outline.
        int outline = saved.getPixel(w / 2 + (int) (w * 0.2f) + Math.max(2, w / 180), h / 2);
        assertTrue(String.format("#%08X", outline), Color.red(outline) > 180 && Color.red(outline) - Color.green(outline) > 80);
    }

    @Test
    public void copiesTheLayerAndStartsThePickerForAnotherPhoto() throws Exception {
        CutoutBackgroundActivity activity = open(null);
        EditorView editorView = activity.findViewById(R.id.editor_view);
        CutoutElement original = (CutoutElement) layers(activity).getSelectedElement();

        // A tap on the selected element's top-right corner copies it.
        RectF rect = original.getRect(new RectF(0, 0, editorView.getWidth(), editorView.getHeight()));
        long now = SystemClock.uptimeMillis();
        editorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.right, rect.top, 0));
        editorView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, rect.right, rect.top, 0));
        // The copy is added asynchronously, so the test waits until there are two elements.
        await(() -> layers(activity).getElements().size() == 2);

        // The original and the copy must end with states 16 and 8, and a toast must confirm the
        // copy.
        assertEquals(16, original.getState());
        assertEquals(8, layers(activity).getSelectedElement().getState());
        assertEquals(activity.getString(R.string.layer_copied), ShadowToast.getTextOfLatestToast());

        // The add-photo button (no interstitial fills) opens the picker under request 1.
        activity.findViewById(R.id.save_button).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // The picked photo goes to the AI cutout dialog, whose result becomes the new layer.
        ArrayList<Uri> picked = new ArrayList<>(List.of(Uri.fromFile(new File(activity.getIntent().getStringExtra("imagePath")))));
        // onActivityResult is called directly with request 1. The activity must then show an
        // AiCutoutDialogFragment under its tag.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("key-select-uris", picked));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("AiCutoutDialogFragment") instanceof AiCutoutDialogFragment);
    }

    @Test
    public void savesAtTheScaledEditorSizeWithProgressAndReturnsOk() throws Exception {
        CutoutBackgroundActivity activity = open(null);
        EditorView editorView = activity.findViewById(R.id.editor_view);
        // The editor size is read before saving, to work out the expected output size.
        int width = editorView.getEditorWidth();
        int height = editorView.getEditorHeight();

        Bitmap saved = save(activity);
        // Once saving is done, the progress text must read 100%.
        assertEquals("100%", ((TextView) activity.findViewById(R.id.save_progress_text)).getText().toString());
        // Saved into shared storage, in the camera's folder, where the gallery finds it.
        try (Cursor row = app.getContentResolver().query(savedImage(), new String[]{MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            row.moveToFirst();
            // Saved as JPEG under DCIM/Camera/.
            assertEquals("DCIM/Camera/", row.getString(0));
            assertEquals("image/jpeg", row.getString(1));
        }
        // The intent's 9:16 default, at the editor's size times the save scale of this device and screen.
        float scale = util.CutoutUtils.getSaveScale(util.DeviceUtils.getDeviceLevel(activity), util.ScreenUtils.getScreenLevel(activity));
        // For example, an editor of 720 x 1280 with scale 1.5 gives 1080 x 1920; the cast
        // truncates any fraction.
        assertEquals((int) (width * scale), saved.getWidth());
        assertEquals((int) (height * scale), saved.getHeight());
        // The corner must be near white.
        assertColor(Color.WHITE, saved.getPixel(2, 2));
    }

    @Test
    public void theShopsDownloadedStencilIsSelectedInThePanelAndSetsBackgroundAndSaveSize() throws Exception {
        // An 18 x 32 green image, the same 9:16 shape as the stencil at a small size.
        Bitmap background = Bitmap.createBitmap(18, 32, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.GREEN);
        // The stencil s1 is 360 x 640, type 2, centred, with its background image written to disk.
        // The background entry bg2 is type 2 as well.
        StencilItem stencil = new StencilItem(1, "cutout_stencil", "s1");
        stencil.groupName = "people";
        stencil.cutoutStencilType = 2;
        stencil.cutoutWidth = 360;
        stencil.cutoutHeight = 640;
        stencil.cutoutBackgroundLocalPath = write(background, "stencil.png").getPath();
        stencil.cutoutCenter = true;
        CutoutBackground picture = new CutoutBackground(2, "cutout_background", "bg2");
        picture.groupName = "nature";
        picture.cutoutBackgroundType = 2;
        // Both rows are inserted through the app's database holder before the activity opens.
        AppTestSupport.query(() -> {
            StickerDatabase database = StickerDatabaseHolder.getInstance(app).getDatabase();
            database.cutoutStencilInsertAdapter.insert(stencil);
            database.cutoutBackgroundInsertAdapter.insert(picture);
            return null;
        });
        // As the shop's pick comes: the panel opens on the picked stencil.
        CutoutBackgroundActivity activity = open(new Intent().putExtra("key_is_show_background_fragment", true)
                .putExtra("key_shop_fileName", "s1"));
        // Wait until the panel shows exactly 11 items.
        await(() -> activity.findViewById(R.id.panel_items) != null
                && ((ViewGroup) activity.findViewById(R.id.panel_items)).getChildCount() == 11);
        ViewGroup items = activity.findViewById(R.id.panel_items);
        // Item 9 must show the background entry's name bg2, and item 10, the last one, must be
        // selected.
        assertEquals("bg2", ((TextView) items.getChildAt(9)).getText().toString());
        assertTrue(items.getChildAt(10).isSelected());
        // One real second plus a drain, so the stencil background loads before saving.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap saved = save(activity);
        float scale = util.CutoutUtils.getSaveScale(util.DeviceUtils.getDeviceLevel(activity), util.ScreenUtils.getScreenLevel(activity));
        // The save size follows the stencil's 360 x 640 times the device's save scale, not the
        // editor's size.
        assertEquals((int) (360 * scale), saved.getWidth());
        assertEquals((int) (640 * scale), saved.getHeight());
        // The green corner comes from the stencil's background image.
        assertColor(Color.GREEN, saved.getPixel(2, 2));
    }

    @Test
    public void aLockedLayerTakesNoStrokeAndBackAsksBeforeLeaving() throws Exception {
        CutoutBackgroundActivity activity = open(null);
        // 16 is the state the copy test found on the original element after copying.
        layers(activity).getSelectedElement().setState(16);
        clickTab(activity, R.id.stroke_tab);
        clickItem(activity, "Dash");
        // With this state, picking Dash must leave the size bar hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.seek_bar_container).getVisibility());

        // Two back presses; after them an AlertDialog must be showing.
        activity.onBackPressed();
        activity.onBackPressed();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog must finish the activity.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
