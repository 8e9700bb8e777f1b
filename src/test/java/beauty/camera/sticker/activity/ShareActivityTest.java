/*
 * Tests of ShareActivity, shown after saving, and SharingCameraActivity, its full-screen viewer.
 * Each test writes a three-byte file to the files directory. Video size and duration come from
 * ShadowMediaMetadataRetriever and ShadowMediaPlayer, not from the file contents. The tests check
 * the share, view and home intents, fitting a video into the screen, resuming after pause, and
 * destroying ShareActivity while a job on its executor is still running.
 */
package beauty.camera.sticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.photoeditor.R;
import beauty.camera.sticker.ui.FixedTextureVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The result screen after saving, and its full-screen viewer. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    private File file(String name) throws Exception {
        // Three bytes are enough because no test decodes the file; all media data comes from
        // registered shadow metadata.
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    @Test
    public void photoIsSharedViewedAndHomeReturnsToTheHomeScreen() throws Exception {
        File photo = file("IMG_1.jpg");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).setData(Uri.fromFile(photo))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.sharedBtn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file URI from the intent is shared as a content URI of the package's ".fileprovider"
        // authority, not as the raw file path.
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());

        activity.findViewById(R.id.sharedThumbnail).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharingCameraActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(photo.getPath(), view.getStringExtra("file"));

        activity.findViewById(R.id.top_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        // Home is opened with FLAG_ACTIVITY_CLEAR_TOP, and the share screen finishes itself.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingBeforeTheVideosFrameIsDecodedDoesNotCrash() throws Exception {
        File video = file("VID_3.mp4");
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).setData(Uri.fromFile(video)).putExtra("type", 1));
        // The private executor is read through reflection before setup. So it must already be set
        // when ShareActivity is constructed, not in onCreate.
        java.lang.reflect.Field field = ShareActivity.class.getDeclaredField("executor");
        field.setAccessible(true);
        java.util.concurrent.ExecutorService executor = (java.util.concurrent.ExecutorService) field.get(controller.get());
        // The decode is slow: it ends only after the user has left.
        java.util.concurrent.CountDownLatch left = new java.util.concurrent.CountDownLatch(1);
        // The task blocks until the latch opens, so a job is still running on the executor while
        // the activity goes through pause, stop and destroy.
        executor.execute(() -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        controller.setup().pause().stop().destroy();
        left.countDown();
        // awaitTermination returns true only if the executor was shut down and all its tasks ended
        // within 5 s. So this also requires that the activity shuts the executor down on the way
        // out.
        assertTrue(executor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS));
        // Runs any main-thread callback that the finished job posted after destroy. The test
        // passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sharedVideoPlaysFullScreenAtItsAspectRatio() throws Exception {
        File video = file("VID_1.mp4");
        // Width and height are registered for the file path, so the viewer can size the player
        // from them.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(video)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(app, SharingCameraActivity.class).putExtra("file", video.getPath())
                .putExtra("type", 1).putExtra("width", 1080).putExtra("height", 1920);
        SharingCameraActivity activity = Robolectric.buildActivity(SharingCameraActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        FixedTextureVideoView player = activity.findViewById(R.id.playView);
        player.measure(0, 0);
        // 1280x720 fitted into 1080x1920 keeps its ratio: 1080x608.
        assertEquals(1080, player.getMeasuredWidth());
        assertEquals(608, player.getMeasuredHeight());

        activity.findViewById(R.id.camera_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After a play click and 100 ms, the player is visible and playing, and the play button is
        // GONE.
        assertEquals(View.VISIBLE, player.getVisibility());
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.camera_play).getVisibility());
    }

    @Test
    public void videoWithOnlyItsDurationKnownOpensAndResumesWhereItWasPaused() throws Exception {
        File video = file("VID_2.mp4");
        // Only the duration is registered, with no width or height, so the viewer must open
        // without knowing the video size.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(video)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent intent = new Intent(app, SharingCameraActivity.class).putExtra("file", video.getPath())
                .putExtra("type", 1).putExtra("width", 1080).putExtra("height", 1920);
        ActivityController<SharingCameraActivity> controller = Robolectric.buildActivity(SharingCameraActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SharingCameraActivity activity = controller.get();
        FixedTextureVideoView player = activity.findViewById(R.id.playView);

        activity.findViewById(R.id.camera_play).performClick();
        // Two seconds of main-looper time into a 5000 ms clip advances the playback position
        // before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        controller.pause();
        int position = player.getCurrentPosition();
        assertTrue(position > 1);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // On resume, playback continues from the position saved at pause instead of starting again
        // from 0.
        assertEquals(position, player.getCurrentPosition());
    }
}
