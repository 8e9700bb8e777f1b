/*
 * Tests the sticker catalogue sync (ConfigFileAnalysisWork), the usage-count job it schedules, and
 * the on-demand bundle download (StickerDownLoadWork). The server is a MockWebServer whose
 * Dispatcher answers each request path from the files map and returns 404 for any other path.
 * serveCatalogue fills that map with a config JSON and a translation JSON under a chosen folder.
 * Each test runs work through WorkManager and reads the result back through StickerRepository and
 * SharedPreferences. The language comes from the key_language_tag preference, the
 * key_is_language_changed flag, or the device qualifiers. tearDown stops the server, clears the
 * property and resets the singletons.
 */
package com.faceunity.fu_ui.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.activity.LaunchActivity;

import com.faceunity.fu_ui.database.dbBean.StickerBean;
import com.faceunity.fu_ui.database.dbBean.StickerCategory;
import com.faceunity.fu_ui.database.repository.StickerRepository;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.PathUtils;

@RunWith(RobolectricTestRunner.class)
public class StickerCatalogueTest {
    /**
     * These are the language columns each translation row carries. Every value is "<lang>:<word>",
     * so a stored title shows which column the app picked.
     */
    private static final String LANGUAGES = "zh_CN zh_TW zh_HK ar bn de es fr hi in it ja ko ms pt ru th tr en fil ur vi";

    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /** Path on the server to the body it answers with; every other path is a 404. */
    private final Map<String, String> files = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // A Dispatcher, not a queue, answers any number of requests in any order by path. Paths
        // the map does not hold, such as the CDN folder in the fallback test, fail with 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = files.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        System.setProperty(PathUtils.SERVER_URL, server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty(PathUtils.SERVER_URL);
        AppTestSupport.resetSingletons();
    }

    /** Serves a catalogue of version {@code version} under {@code folder} ("/FaceUnityCamera/sticker/" is the CDN). */
    private void serveCatalogue(String folder, int version, int... stickerIds) {
        StringBuilder stickers = new StringBuilder();
        for (int id : stickerIds) {
            // A comma goes before every sticker entry except the first, so the JSON array stays
            // valid.
            stickers.append(stickers.length() == 0 ? "" : ",").append("{\"sticker_id\":").append(id)
                    .append(",\"category_name\":\"cute\",\"bundle_type\":\"ar\",\"bundle_name\":\"s").append(id)
                    .append(".bundle\",\"icon_path\":\"s").append(id).append(".png\",\"description\":\"desc_cat\",")
                    .append("\"is_pro\":false,\"inner_order\":").append(id).append("}");
        }
        files.put(folder + "sticker_config.json", "{\"header\":[{\"version\":" + version
                + ",\"category_number\":1,\"bundle_type_number\":1,\"sticker_sum\":" + stickerIds.length + "}],"
                + "\"sticker_categories\":[{\"name\":\"cute\",\"title\":\"title_cute\",\"category_order\":1,\"sticker_count\":"
                + stickerIds.length + "}],\"stickers\":[" + stickers + "]}");
        // The translation file holds two rows, one for the category title key and one for the
        // sticker description key.
        files.put(folder + "sticker_string.json", "[" + strings("title_cute", "Cute") + "," + strings("desc_cat", "Cat") + "]");
    }

    /** One translation row: "<lang>:<word>" in every language column. */
    private static String strings(String uuid, String word) {
        // For example, strings("desc_cat", "Cat") gives character_uuid desc_cat with
        // "en":"en:Cat", "fr":"fr:Cat", and so on for every language.
        StringBuilder row = new StringBuilder("{\"character_uuid\":\"" + uuid + "\"");
        for (String language : LANGUAGES.split(" ")) {
            row.append(",\"").append(language).append("\":\"").append(language).append(':').append(word).append('"');
        }
        return row.append('}').toString();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void runWork(Class<? extends androidx.work.ListenableWorker> worker, Data input) throws Exception {
        // The request is enqueued and then waited on by worker class, so any input the worker
        // needs has to travel in its Data.
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(worker).setInputData(input).build());
        AppTestSupport.awaitWork(context, worker);
    }

    private void sync() throws Exception {
        // The catalogue sync takes no input data.
        runWork(StickerConfig.ConfigFileAnalysisWork.class, Data.EMPTY);
    }

    private static List<StickerBean> stickers() throws Exception {
        return AppTestSupport.query(() -> StickerRepository.Companion.getInstance().getAllStickers());
    }

    private static List<StickerCategory> categories() throws Exception {
        return AppTestSupport.query(() -> StickerRepository.Companion.getInstance().dao().getAllCategories());
    }

    private static List<Integer> ids(List<StickerBean> stickers) {
        List<Integer> ids = new ArrayList<>();
        for (StickerBean sticker : stickers) {
            ids.add(sticker.getStickerId());
        }
        return ids;
    }

    /** The catalogue sync, as the app starts it, stores the categories and stickers in the user's language. */
    @Test
    public void catalogueSyncStoresLocalisedStickers() throws Exception {
        // The language tag is stored before the first sync, so the French column is used from the
        // start.
        preferences().edit().putString("key_language_tag", "fr").apply();
        serveCatalogue("/FaceUnityCamera/sticker/", 3, 1, 2);

        sync();

        List<StickerCategory> categories = categories();
        assertEquals(1, categories.size());
        assertEquals("fr:Cute", categories.get(0).getTitle());
        List<StickerBean> stickers = stickers();
        assertEquals(List.of(1, 2), ids(stickers));
        assertEquals("fr:Cat", stickers.get(0).getDescription());
        // A newly stored sticker has download state 0; the download test below sees 2 once its
        // bundle is written.
        assertEquals(0, stickers.get(0).getDownloadState());
        // The catalogue's header version is stored in this preference.
        assertEquals(3, preferences().getInt("key_sticker_config_version", -1));
    }

    /**
     * A new version drops the removed stickers, adds the new ones and keeps a sticker's download state;
     * the same version changes nothing until the language changes.
     */
    @Test
    public void newVersionResyncsAndSameVersionWaitsForLanguageChange() throws Exception {
        serveCatalogue("/FaceUnityCamera/sticker/", 1, 1, 2);
        sync();
        // Sticker 2 is marked as downloaded through the repository, so the next version can be
        // checked for keeping that state.
        StickerBean downloaded = AppTestSupport.query(() -> StickerRepository.Companion.getInstance().getSticker(2));
        downloaded.setDownloadState(2);
        AppTestSupport.query(() -> {
            StickerRepository.Companion.getInstance().updateSticker(downloaded);
            return null;
        });

        // Version 2 lists stickers 2 and 3, so sticker 1 is removed, sticker 3 is added and
        // sticker 2 is kept.
        serveCatalogue("/FaceUnityCamera/sticker/", 2, 2, 3);
        sync();
        List<StickerBean> stickers = stickers();
        assertEquals(List.of(2, 3), ids(stickers));
        assertEquals(2, stickers.get(0).getDownloadState());
        // With no language tag stored in this test, the English column is used.
        assertEquals("en:Cat", stickers.get(1).getDescription());

        // A new tag alone, with the catalogue version unchanged, still leaves the English title.
        preferences().edit().putString("key_language_tag", "de").apply();
        sync();
        assertEquals("en:Cute", categories().get(0).getTitle());

        // Setting this flag makes the same-version sync rewrite the titles in German, and the sync
        // then sets the flag back to false.
        preferences().edit().putBoolean("key_is_language_changed", true).apply();
        sync();
        assertEquals("de:Cute", categories().get(0).getTitle());
        assertFalse(preferences().getBoolean("key_is_language_changed", true));
    }

    /** After the device's language changes to German, the app's next start stores the titles in German. */
    @Test
    public void appStartFollowsTheDevicesLanguage() throws Exception {
        serveCatalogue("/FaceUnityCamera/sticker/", 1, 1);
        // Starting LaunchActivity and idling the looper is what enqueues the sync here; the test
        // does not call sync() itself.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.awaitWork(context, StickerConfig.ConfigFileAnalysisWork.class);
        assertEquals("en:Cute", categories().get(0).getTitle());

        // Only the device locale changes, because this test stores no key_language_tag.
        RuntimeEnvironment.setQualifiers("de-rDE");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.awaitWork(context, StickerConfig.ConfigFileAnalysisWork.class);

        assertEquals("de:Cute", categories().get(0).getTitle());
        assertEquals("de:Cat", stickers().get(0).getDescription());
    }

    /** When the CDN fails, the catalogue comes from the OSS host. */
    @Test
    public void cdnFailureFallsBackToOss() throws Exception {
        // Only the /sticker/ folder is served, so the CDN request gets a 404 and the stored
        // catalogue must have come from the other host.
        serveCatalogue("/sticker/", 4, 5);

        sync();

        assertEquals(List.of(5), ids(stickers()));
        assertEquals(4, preferences().getInt("key_sticker_config_version", -1));
    }

    /** After a sync, the usage-count job it schedules gives each counted sticker its count. */
    @Test
    public void syncSchedulesUsageCounts() throws Exception {
        // Counts are read from the usage_statistics file under keys sticker:use:<id>; id 9 has no
        // sticker in the catalogue.
        context.getSharedPreferences("usage_statistics", Context.MODE_PRIVATE).edit()
                .putInt("sticker:use:2", 7).putInt("sticker:use:9", 3).apply();
        serveCatalogue("/FaceUnityCamera/sticker/", 1, 1, 2);

        sync();

        List<StickerBean> stickers = stickers();
        // The count job runs after the sync, so this polls up to 300 times at 20 ms each, about 6
        // seconds, idling the main looper until sticker 2's count appears.
        for (int i = 0; i < 300 && stickers.get(1).getUserCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            stickers = stickers();
        }
        assertEquals(0, stickers.get(0).getUserCount());
        assertEquals(7, stickers.get(1).getUserCount());
    }

    /**
     * Gives the download work its sticker id and the category, bundle type and bundle name from
     * which the bundle's path is built.
     */
    private Data download(int id) {
        return new Data.Builder().putInt("sticker_id", id).putString("categoryName", "cute")
                .putString("bundleType", "ar").putString("bundleName", "s" + id + ".bundle").build();
    }

    /** Downloading a sticker on demand writes its bundle and marks it downloaded. */
    @Test
    public void downloadWritesBundleAndMarksDownloaded() throws Exception {
        serveCatalogue("/FaceUnityCamera/sticker/", 1, 1);
        sync();
        // The bundle is served at the catalogue folder plus cute/ar/s1.bundle with each slash
        // URL-encoded as %2F.
        files.put("/FaceUnityCamera/sticker/cute%2Far%2Fs1.bundle", "BUNDLE");

        runWork(StickerDownload.StickerDownLoadWork.class, download(1));

        StickerBean sticker = stickers().get(0);
        assertEquals(2, sticker.getDownloadState());
        File bundle = new File(sticker.getLocalBundlePath(context));
        assertEquals("BUNDLE", new String(Files.readAllBytes(bundle.toPath())));
    }

    /** A download the server refuses leaves the sticker not downloaded, with no bundle. */
    @Test
    public void failedDownloadLeavesStickerNotDownloaded() throws Exception {
        serveCatalogue("/FaceUnityCamera/sticker/", 1, 1);
        sync();

        // No bundle path is in the files map, so the download request gets a 404.
        runWork(StickerDownload.StickerDownLoadWork.class, download(1));

        StickerBean sticker = stickers().get(0);
        assertEquals(0, sticker.getDownloadState());
        assertFalse(new File(sticker.getLocalBundlePath(context)).exists());
        // The failed download neither removes the sticker nor adds any other.
        assertTrue(Collections.singletonList(1).equals(ids(stickers())));
    }
}
