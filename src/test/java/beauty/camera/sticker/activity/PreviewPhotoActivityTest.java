/*
 * Tests of the preview screen that follows a photo shot. start writes a blue JPEG to the cache
 * directory and opens PreviewPhotoActivity with its path, orientation and time. The tests then
 * click confirm, share, edit or the watermark controls. Saving runs off the main thread, so await
 * drives the main looper until the expected result appears. The results are read back from
 * MediaStore, AppPreferences or the started intents.
 */
package beauty.camera.sticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.photoeditor.R;

import com.fenvaro.lib.photos.editor.PhotoEditor;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import preference.AppPreferences;

/** The photo preview that the camera opens after a shot. */
@RunWith(RobolectricTestRunner.class)
public class PreviewPhotoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /** The preview of a 200x100 blue photo that the camera wrote to its cache. */
    private PreviewPhotoActivity start() throws Exception {
        // A 200x100 bitmap filled with blue is saved as a JPEG at quality 90, to the file the
        // activity later reads through the "path" extra.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation is passed as the string "90", not as an int, and the time as epoch
        // milliseconds.
        Intent intent = new Intent(app, PreviewPhotoActivity.class)
                .putExtra("path", file.getAbsolutePath())
                .putExtra("orientation", "90")
                .putExtra("time", 1_700_000_000_000L);
        PreviewPhotoActivity activity = Robolectric.buildActivity(PreviewPhotoActivity.class, intent).setup().get();
        // Idles the main looper so that work posted while the activity was created has run before
        // the test touches any views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each round idles the main looper, so that results posted back from background threads are
     * delivered, and then checks the condition. Up to 1500 rounds of 10 ms give about 15 s before
     * the test fails.
     */
    private static void await(Check check) throws Exception {
        boolean done = false;
        for (int i = 0; i < 1500 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done = check.done();
            Thread.sleep(10);
        }
        assertTrue(done);
    }

    /**
     * Like a BooleanSupplier, but its check may throw a checked exception, such as a MediaStore
     * query would.
     */
    interface Check {
        boolean done() throws Exception;
    }

    private int savedPhotos() {
        // Counts every row in the external images collection. Each test starts from an empty
        // store, so the count is the number of photos the activity saved.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void confirmSavesThePhotoIntoTheGalleryAndCloses() throws Exception {
        PreviewPhotoActivity activity = start();

        activity.findViewById(R.id.photo_confirm).performClick();
        // The click only starts the save; the activity finishes once the photo has been written.
        await(() -> activity.isFinishing());

        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.IS_PENDING}, null, null, null)) {
            // Exactly one row must exist. Its relative path must be DCIM/Camera/, and IS_PENDING
            // must be 0, which marks the row as finished.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertTrue(c.getString(0).startsWith("IMG_"));
            assertEquals("DCIM/Camera/", c.getString(1));
            assertEquals(0, c.getInt(2));
        }
    }

    @Test
    public void watermarkChoicesAreKeptForTheNextPhoto() throws Exception {
        PreviewPhotoActivity activity = start();
        // The first watermark is on by default.
        assertEquals("watermark_ic_mark1_default", AppPreferences.getInstance(app).getString("pref_watermar", null));

        activity.findViewById(R.id.watermarkImage).performClick();
        RecyclerView list = activity.findViewById(R.id.watermarkRecycler);
        // The list is measured and laid out by hand because findViewHolderForAdapterPosition
        // returns holders only for laid-out items.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        // Adapter position 1 is the time watermark, so the preference changes from the default to
        // "watermark_ic_time".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("watermark_ic_time", AppPreferences.getInstance(app).getString("pref_watermar", null));

        activity.findViewById(R.id.watermark_none).performClick();
        // Choosing "none" hides the watermark area and sets key_remove_water_mar to true.
        assertEquals(View.GONE, activity.findViewById(R.id.watermarkConstraintAdd).getVisibility());
        assertTrue(AppPreferences.getInstance(app).getBoolean("key_remove_water_mar", false));

        // A watermark picked after "none" is back on the next photo.
        activity.findViewById(R.id.watermark_ic_delete).performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, start().findViewById(R.id.watermarkConstraintAdd).getVisibility());
    }

    @Test
    public void shareSavesFirstThenOffersTheSavedPhoto() throws Exception {
        PreviewPhotoActivity activity = start();

        activity.findViewById(R.id.linear_photo_share).performClick();
        // A one-element array lets the lambda keep the intent that it takes from the queue while
        // polling.
        Intent[] chooser = new Intent[1];
        await(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri saved = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(saved);
        // The shared stream is only offered after the photo has been saved, so exactly one photo
        // is in MediaStore when the chooser appears.
        assertEquals(1, savedPhotos());
    }

    @Test
    public void editOpensThePhotoEditorOnACopyOfThePhoto() throws Exception {
        PreviewPhotoActivity activity = start();

        activity.findViewById(R.id.linear_portrait).performClick();
        Intent[] editor = new Intent[1];
        await(() -> (editor[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(PhotoEditorActivity.class.getName(), editor[0].getComponent().getClassName());
        // The editor receives a URI to a file that exists on disk, and the save path DCIM/Camera/
        // that the confirm action also uses.
        assertTrue(new File(((Uri) editor[0].getParcelableExtra(PhotoEditor.KEY_IMAGE_URI)).getPath()).exists());
        assertEquals("DCIM/Camera/", editor[0].getStringExtra(PhotoEditor.KEY_SAVE_PATH));
    }
}
