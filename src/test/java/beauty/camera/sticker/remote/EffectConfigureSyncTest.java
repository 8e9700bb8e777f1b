/*
 * Tests the effect catalogue workers against a MockWebServer whose root URL is handed to the app
 * through the system property named by PathUtils.SERVER_URL. The local worker should fill the
 * effect database, the effect sets and two preferences from the catalogue bundled with the app.
 * The remote worker should fetch the XML catalogue and store it. A new version should wipe the old
 * effects and reload both the bundled and the fetched ones, and a failing server should leave the
 * earlier data in place. Each test enqueues a worker, waits for it through AppTestSupport, and
 * then reads the database and the default SharedPreferences; tearDown stops the server, clears the
 * property and resets the singletons before the next test.
 */
package beauty.camera.sticker.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.preference.PreferenceManager;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.remote.entity.EffectBean;

import database.EffectDao;
import database.EffectDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.PathUtils;

@RunWith(RobolectricTestRunner.class)
public class EffectConfigureSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The property is set before any worker is enqueued, so every request the app builds goes
        // to this test's server; server.url("/") gives the base URL with its trailing slash.
        System.setProperty(PathUtils.SERVER_URL, server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Clearing the property keeps a later test from picking up this stopped server's address.
        System.clearProperty(PathUtils.SERVER_URL);
        AppTestSupport.resetSingletons();
    }

    /**
     * Builds a one-set catalogue of type 3 "Hat", with one effect element per name. For example,
     * catalogue("1", "cowboy") holds a single effect named cowboy with icon cowboy.png, maxFaces 1
     * and ishot 1, inside an effect-all whose version is 1.
     */
    private static String catalogue(String version, String... effects) {
        StringBuilder xml = new StringBuilder("<effect-all version=\"" + version + "\" type-number=\"1\">"
                + "<effect-set typeId=\"3\" typeName=\"Hat\" tabreddot=\"0\" position=\"2\" icon=\"hat.png\">"
                + "<display-name langauge=\"en\" name=\"Hats\"/>");
        for (String effect : effects) {
            xml.append("<effect name=\"").append(effect).append("\" icon=\"").append(effect)
                    .append(".png\" maxFaces=\"1\" ishot=\"1\"/>");
        }
        return xml.append("</effect-set></effect-all>").toString();
    }

    /**
     * A null type reads every effect; any other value reads only the effects of that type.
     */
    private List<EffectBean> effects(String type) throws Exception {
        EffectDao dao = EffectDatabase.getInstance(context).getEffectDao();
        return AppTestSupport.query(() -> type == null ? dao.getAllEffects() : dao.getEffectsByType(type));
    }

    private List<String> effectNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (EffectBean effect : effects(null)) {
            names.add(effect.getName());
        }
        // Sorting makes the assertions independent of the order in which the database returns
        // rows.
        Collections.sort(names);
        return names;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Test
    public void localSyncFillsTheDatabaseFromTheBundledCatalogue() throws Exception {
        EffectConfigureSyncLocalWorker.enqueue(context);
        AppTestSupport.awaitWork(context, EffectConfigureSyncLocalWorker.class);

        // These four names are the bundled catalogue's effects; no server response is queued for
        // this test.
        assertEquals(List.of("cat", "glasses", "hearts", "stars"), effectNames());
        // In the DAO's order for type Sticker, index 1 is the stars effect.
        EffectBean stars = effects("Sticker").get(1);
        assertEquals("stars", stars.getName());
        assertEquals(2, stars.getTypeId());
        assertEquals(4, stars.getMaxFaces());
        assertTrue(stars.isLocal());
        assertTrue(stars.hasDownloads());
        assertEquals("Stars", stars.getDescriptionFor(Locale.ENGLISH));
        // The icon of a bundled effect is served from the app's assets, while its effect files go
        // under the app's files directory at effect/<type>/<name>.
        assertEquals("file:///android_asset/Local/stars.png", stars.getIconPath());
        assertEquals(context.getFilesDir() + "/effect/Sticker/stars", stars.getEffectFilePath());
        // Joins each effectSet row as name:iconTabName, ordered by position, so both bundled sets
        // and their order are checked in one string.
        assertEquals("Mask:tab_mask.png,Sticker:tab_sticker.png", AppTestSupport.query(() -> {
            try (Cursor sets = EffectDatabase.getInstance(context).getOpenHelper().getReadableDatabase()
                    .query("SELECT group_concat(effectSetName || ':' || iconTabName) FROM effectSet ORDER BY position")) {
                sets.moveToFirst();
                return sets.getString(0);
            }
        }));
        assertEquals(2, preferences().getInt("EffectsXmlNumber", 0));
        assertTrue(preferences().getBoolean("pref_new_hotspot_key", false));
    }

    @Test
    public void remoteVersionChangeClearsAndSyncsAgain() throws Exception {
        server.enqueue(new MockResponse().setBody(catalogue("1", "cowboy", "crown")));
        EffectConfigureSyncWorker.enqueue(context);
        AppTestSupport.awaitWork(context, EffectConfigureSyncWorker.class);
        assertEquals(List.of("cowboy", "crown"), effectNames());
        assertEquals("1", preferences().getString("EffectsXmlVersion", null));
        // takeRequest returns the first recorded request, which shows that the catalogue is
        // fetched at arCamera/effect.xml relative to the base URL.
        assertEquals("/arCamera/effect.xml", server.takeRequest().getPath());

        // Two copies are queued so that a second request made in this round also gets version 2
        // and is not left without a response.
        server.enqueue(new MockResponse().setBody(catalogue("2", "beret")));
        server.enqueue(new MockResponse().setBody(catalogue("2", "beret")));
        EffectConfigureSyncWorker.enqueue(context);
        AppTestSupport.awaitWork(context, EffectConfigureSyncWorker.class, EffectConfigureSyncLocalWorker.class);

        // The new version wipes the old effects, and the two workers it queues load the bundled and the new ones.
        assertEquals(List.of("beret", "cat", "glasses", "hearts", "stars"), effectNames());
        assertEquals("2", preferences().getString("EffectsXmlVersion", null));
        // A fetched effect's icon URL is the server base plus arCamera/effects/<typeName>/<icon>.
        assertEquals(server.url("/arCamera/effects/Hat/beret.png").toString(),
                effects("Hat").get(0).getIconPath());
    }

    @Test
    public void failedFetchLeavesTheDatabaseAsItWas() throws Exception {
        server.enqueue(new MockResponse().setBody(catalogue("1", "cowboy")));
        EffectConfigureSyncWorker.enqueue(context);
        AppTestSupport.awaitWork(context, EffectConfigureSyncWorker.class);

        // Three failures are queued for the second run.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setResponseCode(500).setBody("Server error"));
        }
        EffectConfigureSyncWorker.enqueue(context);
        AppTestSupport.awaitWork(context, EffectConfigureSyncWorker.class);

        // Four requests in all: one from the first run and three from the failing run, so the
        // worker asked three times before it gave up.
        assertEquals(4, server.getRequestCount());
        assertEquals(List.of("cowboy"), effectNames());
        assertEquals("1", preferences().getString("EffectsXmlVersion", null));
        // The cowboy effect is still the remote one and was not replaced by a local reload.
        assertFalse(effects("Hat").get(0).isLocal());
    }
}
