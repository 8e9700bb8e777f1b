/*
 * Drives the photo editor end to end under Robolectric with native graphics. Each test writes a
 * solid-coloured photo, opens the editor through PhotoEditor's builder from a plain caller
 * activity, and works a tool by clicks or synthetic touches. It then presses save and checks the
 * written file's folder, format signature, size or pixels through editor.savedPath. The filter
 * test binds an in-process ProcessingService. tearDown destroys that service and tears down Glide
 * only when a service was started, and resets the app's singletons after every test.
 */
package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.AppTestSupport;

import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;
import com.fenvaro.lib.photos.editor.activity.StorageActivity;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorLayerView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.stickershop.activity.PosterShopActivity;
import com.fenvaro.lib.photos.stickershop.activity.ShopActivity;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.bumptech.glide.Glide;
import com.fenvaro.aicutoutlib.AiCutoutLibraryActivity;
import com.fenvaro.aicutoutlib.view.MyAiCutoutView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import crop.CropRatio;
import manager.EditorManager;
import storage.SaveConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The photo editor, opened through PhotoEditor's builder as the camera's preview screen opens it, on a
 * photo the test writes; its save settings and storage screens started from it, and the saved image
 * viewed full screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {
    /**
     * The application context supplies the cache and files folders, the content resolver and the
     * string resources the assertions compare against.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Set only by startProcessingService and null in every other test, which is what tearDown
     * checks before destroying it.
     */
    private ServiceController<ProcessingService> service;

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
            Glide.tearDown();
        }
        AppTestSupport.resetSingletons();
    }

    /** The processing service, bound to the editor when it binds it. */
    private void startProcessingService() {
        // create() runs the service's onCreate. The binder its onBind returns is then registered
        // with the shadow application, so that a bindService for the ProcessingService component
        // name receives this in-process binder.
        service = Robolectric.buildService(ProcessingService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, ProcessingService.class), service.get().onBind(new Intent()));
    }

    /** The colour at the middle of a saved image. */
    private static int middlePixel(File file) {
        // The centre is taken with integer division, so a 300x200 save is sampled at (150, 100).
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** A width x height JPEG photo in the cache folder. */
    private Uri makePhoto(int width, int height) throws Exception {
        // Every pixel is set to rgb(200, 60, 30), so any sampled pixel and the histograms built
        // from the photo carry those values, give or take JPEG loss.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 30));
        // Every call writes the same file name, so a second call overwrites the first. The
        // shop-button test therefore makes one photo and reuses its Uri.
        File file = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 keeps the colours within the tolerances of 12 or less that the pixel
            // checks allow.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Opens the editor the way PreviewPhotoActivity does and returns it, set up. */
    private PhotoEditorActivity openEditor(Uri photo, String saveDir, String mode) {
        // The builder is given a plain, fully set-up AppCompatActivity as the activity to start
        // the editor from.
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PhotoEditor.Builder builder = new PhotoEditor.Builder(caller);
        builder.setImageUri(photo);
        builder.setSaveDir(saveDir);
        builder.setSaveEnabled(true);
        builder.setTheme("default");
        builder.setShowShare(true);
        builder.setShowToolbar(true);
        builder.setMode(mode);
        // Under Robolectric, start() only records the intent on the caller's shadow. It is read
        // back and must target PhotoEditorActivity, and then the editor is built from it, so the
        // editor sees exactly the extras the builder put in.
        builder.build().start();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the lifecycle through resume and makes the activity visible, so the
        // editor's views exist when the test clicks them.
        return Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
    }

    private static void clickItem(RecyclerView list, int position) {
        // Without a layout pass a RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null. Positions beyond what fits in 1000x2000
        // can still be unbound, which the assertion reports as "item N".
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position, holder);
        holder.itemView.performClick();
    }

    private static int[] imageSize(File file) {
        // inJustDecodeBounds reads only the image header. No pixels are decoded, only outWidth and
        // outHeight are filled, and they are returned as {width, height}.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /** The value with the highest count, 0 for an empty histogram. */
    private static int peak(int[] histogram) {
        // Only a strictly higher count moves best off index 0. Ties therefore keep the lowest
        // value, and an all-zero or one-element histogram gives 0, which the histogram test treats
        // as not counted yet.
        int best = 0;
        for (int i = 1; i < histogram.length; i++) {
            if (histogram[i] > histogram[best]) {
                best = i;
            }
        }
        return best;
    }

    private static byte[] head(File file) throws Exception {
        // Four bytes are enough for the JPEG (FF D8) and PNG (89 'P') signatures. A file shorter
        // than four bytes fails the assertion on the read count.
        byte[] bytes = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            assertEquals(4, in.read(bytes));
        }
        return bytes;
    }

    /** Opens the cutout tool and draws a brush stroke across the middle of the photo. */
    private static MyAiCutoutView strokeAcross(PhotoEditorActivity editor) {
        // Idling after the click lets the tool open and hand the photo to the brush view before
        // sourceBitmap is checked.
        editor.findViewById(R.id.editor_cutout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyAiCutoutView brush = editor.cutoutView;
        assertNotNull(brush.sourceBitmap);

        // A finger across the middle of the view (strokes land the view's offset above the finger).
        float y = brush.getHeight() / 2f - brush.getOffset();
        // All events share down time t and are spaced 10 ms apart. The ten moves step x by a tenth
        // of the width along one row, so for a view 300 wide they land at 30, 60, … 300 and the
        // stroke crosses the whole view.
        long t = SystemClock.uptimeMillis();
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        for (int i = 1; i <= 10; i++) {
            brush.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, brush.getWidth() * i / 10f, y, 0));
        }
        // The idle after ACTION_UP runs whatever the view posts on release, after which hasCutouts
        // must report the stroke.
        brush.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, brush.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(brush.hasCutouts());
        return brush;
    }

    @Test
    public void editorSavesIntoTheGalleryUnderTheCallersRelativePath() throws Exception {
        // Passing SaveConstants.SAVE_DIR as the folder makes savedPath a content Uri into
        // MediaStore, which is queried below, rather than a file path.
        PhotoEditorActivity editor = openEditor(makePhoto(300, 200), SaveConstants.SAVE_DIR, "single");

        editor.findViewById(R.id.editor_save).performClick();
        // The test allows the save to finish later. It polls up to 500 times, 10 ms apart (about 5
        // s), idling the main looper each time so a posted result can set savedPath.
        for (int i = 0; i < 500 && editor.savedPath == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        try (Cursor c = context.getContentResolver().query(Uri.parse(editor.savedPath),
                new String[]{MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.IS_PENDING}, null, null, null)) {
            // The row must exist, carry the caller's folder as RELATIVE_PATH and have IS_PENDING
            // back at 0, so the item is published once written.
            assertTrue(c.moveToFirst());
            assertEquals(SaveConstants.SAVE_DIR, c.getString(0));
            assertEquals(0, c.getInt(1));
        }
    }

    @Test
    public void editorSavesThePhotoAsJpegInTheBuildersFolder() throws Exception {
        File saveDir = new File(context.getFilesDir(), "edited");
        // 2400x1600 is larger than the default save size, so the size checks below show the
        // downscale.
        PhotoEditorActivity editor = openEditor(makePhoto(2400, 1600), saveDir.getAbsolutePath(), "single");
        // Opening the editor makes it the editorHelper that EditorManager holds.
        assertSame(editor, EditorManager.instance().editorHelper);
        // The photo is the picture's first layer, shown as a thumbnail.
        EditorLayerView layer = (EditorLayerView) ((android.view.ViewGroup) editor.findViewById(R.id.editor_layers)).getChildAt(0);
        // Sampled at the thumbnail's centre. The tolerance of 12 covers JPEG loss on makePhoto's
        // red 200 and blue 30.
        int pixel = layer.layerBitmap.getPixel(layer.layerBitmap.getWidth() / 2, layer.layerBitmap.getHeight() / 2);
        assertEquals(200, Color.red(pixel), 12);
        assertEquals(30, Color.blue(pixel), 12);
        // The histogram under the photo counts it: its red and blue peaks are at the photo's colour.
        for (int i = 0; i < 100 && peak(editor.histogramView.redHistogram) == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A tolerance of 4 lets JPEG-shifted colours peak in a neighbouring bin.
        assertEquals(200, peak(editor.histogramView.redHistogram), 4);
        assertEquals(30, peak(editor.histogramView.blueHistogram), 4);

        // Unlike the gallery save, a save to a plain folder has set savedPath by the time the
        // click returns, so the file is read at once.
        editor.findViewById(R.id.editor_save).performClick();

        File saved = new File(editor.savedPath);
        assertEquals(saveDir, saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        byte[] head = head(saved);
        // FF D8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        // The default size is 1920 on the longer side.
        int[] size = imageSize(saved);
        // 2400x1600 scaled by 1920/2400 = 0.8 gives 1920x1280, keeping the aspect ratio.
        assertEquals(1920, size[0]);
        assertEquals(1280, size[1]);
    }

    @Test
    public void formatQualityAndSizeChosenInTheSettingsAreUsedByTheNextSave() throws Exception {
        File saveDir = new File(context.getFilesDir(), "edited");
        PhotoEditorActivity editor = openEditor(makePhoto(1200, 800), saveDir.getAbsolutePath(), "single");

        // The settings button starts EditorSettingActivity for a result. Robolectric only records
        // that start, so the settings screen is built by hand from the recorded intent.
        editor.findViewById(R.id.editor_settings).performClick();
        Intent settingsIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        EditorSettingActivity settings = Robolectric.buildActivity(EditorSettingActivity.class, settingsIntent).setup().get();
        clickItem(settings.formatList, 1);  // PNG
        clickItem(settings.qualityList, 1); // 60
        clickItem(settings.sizeList, 7);    // 720 in the single editor's list
        // Back is where the settings screen hands back its choices. It must finish with a result
        // intent, which is then delivered to the editor.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        Intent result = shadowOf(settings).getResultIntent();
        // receiveResult calls the editor's onActivityResult for the settings request, so the
        // chosen format, quality and size apply to the next save.
        shadowOf(editor).receiveResult(settingsIntent, Activity.RESULT_OK, result);

        editor.findViewById(R.id.editor_save).performClick();

        File saved = new File(editor.savedPath);
        assertTrue(saved.getName().endsWith(".png"));
        byte[] head = head(saved);
        // 89 followed by 'P' begins the PNG signature.
        assertEquals((byte) 0x89, head[0]);
        assertEquals('P', head[1]);
        int[] size = imageSize(saved);
        // 1200x800 scaled to 720 on its longer side: 720/1200 = 0.6, and 800 x 0.6 = 480.
        assertEquals(720, size[0]);
        assertEquals(480, size[1]);
        // PNG is lossless, so quality 60 cannot be seen in the file and is read from the editor's
        // saveQuality instead.
        assertEquals(60, editor.saveQuality);
    }

    @Test
    public void folderPickedInTheStorageScreenIsWhereTheNextSaveGoes() throws Exception {
        // Pictures is created under external storage, or found already there, so the storage
        // screen's folder list can offer it.
        File root = Environment.getExternalStorageDirectory();
        File pictures = new File(root, "Pictures");
        assertTrue(pictures.mkdirs() || pictures.isDirectory());
        PhotoEditorActivity editor = openEditor(makePhoto(300, 200), new File(context.getFilesDir(), "edited").getAbsolutePath(), "single");

        editor.findViewById(R.id.editor_settings).performClick();
        Intent settingsIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        EditorSettingActivity settings = Robolectric.buildActivity(EditorSettingActivity.class, settingsIntent).setup().get();
        // The storage button starts StorageActivity for a result. It is built by hand from the
        // recorded intent, just like the settings screen.
        settings.storageButton.performClick();
        Intent storageIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        StorageActivity storage = Robolectric.buildActivity(StorageActivity.class, storageIntent).setup().get();

        // Tap the folder, then back: the path dialog opens inside it and OK picks it.
        int row = storage.folderAdapter.items.indexOf(pictures.getAbsolutePath());
        // indexOf gives -1 when the storage screen did not list Pictures.
        assertTrue(row >= 0);
        clickItem(storage.folderList, row);
        storage.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the last dialog shown, here the path dialog opened by back,
        // which is cast below to press its OK button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((com.fenvaro.lib.photos.editor.view.PathPickerDialog) dialog).okButton.performClick();
        assertTrue(storage.isFinishing());
        Intent picked = shadowOf(storage).getResultIntent();
        // The chosen folder comes back under the extra storagePath.
        assertEquals(pictures.getAbsolutePath(), picked.getStringExtra("storagePath"));

        // The choice travels in two hops. It goes from storage to settings, where savePathView
        // shows it, then from settings to the editor when back finishes the settings screen.
        shadowOf(settings).receiveResult(storageIntent, Activity.RESULT_OK, picked);
        assertEquals(pictures.getAbsolutePath(), settings.savePathView.getText().toString());
        settings.onBackPressed();
        shadowOf(editor).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

        editor.findViewById(R.id.editor_save).performClick();
        assertEquals(pictures, new File(editor.savedPath).getParentFile());
    }

    @Test
    public void savedImageOpensFullScreen() throws Exception {
        PhotoEditorActivity editor = openEditor(makePhoto(300, 200), new File(context.getFilesDir(), "edited").getAbsolutePath(), "single");
        editor.findViewById(R.id.editor_save).performClick();

        // After a save, the view button opens ZoomImageActivity, passing savedPath under savePath.
        editor.findViewById(R.id.editor_view).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(editor.savedPath, intent.getStringExtra("savePath"));
        ActivityController<ZoomImageActivity> controller = Robolectric.buildActivity(ZoomImageActivity.class, intent).setup();
        ZoomImageActivity zoom = controller.get();
        // ZoomImageActivity's view ids come from its own library's R class, not from the editor's.
        assertNotNull(zoom.findViewById(com.fenvaro.cutoutbackgroud.R.id.iv_image));

        // The back arrow must finish the zoom screen.
        zoom.findViewById(com.fenvaro.cutoutbackgroud.R.id.ivZoomBack).performClick();
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void cropFrameAtARatioIsWhatTheSaveKeeps() throws Exception {
        PhotoEditorActivity editor = openEditor(makePhoto(1200, 800), new File(context.getFilesDir(), "edited").getAbsolutePath(), "single");
        // Posted setup work runs before the crop tool is opened, since the crop frame is read from
        // the editor's state.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.editor_crop_button).performClick();
        assertTrue(editor.cropView.cropEnabled);
        // Each ratio button is found by its tag, the CropRatio value itself.
        editor.findViewById(R.id.editor_crop_ratios).findViewWithTag(CropRatio.Ratio11).performClick();
        RectF frame = editor.cropView.getCropRectF();
        // A 1:1 frame on a 1200x800 photo is limited by the shorter side, so the square is as tall
        // as the photo's bounds.
        assertEquals(frame.width(), frame.height(), 0.5f);
        assertEquals(editor.cropView.cropState.bounds.height(), frame.height(), 0.5f);

        editor.findViewById(R.id.editor_save).performClick();

        int[] size = imageSize(new File(editor.savedPath));
        // The shorter side, 800, sets the square: 800x800, within 2 px of rounding.
        assertEquals(800, size[0], 2);
        assertEquals(800, size[1], 2);
    }

    @Test
    public void draggingTheFreeFramesRightSideHalfwayCropsHalfTheWidth() throws Exception {
        PhotoEditorActivity editor = openEditor(makePhoto(1200, 800), new File(context.getFilesDir(), "edited").getAbsolutePath(), "single");
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.editor_crop_button).performClick();
        CropControllerView crop = editor.cropView;
        // Copied so the reference values stay fixed while the crop state changes during the drag.
        RectF bounds = new RectF(crop.cropState.bounds);
        // Touches are in view pixels; the frame is centred in the view.
        float offsetX = crop.getWidth() / 2f - bounds.centerX();
        // The offsets map frame coordinates to view coordinates. For example, a 1080-wide view
        // with bounds centred at 400 gives offsetX 140, added to every x.
        float offsetY = crop.getHeight() / 2f - bounds.centerY();
        float y = bounds.centerY() + offsetY;
        // Pressing on the frame's right edge at mid-height grabs that side. Moving and lifting at
        // the centre then halves the frame's width while the left side stays.
        crop.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bounds.right + offsetX, y, 0));
        crop.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bounds.centerX() + offsetX, y, 0));
        crop.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, bounds.centerX() + offsetX, y, 0));
        assertEquals(bounds.width() / 2, crop.getCropRectF().width(), 0.5f);

        editor.findViewById(R.id.editor_save).performClick();

        int[] size = imageSize(new File(editor.savedPath));
        // Half of 1200 is 600 wide, and the height stays 800.
        assertEquals(600, size[0], 2);
        assertEquals(800, size[1], 2);
    }

    @Test
    public void colourToolPicksHueAndShadeIntoTheSwatch() throws Exception {
        PhotoEditorActivity editor = openEditor(makePhoto(300, 200), new File(context.getFilesDir(), "edited").getAbsolutePath(), "single");
        editor.findViewById(R.id.editor_color).performClick();
        assertEquals(View.VISIBLE, editor.colorPanel.getVisibility());
        // Views in a test are not laid out by the window, so the wheel (400x40) and picker
        // (400x120) are given sizes by hand. They are drawn onto this off-screen canvas before
        // their bounds and colours are read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        editor.colorWheel.layout(0, 0, 400, 40);
        editor.colorPicker.layout(0, 0, 400, 120);
        editor.colorWheel.draw(canvas);

        // The middle of the hue bar is hue 180; the picker's top right corner is full saturation and value.
        float middle = editor.colorWheel.wheelBounds.centerX();
        editor.colorWheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, 20, 0));
        assertEquals(180f, editor.colorPicker.getHue(), 0.01f);
        // x 399 is the picker's last column and y 0 its top row, so with hue 180 that is HSV(180,
        // 1, 1), which is pure cyan (0, 255, 255).
        editor.colorPicker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 399, 0, 0));
        // The picker is drawn again after the touch, before the picked colour and the swatch are
        // checked.
        editor.colorPicker.draw(canvas);

        assertEquals(Color.CYAN, editor.pickedColor);
        assertEquals(Color.CYAN, editor.colorSwatch.backgroundColor);
    }

    @Test
    public void shopButtonOpensTheShopOfTheEditorType() throws Exception {
        Uri photo = makePhoto(300, 200);
        String dir = new File(context.getFilesDir(), "edited").getAbsolutePath();
        // The same photo Uri is opened in three modes, and each mode's shop button starts a
        // different shop.
        PhotoEditorActivity single = openEditor(photo, dir, "single");
        single.findViewById(R.id.editor_shop).performClick();
        assertEquals(ShopActivity.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());

        PhotoEditorActivity poster = openEditor(photo, dir, "poster");
        poster.findViewById(R.id.editor_shop).performClick();
        Intent intent = shadowOf(poster).getNextStartedActivity();
        assertEquals(PosterShopActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("key_is_from_editor", false));

        PhotoEditorActivity cutout = openEditor(photo, dir, "cutout");
        cutout.findViewById(R.id.editor_shop).performClick();
        intent = shadowOf(cutout).getNextStartedActivity();
        // Compared as a string because this is the cutout library's ShopActivity, a different
        // class from the imported sticker ShopActivity.
        assertEquals("com.fenvaro.cutoutbackgroud.activity.ShopActivity", intent.getComponent().getClassName());
        // The cutout shop reads its request code under its own name.
        assertEquals(PhotoEditorActivity.REQUEST_SHOP, intent.getIntExtra("key_shop_request_code", -1));
    }

    @Test
    public void cutoutShopPickIsCutOutWithTheChosenBackground() throws Exception {
        PhotoEditorActivity editor = openEditor(makePhoto(300, 200), context.getFilesDir().getAbsolutePath(), "cutout");
        editor.findViewById(R.id.editor_shop).performClick();
        Intent shop = shadowOf(editor).getNextStartedActivity();
        // The shop's answer is built by hand: image path, file name, background title, stencil
        // position and size ratio.
        shadowOf(editor).receiveResult(shop, Activity.RESULT_OK, new Intent().putExtra("key_shop_image_uri", "/sdcard/DCIM/me.jpg")
                .putExtra("key_shop_fileName", "bg1").putExtra("key_background_title", "nature")
                .putExtra("key_stencil_background_position", 3).putExtra("key_radio_size", 0.75f));
        // Receiving that result makes the editor start the cutout library activity at once. It
        // carries each value over, with the size ratio under key_background_radio and the two
        // background flags set.
        Intent cutout = shadowOf(editor).getNextStartedActivity();
        assertEquals(AiCutoutLibraryActivity.class.getName(), cutout.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/me.jpg", cutout.getStringExtra("imagePath"));
        assertEquals("bg1", cutout.getStringExtra("key_shop_fileName"));
        assertEquals("nature", cutout.getStringExtra("key_background_title"));
        assertEquals(3, cutout.getIntExtra("key_stencil_background_position", -1));
        assertEquals(0.75f, cutout.getFloatExtra("key_background_radio", 0), 0);
        assertTrue(cutout.getBooleanExtra("key_background_default_set_background", false));
        assertTrue(cutout.getBooleanExtra("key_is_show_background_fragment", false));
    }

    @Test
    public void unreadableImageSavesNothing() throws Exception {
        // missing.jpg is never written, so the editor opens on a Uri with no file behind it.
        PhotoEditorActivity editor = openEditor(Uri.fromFile(new File(context.getCacheDir(), "missing.jpg")),
                new File(context.getFilesDir(), "edited").getAbsolutePath(), "single");
        editor.findViewById(R.id.editor_save).performClick();
        // A failed save leaves savedPath null and shows the save-failed toast.
        assertNull(editor.savedPath);
        assertEquals(context.getString(R.string.editor_save_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void curveRaisedInTheCurvesToolBrightensTheShownAndSavedPhoto() throws Exception {
        PhotoEditorActivity editor = openEditor(makePhoto(300, 200), new File(context.getFilesDir(), "edited").getAbsolutePath(), "single");
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.editor_curves).performClick();
        assertEquals(View.VISIBLE, editor.curvesView.getVisibility());
        // Laid out 300x300 by hand, so the touch coordinates below fall inside the curve area.
        editor.curvesView.layout(0, 0, 300, 300);

        // Drag the middle of the all-colours curve up: a new point at input 0.5, output about 0.77.
        editor.curvesView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 75, 0));
        // x 150 is halfway across the 300-wide view, and y 75 is a quarter of the way down from
        // the top.
        editor.curvesView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 150, 75, 0));
        // One lifted drag adds exactly one entry to the editor's edits.
        assertEquals(1, editor.edits.size());

        // The editor view draws the engine's photo layer with the curves.
        EditorView canvasView = editor.imageView;
        assertTrue(canvasView.getWidth() > 0);
        // The editor view is drawn into a bitmap of its own size, and its centre pixel falls on
        // the photo.
        Bitmap shown = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        canvasView.draw(new Canvas(shown));
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // makePhoto's red 200 and blue 30 must rise above 215 and 40 after the raised curve, both
        // on screen and in the saved file.
        assertTrue("red " + Color.red(pixel), Color.red(pixel) > 215);
        assertTrue("blue " + Color.blue(pixel), Color.blue(pixel) > 40);

        editor.findViewById(R.id.editor_save).performClick();
        int saved = middlePixel(new File(editor.savedPath));
        assertTrue("red " + Color.red(saved), Color.red(saved) > 215);
        assertTrue("blue " + Color.blue(saved), Color.blue(saved) > 40);
    }

    @Test
    public void filterChosenInTheFilterToolIsShownThroughTheProcessingServiceAndSaved() throws Exception {
        // Started before the editor opens so its bind connects; after idling, processingService
        // must be set.
        startProcessingService();
        PhotoEditorActivity editor = openEditor(makePhoto(300, 200), new File(context.getFilesDir(), "edited").getAbsolutePath(), "single");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(editor.processingService);
        editor.findViewById(R.id.editor_filter).performClick();
        // Filters are found in the list by their tag.
        editor.findViewById(R.id.editor_filter_list).findViewWithTag("BWFILTER").performClick();
        // Waits up to 200 x 10 ms for the service's filtered preview to arrive.
        for (int i = 0; i < 200 && editor.filteredPreview == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(editor.filteredPreview);
        int shown = editor.filteredPreview.getPixel(10, 10);
        // Black and white: the photo's red and blue (200 and 30) come close together.
        assertEquals(Color.red(shown), Color.blue(shown), 20);

        editor.findViewById(R.id.editor_save).performClick();
        int saved = middlePixel(new File(editor.savedPath));
        assertEquals(Color.red(saved), Color.blue(saved), 20);
    }

    @Test
    public void valueSetOnTheFilterSliderIsSaved() throws Exception {
        PhotoEditorActivity editor = openEditor(makePhoto(300, 200), new File(context.getFilesDir(), "edited").getAbsolutePath(), "single");
        editor.findViewById(R.id.editor_filter).performClick();
        editor.findViewById(R.id.editor_filter_list).findViewWithTag("CONTRAST").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A tap at the slider's right end: contrast 100 doubles the photo's distance from mid-grey.
        SeekBar slider = editor.filterSlider;
        // x sits at the end of the track, just inside the right padding, which is the slider's
        // maximum.
        float x = slider.getWidth() - slider.getPaddingRight();
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
        editor.findViewById(R.id.editor_save).performClick();

        int saved = middlePixel(new File(editor.savedPath));
        // Around mid-grey 128, red 200 is 72 above; doubled that gives 272, clipped to 255. Green
        // 60 is 68 below; doubled that gives -8, clipped to 0.
        assertEquals(255, Color.red(saved), 8);
        assertEquals(0, Color.green(saved), 8);
    }

    @Test
    public void cutoutBrushStrokeErasesThePhotoInTheCutoutTool() throws Exception {
        PhotoEditorActivity editor = openEditor(makePhoto(300, 200), new File(context.getFilesDir(), "edited").getAbsolutePath(), "single");
        shadowOf(Looper.getMainLooper()).idle();
        // strokeAcross has already asserted that the brush made a cut.
        MyAiCutoutView brush = strokeAcross(editor);
        // The brush's result: the stroke is clear, the photo's top corner stays.
        Bitmap cut = brush.getDrawBitmap();
        // The pixel under the stroke must be fully transparent in the brush's result.
        assertEquals(0, Color.alpha(cut.getPixel(brush.getWidth() / 2, brush.getHeight() / 2)), 12);

        // The save keeps the erased stroke (cleared pixels are black in a JPEG) and the rest of the photo.
        editor.findViewById(R.id.editor_save).performClick();
        Bitmap saved = BitmapFactory.decodeFile(editor.savedPath);
        // (150, 100) is the centre of the 300x200 save, on the stroke. (5, 5) is the top-left
        // corner, away from it, and still red 200.
        assertEquals(0, Color.red(saved.getPixel(150, 100)), 12);
        assertEquals(200, Color.red(saved.getPixel(5, 5)), 12);
    }

    @Test
    public void cutoutBrushStrokeIsTransparentInAPngSave() throws Exception {
        // PNG is chosen through the default shared preference save_image_format, committed before
        // the editor opens, rather than through the settings screen.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("save_image_format", "PNG").commit();
        PhotoEditorActivity editor = openEditor(makePhoto(300, 200), new File(context.getFilesDir(), "edited").getAbsolutePath(), "single");
        shadowOf(Looper.getMainLooper()).idle();
        strokeAcross(editor);

        editor.findViewById(R.id.editor_save).performClick();
        Bitmap saved = BitmapFactory.decodeFile(editor.savedPath);
        // PNG keeps alpha, so the stroke is fully clear and the corner fully opaque.
        assertEquals(0, Color.alpha(saved.getPixel(150, 100)));
        assertEquals(255, Color.alpha(saved.getPixel(5, 5)));
    }
}
