/*
 * Tests of the preview screen that follows a video recording. video inserts a MediaStore row and
 * registers one second of playback with ShadowMediaPlayer. start opens PreviewVideoActivity on
 * that URI. The tests check playback and the intents that share and edit start. They also check
 * whether the recording survives confirm, back, or back after a share, which exists polls for in
 * MediaStore.
 */
package beauty.camera.sticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.photoeditor.R;
import beauty.camera.sticker.ui.FixedTextureVideoView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The video preview that the camera opens after a recording. */
@RunWith(RobolectricTestRunner.class)
public class PreviewVideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /** A recorded video in MediaStore, playable for a second. */
    private Uri video() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "VID_1.mp4");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // ShadowMediaPlayer can prepare only a data source that has registered media info. Here
        // that is 1000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return uri;
    }

    private PreviewVideoActivity start(Uri uri) {
        PreviewVideoActivity activity = Robolectric.buildActivity(PreviewVideoActivity.class,
                new Intent(app, PreviewVideoActivity.class).setData(uri)).setup().get();
        // Idles the main looper so that the setup posted while the activity was created has run
        // before the first click.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Polls the whole video collection up to 500 times at 10 ms. It returns false as soon as the
     * collection is empty and true if rows remain after about 5 s. Each test inserts one video, so
     * an empty collection means that video was deleted.
     */
    private boolean exists(Uri uri) throws Exception {
        for (int i = 0; i < 500; i++) {
            try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
                if (c.getCount() == 0) {
                    return false;
                }
            }
            Thread.sleep(10);
        }
        return true;
    }

    @Test
    public void playStartsTheVideoAndKeepClosesWithTheVideoKept() throws Exception {
        Uri uri = video();
        PreviewVideoActivity activity = start(uri);

        activity.findViewById(R.id.video_linear_play).performClick();
        // 100 ms of main-looper time lets the player prepare and start. After that, the play
        // button is made invisible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(((FixedTextureVideoView) activity.findViewById(R.id.video_playView)).isPlaying());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_linear_play).getVisibility());

        activity.findViewById(R.id.video_confirm).performClick();
        assertTrue(activity.isFinishing());
        // Confirm finishes the activity and keeps the recording in MediaStore.
        assertTrue(exists(uri));
    }

    @Test
    public void backDiscardsTheVideo() throws Exception {
        Uri uri = video();
        PreviewVideoActivity activity = start(uri);

        activity.findViewById(R.id.video_linear_back).performClick();
        assertTrue(activity.isFinishing());
        // Back finishes the activity and deletes the recording, so the polling sees the collection
        // become empty.
        assertTrue(!exists(uri));
    }

    @Test
    public void sharedVideoIsKeptOnBack() throws Exception {
        Uri uri = video();
        PreviewVideoActivity activity = start(uri);

        activity.findViewById(R.id.video_linear_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent carries the MediaStore URI itself, not a copy.
        assertEquals(uri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // Once the video has been shared, back must not delete it, unlike the plain back button in
        // the test above.
        activity.onBackPressed();
        assertTrue(exists(uri));
    }

    @Test
    public void editOpensTheVideoInTheEffectsEditor() {
        Uri uri = video();
        PreviewVideoActivity activity = start(uri);

        activity.findViewById(R.id.video_linear_edit).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowAndEditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uri, intent.getData());
        // The editor is opened on the same URI, with extra_camera_type 2, which
        // ShowAndEditorActivity reads.
        assertEquals(2, intent.getIntExtra("extra_camera_type", 0));
    }
}
