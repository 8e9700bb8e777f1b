/*
 * Robolectric tests of the launch screen. The first test seeds the effect database through the
 * local sync worker and then stores a cancel list in the default preferences. It starts
 * LaunchActivity and checks that home opens only after both sync workers finish. It also checks
 * that the cancelled effect's stored version changes and that the cancel list is removed. The
 * second test checks that the privacy notice opens PrivacyActivity with an https address.
 */
package beauty.camera.sticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.work.WorkManager;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.photoeditor.R;
import beauty.camera.sticker.remote.EffectConfigureSyncLocalWorker;
import beauty.camera.sticker.remote.EffectConfigureSyncWorker;

import com.fenvaro.lib.photos.stickershop.prepare.StickerConfigFileParserWork;

import database.EffectDatabase;

import java.time.Duration;

import net.fenvaro.android.xmlparser.PrivacyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Runs after every test so that singleton state built in one test, such as the database
        // reached through getInstance, does not carry into the next.
        AppTestSupport.resetSingletons();
    }

    private int effectVersion(String name) throws Exception {
        // The DAO read runs through AppTestSupport.query. If no row has this name, getEffect gives
        // null and getVersion fails.
        return AppTestSupport.query(() -> EffectDatabase.getInstance(context).getEffectDao().getEffect(name).getVersion());
    }

    @Test
    public void launchSyncsRetiresCancelledEffectsAndOpensHome() throws Exception {
        // The app's start queued the material catalogues.
        assertFalse(WorkManager.getInstance(context).getWorkInfosByTag(StickerConfigFileParserWork.class.getName()).get().isEmpty());
        // An earlier launch synced the bundled effects; since then "cat" was cancelled.
        EffectConfigureSyncLocalWorker.enqueue(context);
        // The local sync must finish before the cancel list is written, so that "cat" and
        // "glasses" already exist as rows when the launch handles the list.
        AppTestSupport.awaitWork(context, EffectConfigureSyncLocalWorker.class);
        // The array also holds a null and a name with no effect, so the launch has to handle both.
        // commit writes synchronously, so the value is stored before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("MapCancel", "[\"cat\", null, \"unknown\"]").commit();

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(launch.findViewById(R.id.launch_privacy).isShown());
        // After 800 ms on the main looper nothing has started yet, so home is not opened on a
        // timer alone while the sync is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertNull(shadowOf(launch).getNextStartedActivity());
        // Waits for both the local and the remote sync worker; only then is home expected after
        // another second of main-looper time.
        AppTestSupport.awaitWork(context, EffectConfigureSyncLocalWorker.class, EffectConfigureSyncWorker.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        // The version update can land after HomePageActivity is started, so this polls up to 200
        // times at 10 ms (about 2 s) before the assertion.
        for (int i = 0; i < 200 && effectVersion("cat") != 4; i++) {
            Thread.sleep(10);
        }
        // "cat" was in the cancel list and its version is now 4. "glasses" was not in the list and
        // stays at version 1.
        assertEquals(4, effectVersion("cat"));
        assertEquals(1, effectVersion("glasses"));
        // A null read means the launch removed the MapCancel key after handling it, rather than
        // leaving the old list behind.
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("MapCancel", null));
    }

    @Test
    public void privacyNoticeOpensThePolicy() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(R.id.launch_privacy).performClick();

        Intent privacy = shadowOf(launch).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        // Only the scheme of the policy address is checked, not the full address.
        assertTrue(privacy.getStringExtra("url").startsWith("https://"));
    }
}
