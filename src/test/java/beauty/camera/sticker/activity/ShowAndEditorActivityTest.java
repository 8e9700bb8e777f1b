/*
 * Tests of ShowAndEditorActivity, which applies effects to a photo or video from MediaStore. photo
 * and video insert media rows, and stickerEffect stores one sticker effect that the bottom list
 * shows. start opens the activity, and idleUntil advances both real time and the main looper until
 * a condition holds. The tests cover ACTION_EDIT results, saving from the video preview with and
 * without an effect, HD capture, refusing a file that is neither photo nor video, and a denied
 * microphone. EditState holds the chosen effect between the tap and the save.
 */
package beauty.camera.sticker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.photoeditor.R;
import beauty.camera.sticker.remote.entity.EffectBean;

import com.fenvaro.lib.photos.editor.PhotoEditor;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import database.EffectDao;
import database.EffectDatabase;
import database.EffectSet;
import media.MediaPaths;
import state.EditState;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Effects on a saved photo or video (ShowAndEditorActivity), reached by ACTION_EDIT and from the video preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowAndEditorActivityTest {
    /**
     * Saved videos are compared with these bytes to show that the output has exactly the source's
     * contents.
     */
    private static final byte[] VIDEO_BYTES = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 7, 7};
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // EditState keeps the tapped effect in a singleton, so it is cleared before the shared
        // reset and the next test starts with no effect chosen.
        EditState.getInstance().setCurrentEffect(null);
        AppTestSupport.resetSingletons();
    }

    /** A 6x4 red JPEG in MediaStore. */
    private Uri photo() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_1.jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // The MediaStore row is inserted first, and then the JPEG is written through the row's own
        // URI. The photo can then be opened both as a URI and as decoded pixels.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return uri;
    }

    /** A recorded video in MediaStore (a few bytes standing for an MP4), playable for 200 ms. */
    private Uri video() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "VID_1.mp4");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(VIDEO_BYTES);
        }
        // Registers 200 ms of playback, so a recording that runs while the video plays ends
        // quickly.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(200, 0));
        return uri;
    }

    /** One effect of the sticker set (type 2), which the editor's effect list shows. */
    private void stickerEffect() throws Exception {
        EffectDao dao = EffectDatabase.getInstance(app).getEffectDao();
        EffectBean effect = new EffectBean(2, "Sticker", "hearts", "hearts.png", app.getFilesDir().getPath(), 4);
        effect.setSelected(true);
        // Both writes go through AppTestSupport.query. The effect set (id 2, "Sticker") is saved
        // before the effect that is added to it.
        AppTestSupport.query(() -> {
            dao.saveEffectSet(new EffectSet(2, "Sticker", 0, 1));
            dao.saveEffect(effect);
            return null;
        });
    }

    private ShowAndEditorActivity start(Intent intent) {
        ActivityController<ShowAndEditorActivity> controller = Robolectric.buildActivity(ShowAndEditorActivity.class, intent);
        ShowAndEditorActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each of up to 500 rounds sleeps 10 ms of real time and advances the main looper by 10 ms.
     * Background threads and delayed main-thread posts can both move on, and the condition must
     * hold at the end.
     */
    private static void idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    private static void tapFirstEffect(ShowAndEditorActivity activity) throws Exception {
        // The root view of the bottom fragment is used directly as the effect RecyclerView.
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.showEditorBottomFragment).getView();
        // The list is filled from the database off the main thread, so it is polled until it has
        // an item before the layout.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // A manual measure and layout at 400x200 creates child 0, which is then clicked like a
        // real tap.
        list.measure(0, 0);
        list.layout(0, 0, 400, 200);
        list.getChildAt(0).performClick();
    }

    private byte[] read(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void editedPhotoIsSavedAndReturnedToTheCaller() throws Exception {
        stickerEffect();
        Uri source = photo();
        ShowAndEditorActivity activity = start(new Intent(Intent.ACTION_EDIT).setDataAndType(source, "image/jpeg")
                .setClass(app, ShowAndEditorActivity.class));

        tapFirstEffect(activity);
        assertEquals("hearts", EditState.getInstance().getCurrentEffect().getName());
        activity.findViewById(R.id.showEditorConfirmBtn).performClick();
        idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri result = shadowOf(activity).getResultIntent().getData();
        // The result is a new URI, not the source row. The saved JPEG keeps the 6x4 size, and its
        // centre pixel (3,2) stays red within ±8 after JPEG compression.
        assertNotEquals(source, result);
        byte[] jpeg = read(result);
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(6, saved.getWidth());
        assertEquals(4, saved.getHeight());
        assertEquals(255, Color.red(saved.getPixel(3, 2)), 8);
        assertEquals(0, Color.green(saved.getPixel(3, 2)), 8);
    }

    @Test
    public void videoFromThePreviewIsRecordedWithTheEffectAndShared() throws Exception {
        stickerEffect();
        Uri source = video();
        ShowAndEditorActivity activity = start(new Intent(app, ShowAndEditorActivity.class)
                .putExtra("extra_camera_type", 2).setData(source));

        tapFirstEffect(activity);
        // The effect is recorded while the video plays to its end.
        assertTrue(!activity.findViewById(R.id.showEditorConfirmBtn).isEnabled());
        idleUntil(() -> activity.findViewById(R.id.showEditorConfirmBtn).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        activity.findViewById(R.id.showEditorConfirmBtn).performClick();
        // Other activities may be started before ShareActivity, so the queue is drained until
        // ShareActivity appears. Intents with no component count as non-matches.
        Intent share = shadowOf(activity).getNextStartedActivity();
        while (share != null && !ShareActivity.class.getName().equals(share.getComponent() == null ? null
                : share.getComponent().getClassName())) {
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(share);
        Uri result = share.getData();
        assertNotEquals(source, result);
        // The shared file is a new URI with the source's exact bytes. Its "type" extra is 1, which
        // ShareActivity uses for video.
        assertArrayEquals(VIDEO_BYTES, read(result));
        assertEquals(1, share.getIntExtra("type", 0));
    }

    @Test
    public void videoEditedWithoutEffectReturnsTheVideoItself() throws Exception {
        Uri source = video();
        ShowAndEditorActivity activity = start(new Intent(Intent.ACTION_EDIT).setDataAndType(source, "video/mp4")
                .setClass(app, ShowAndEditorActivity.class));

        activity.findViewById(R.id.showEditorConfirmBtn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // With no effect chosen, ACTION_EDIT on a video returns the source URI itself, with no
        // copy or wait.
        assertEquals(source, shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void hdCaptureOpensThePhotoEditorOnTheRenderedPhoto() throws Exception {
        Uri source = photo();
        ShowAndEditorActivity activity = start(new Intent(Intent.ACTION_EDIT).setDataAndType(source, "image/jpeg")
                .setClass(app, ShowAndEditorActivity.class));

        // Triggers the HD capture directly. The rendered photo goes to PhotoEditorActivity, which
        // may be started after other activities, so the queue is drained until it appears.
        activity.onShutterPressed();
        Intent[] editor = new Intent[1];
        idleUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && PhotoEditorActivity.class.getName().equals(next.getComponent().getClassName())) {
                editor[0] = next;
            }
            return editor[0] != null;
        });

        Uri image = editor[0].getParcelableExtra(PhotoEditor.KEY_IMAGE_URI);
        // The rendered photo is shared through the fixed "camera15.fileprovider" authority, keeps
        // its width of 6, and leaves this activity open.
        assertEquals("camera15.fileprovider", image.getAuthority());
        byte[] jpeg = read(image);
        Bitmap rendered = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(6, rendered.getWidth());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void fileThatIsNeitherPhotoNorVideoIsRefused() throws Exception {
        File text = new File(app.getFilesDir(), "notes.txt");
        assertTrue(text.createNewFile());
        ShowAndEditorActivity activity = start(new Intent(Intent.ACTION_EDIT).setData(Uri.fromFile(text))
                .setClass(app, ShowAndEditorActivity.class));

        // A text file is refused at start: the activity finishes and shows the unsupported-format
        // toast.
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.hint_for_unsupported_format), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoFromThePreviewSavedWithoutEffectIsCopiedAndShared() throws Exception {
        Uri source = video();
        // The camera folder does not exist yet: the save makes it.
        assertFalse(new File(MediaPaths.VIDEO_DIR).exists());
        ShowAndEditorActivity activity = start(new Intent(app, ShowAndEditorActivity.class)
                .putExtra("extra_camera_type", 2).setData(source));

        activity.findViewById(R.id.showEditorConfirmBtn).performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File copy = new File(share.getData().getPath());
        // The copy sits under MediaPaths.VIDEO_DIR and keeps the source's exact bytes.
        assertTrue(copy.getPath().startsWith(MediaPaths.VIDEO_DIR));
        assertArrayEquals(VIDEO_BYTES, java.nio.file.Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void microphoneRefusedForGoodLeadsToTheAppSettings() throws Exception {
        ShowAndEditorActivity activity = start(new Intent(app, ShowAndEditorActivity.class)
                .putExtra("extra_camera_type", 2).setData(video()));
        // Opening from the video preview (camera type 2) requests RECORD_AUDIO at start.
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Request code 1 comes back denied. The negative button of the dialog that follows opens
        // the app's own details page in the system settings.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    }
}
