/*
 * Checks under Robolectric that an effect of type 8 with a music file plays in a loop and reports
 * its playback position to the listener. The test registers a fake 200 ms track for the effect's
 * model path with the shadow media player. It then resumes the observer, starts the music, runs
 * the main looper for 500 ms and collects each position passed to onProgress. A drop between two
 * consecutive positions shows the track started over.
 */
package beauty.camera.sticker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import beauty.camera.sticker.remote.entity.EffectBean;

import face.control.FaceUnityControlListener;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The music of effects that have it (type 8), played while the editor is in front. */
@RunWith(RobolectricTestRunner.class)
public class AudioObserverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void musicEffectLoopsItsTrackAndReportsItsPosition() {
        List<Integer> positions = new ArrayList<>();
        // A dynamic proxy stands in for the listener: only onProgress calls are recorded, and
        // every other method returns null, so none of the interface's other methods need bodies.
        FaceUnityControlListener listener = (FaceUnityControlListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{FaceUnityControlListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onProgress")) {
                        positions.add((Integer) args[0]);
                    }
                    return null;
                });
        EffectBean effect = new EffectBean(8, "Music", "dance", "dance.png", app.getFilesDir().getPath(), 1);
        effect.setFileName("dance.mp3");
        // The shadow player knows only the media registered for a data source, so the track is
        // declared 200 ms long, with a preparation delay of 0, at the path the effect gives.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(effect.getModelPath()), new ShadowMediaPlayer.MediaInfo(200, 0));
        AudioObserver observer = new AudioObserver(app, listener);

        // The observer is resumed before playing, standing in for the editor coming to the front.
        observer.onResume(null);
        observer.playMusic(effect);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Played past its 200 ms end, the track started over and kept reporting.
        boolean looped = false;
        // Example: the positions 0, 100, 200, 0, 100 contain a 0 after a 200, which sets looped;
        // positions that only rise leave it false.
        for (int i = 1; i < positions.size(); i++) {
            looped |= positions.get(i) < positions.get(i - 1);
        }
        assertTrue(positions.toString(), looped);
        // Pauses the observer at the end, as the editor leaving the front.
        observer.onPause(null);
    }
}
