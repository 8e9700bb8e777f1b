/*
 * Runs the sticker-shop catalogue parsers and the download workers through real WorkManager under
 * Robolectric. A MockWebServer answers from the static files map, and the tests check the rows
 * left in the Room sticker database. item, catalogue and serveCatalogues build JSON for seven
 * catalogues, each with one group holding its items. rows and allTables flatten query results into
 * strings that the asserts compare. setUp awaits the parser workers and records the server's
 * request count, so a test can count only its own requests; tearDown empties the file map and
 * resets singletons. The tests cover insert, update, keep, delete and failed parses, and group,
 * single-file and multi-file downloads with a file missing.
 */
package com.fenvaro.lib.photos;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import beauty.camera.sticker.AppTestSupport;

import com.fenvaro.lib.photos.download.remote.DownLoadGroupWork;
import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.stickershop.prepare.CutoutBackgroundConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.CutoutStencilConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.FreeCollageConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.MosaicConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.PosterCollageConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.PrepareHelper;
import com.fenvaro.lib.photos.stickershop.prepare.SplicingCollageConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.StickerConfigFileParserWork;

import database.StickerDatabase;
import database.StickerDatabaseHolder;

import entity.MosaicSticker;
import entity.StencilItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import model.StickerGroup;
import model.StickerItem;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The material catalogues stored by PrepareHelper's parser workers, and the three download workers, run
 * through real WorkManager against a MockWebServer standing for the file server.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialTest {
    /**
     * One parser worker per catalogue. states() finds each one's runs by its class name, the tag
     * WorkManager adds to every request for that class.
     */
    private static final Class<?>[] PARSERS = {StickerConfigFileParserWork.class, FreeCollageConfigParserWorker.class,
            PosterCollageConfigParserWorker.class, SplicingCollageConfigParserWorker.class,
            CutoutBackgroundConfigParserWorker.class, CutoutStencilConfigParserWorker.class, MosaicConfigParserWorker.class};

    /** Every number or flag that some catalogue's parser unboxes, so that one item shape serves them all. */
    private static final String FIELDS = "\"needPay\":1,\"position\":2,\"isHot\":1,\"isSvg\":1,\"isDeleted\":false,"
            + "\"isLocal\":false,\"shopPosition\":1,\"width\":4,\"height\":3,\"cutoutX\":0,\"cutoutY\":0,"
            + "\"isCutoutTransparent\":0,\"isBackgroundColor\":0,\"cutoutWidth\":4,\"cutoutHeight\":3,\"cutoutScale\":1,"
            + "\"cutoutStrokePosition\":0,\"isCutoutCenter\":1,\"cutoutStrokeColorPosition\":0,\"cutoutRotate\":0,\"isCutoutShow\":1";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by every test in the class; it is started once in startServer.
     */
    private static MockWebServer server;
    /** What the server answers for each path; any other path is a 404. */
    private static final Map<String, String> files = new ConcurrentHashMap<>();
    /**
     * The server's request count when the test began; subtracting it leaves out requests made
     * earlier by app start or by other tests on the shared server.
     */
    private int requestsBefore;

    /** The server runs before the app starts, so that the app's own start fetches from it (and finds nothing). */
    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.startFileServer(files);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppTestSupport.stopFileServer(server);
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.awaitWork(context, PARSERS);
        // Read after awaiting the parsers, so requests from runs still going at that point are not
        // counted against the test.
        requestsBefore = server.getRequestCount();
    }

    @After
    public void tearDown() throws Exception {
        // Emptying the map makes any path a later test does not add answer 404.
        files.clear();
        AppTestSupport.resetSingletons();
    }

    /**
     * Builds one item: name "m"+id, with thumb, download and cover paths derived from the id. For
     * example, item(7, "1", "") gives m7, files/m7.png and files/c7.png. more is appended after
     * FIELDS and must begin with a comma. A key it repeats from FIELDS takes effect, as the stored
     * position 5 of item 11 below shows.
     */
    private static String item(long id, String version, String more) {
        return "{\"id\":" + id + ",\"name\":\"m" + id + "\",\"versionCode\":\"" + version + "\",\"thumbPath\":\"thumb/m" + id
                + ".png\",\"downloadPath\":\"files/m" + id + ".png\",\"cutoutCoverPath\":\"files/c" + id + ".png\"," + FIELDS + more + "}";
    }

    /** A catalogue with one group (id 1, named "g") holding the items. */
    private static String catalogue(String groups, String items, String version, String... itemJson) {
        // groups and items are the JSON array keys, which differ per catalogue. The group also
        // carries FIELDS and the given version, and itemJson is joined with commas.
        return "{\"" + groups + "\":[{\"id\":1,\"name\":\"g\",\"cutoutStencilGroup\":\"g\",\"versionCode\":\"" + version
                + "\",\"storeImg\":\"store.png\",\"bgColor\":\"#fff\",\"enName\":\"G\"," + FIELDS + ",\"" + items + "\":["
                + String.join(",", itemJson) + "]}]}";
    }

    private void serveCatalogues(String version) {
        // Each entry holds the file name under /photolib/config/, the group array key and the item
        // array key. For example, {"mosaic", "mosaicGroup", "mosaic"} serves
        // /photolib/config/mosaic.json.
        String[][] names = {{"sticker", "stickerGroup", "sticker"}, {"free_collage", "freeGroup", "freeSticker"},
                {"poster_collage", "posterGroup", "posterSticker"}, {"splicing_collage", "splicingGroup", "splicingSticker"},
                {"cutout_background", "cutoutBackgroundGroup", "cutoutBackground"},
                {"cutout_stencil", "cutoutStencilGroup", "cutoutStencil"}, {"mosaic", "mosaicGroup", "mosaic"}};
        for (String[] name : names) {
            // Every catalogue gets the same single item, id 7, at the catalogue's version.
            files.put("/photolib/config/" + name[0] + ".json", catalogue(name[1], name[2], version, item(7, version, "")));
        }
    }

    /** The states of the workers' runs, in the order of WorkInfo.State. */
    private List<WorkInfo.State> states(Class<?>... workers) throws Exception {
        List<WorkInfo.State> states = new ArrayList<>();
        for (Class<?> worker : workers) {
            for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag(worker.getName()).get()) {
                states.add(info.getState());
            }
        }
        // Sorting by enum order makes the list independent of which worker ran first; a SUCCEEDED
        // and a FAILED run always compare as List.of(SUCCEEDED, FAILED).
        Collections.sort(states);
        return states;
    }

    private StickerDatabase database() {
        return StickerDatabaseHolder.getInstance(context).getDatabase();
    }

    /** The rows of a query, columns joined by "|" and rows by " ". */
    private String rows(String sql) throws Exception {
        return AppTestSupport.query(() -> {
            StringBuilder out = new StringBuilder();
            // Raw SQL through Room's open helper lets a test read any column by name;
            // try-with-resources closes the cursor.
            try (Cursor cursor = database().roomDatabase.getOpenHelper().getReadableDatabase().query(sql)) {
                while (cursor.moveToNext()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // A column after the first in a row is prefixed by "|", and a row's first
                        // column by a space unless it starts the output. Rows (1,a) and (2,b) give
                        // "1|a 2|b". A NULL column reads as null and prints "null", which the
                        // download asserts expect.
                        out.append(i == 0 ? (out.length() == 0 ? "" : " ") : "|").append(cursor.getString(i));
                    }
                }
            }
            return out.toString();
        });
    }

    /**
     * A snapshot of all fourteen tables, used to show a failed parse changed nothing.
     */
    private String allTables() throws Exception {
        StringBuilder out = new StringBuilder();
        for (String table : new String[]{"StickerGroup", "Sticker", "FreeGroup", "FreeSticker", "PosterGroup", "PosterSticker",
                "SplicingGroup", "SplicingSticker", "CutoutBackgroundGroup", "CutoutBackground", "CutoutStencilGroup",
                "CutoutStencil", "MosaicGroup", "Mosaic"}) {
            // The query reads these five columns from each table, so every table listed must have
            // them.
            out.append(table).append(": ").append(rows("SELECT id, fileName, groupName, versionCode, downloaded FROM " + table)).append("\n");
        }
        return out.toString();
    }

    @Test
    public void prepareStoresEveryCatalogue() throws Exception {
        serveCatalogues("1");
        // prepare() leads to the parser runs that awaitWork then waits for.
        PrepareHelper.getInstance(context).prepare();
        AppTestSupport.awaitWork(context, PARSERS);

        // All seven parsers must reach SUCCEEDED.
        assertEquals(7, states(PARSERS).stream().filter(s -> s == WorkInfo.State.SUCCEEDED).count());
        for (String group : new String[]{"StickerGroup", "FreeGroup", "PosterGroup", "SplicingGroup", "CutoutBackgroundGroup",
                "CutoutStencilGroup", "MosaicGroup"}) {
            // Each group table holds group 1 named "g" at version "1", not yet downloaded.
            assertEquals(group, "1|g|1|0", rows("SELECT id, fileName, versionCode, downloaded FROM " + group));
        }
        // Position 2 comes from FIELDS and the download path from item().
        assertEquals("7|m7|g|files/m7.png|1|2", rows("SELECT id, fileName, groupName, downloadPath, type, position FROM Sticker"));
        // needPay 1 and position 2 are copied from FIELDS.
        assertEquals("7|g|1|1|2", rows("SELECT id, groupName, needPay, downloadState, position FROM FreeSticker"));
        assertEquals("1|1", rows("SELECT posterType, isHot FROM PosterSticker"));
        assertEquals("1|1", rows("SELECT splicingType, isHot FROM SplicingSticker"));
        // Width 4 and height 3 come from FIELDS.
        assertEquals("1|4|3", rows("SELECT cutoutBackgroundType, width, height FROM CutoutBackground"));
        // A stencil is looked up by its cover's path when it is downloaded.
        assertEquals("files/c7.png|files/c7.png|1", rows("SELECT downloadPath, cutoutCoverPath, downloadState FROM CutoutStencil"));
        assertEquals("1|1", rows("SELECT mosaicType, isHot FROM Mosaic"));
    }

    @Test
    public void stickerCatalogueInsertsNewUpdatesChangedKeepsUnchangedAndDeletes() throws Exception {
        // The first catalogue holds items 10, 11 and 12, all at version "1".
        files.put("/photolib/config/sticker.json", catalogue("stickerGroup", "sticker", "1",
                item(10, "1", ""), item(11, "1", ""), item(12, "1", "")));
        PrepareHelper.getInstance(context).prepare();
        AppTestSupport.awaitWork(context, StickerConfigFileParserWork.class);

        // In the second, 10 is flagged deleted, 11 moves to version "2" with position 5, 12 keeps
        // version "1" but asks for position 6, and 13 is new.
        files.put("/photolib/config/sticker.json", catalogue("stickerGroup", "sticker", "1",
                item(10, "1", ",\"isDeleted\":true"), item(11, "2", ",\"position\":5"),
                item(12, "1", ",\"position\":6"), item(13, "1", "")));
        PrepareHelper.getInstance(context).prepare();
        AppTestSupport.awaitWork(context, StickerConfigFileParserWork.class);

        // Two prepare() calls leave one run, since the later one replaces the finished run.
        assertEquals(List.of(WorkInfo.State.SUCCEEDED), states(StickerConfigFileParserWork.class));
        // Item 10 is gone, 11 takes version 2 and position 5, and 13 is added. Item 12 keeps
        // position 2, so an item whose version did not change is not rewritten.
        assertEquals("11|2|5 12|1|2 13|1|2", rows("SELECT id, versionCode, position FROM Sticker ORDER BY id"));
    }

    @Test
    public void badCataloguesLeaveTheDatabaseUnchanged() throws Exception {
        serveCatalogues("1");
        PrepareHelper.getInstance(context).prepare();
        AppTestSupport.awaitWork(context, PARSERS);
        // Snapshot taken after a successful parse of all seven catalogues.
        String before = allTables();

        // With the map cleared, the other five catalogues now get 404s, and the tables must still
        // match the snapshot.
        files.clear();
        // Truncated JSON that cannot be parsed.
        files.put("/photolib/config/sticker.json", "{\"stickerGroup\":[{\"id\":1,");
        // The changed version would be stored, but the item after it lacks an id and stops the parse.
        files.put("/photolib/config/mosaic.json", catalogue("mosaicGroup", "mosaic", "2",
                item(7, "2", ""), "{\"name\":\"noId\",\"versionCode\":\"1\"}"));
        PrepareHelper.getInstance(context).prepare();
        AppTestSupport.awaitWork(context, PARSERS);

        // A second prepare() replaces each catalogue's finished run.
        assertEquals(List.of(WorkInfo.State.FAILED, WorkInfo.State.FAILED), states(StickerConfigFileParserWork.class, MosaicConfigParserWorker.class));
        // Mosaic item 7 at version 2 is not stored either, so a parse that fails leaves its
        // catalogue's rows as they were.
        assertEquals(before, allTables());
    }

    /**
     * Inserts group 1 named "love" at version "1" with one sticker per path. Sticker ids count
     * from 1 with file names s1.png, s2.png and so on, and positions count from 0.
     */
    private void insertStickerGroup(String... downloadPaths) throws Exception {
        AppTestSupport.query(() -> {
            StickerGroup group = new StickerGroup(1, "sticker", "love");
            group.versionCode = "1";
            database().insertGroups(List.of(group));
            for (int i = 0; i < downloadPaths.length; i++) {
                StickerItem sticker = new StickerItem(i + 1, "sticker", "s" + (i + 1) + ".png");
                sticker.groupName = "love";
                sticker.downloadPath = downloadPaths[i];
                sticker.position = i;
                database().stickerInsertAdapter.insert(sticker);
            }
            return null;
        });
    }

    private void downloadGroup() throws Exception {
        // The group name and download type must match the rows insertStickerGroup wrote.
        WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(DownLoadGroupWork.class)
                .setInputData(new Data.Builder().putString("groupName", "love").putString("downloadType", "sticker").build())
                .build());
        AppTestSupport.awaitWork(context, DownLoadGroupWork.class);
    }

    @Test
    public void groupDownloadMarksEveryStickerAndTheGroup() throws Exception {
        insertStickerGroup("sticker/a.png", "sticker/b.png");
        // Each file is served at "/photolib/" plus the sticker's downloadPath.
        files.put("/photolib/sticker/a.png", "image a");
        files.put("/photolib/sticker/b.png", "image b");
        downloadGroup();

        assertEquals(List.of(WorkInfo.State.SUCCEEDED), states(DownLoadGroupWork.class));
        File folder = new File(context.getFilesDir(), "photolib/sticker");
        // Files are saved under files/photolib/sticker by each sticker's fileName, not by the
        // download path's name, so a.png becomes s1.png.
        assertEquals("1|" + folder + "/s1.png 1|" + folder + "/s2.png", rows("SELECT downloaded, localPath FROM Sticker ORDER BY id"));
        assertEquals("image b", new String(Files.readAllBytes(new File(folder, "s2.png").toPath())));
        // The group is marked downloaded and given a download time.
        assertEquals("1|1", rows("SELECT downloaded, downloadTime > 0 FROM StickerGroup"));
    }

    @Test
    public void groupDownloadWithAMissingFileMarksNothing() throws Exception {
        insertStickerGroup("sticker/a.png", "sticker/missing.png");
        files.put("/photolib/sticker/a.png", "image a");
        downloadGroup();

        assertEquals(List.of(WorkInfo.State.FAILED), states(DownLoadGroupWork.class));
        // The missing file was asked for twice: at the primary address and at the fallback.
        assertEquals(3, server.getRequestCount() - requestsBefore);
        // a.png was served, yet neither sticker nor the group is marked: a group download marks
        // rows only when every file arrives.
        assertEquals("0|null 0|null", rows("SELECT downloaded, localPath FROM Sticker ORDER BY id"));
        assertEquals("0", rows("SELECT downloaded FROM StickerGroup"));
    }

    /**
     * Inserts a mosaic with type 1 and download state 1; the returned object is what
     * enqueueDownload receives.
     */
    private MosaicSticker insertMosaic(long id, String downloadPath) throws Exception {
        MosaicSticker mosaic = new MosaicSticker(id, "mosaic", "mosaic" + id + ".png");
        mosaic.downloadPath = downloadPath;
        mosaic.mosaicType = 1;
        mosaic.downloadState = 1;
        return AppTestSupport.query(() -> {
            database().mosaicStickerInsertionAdapter.insert(mosaic);
            return mosaic;
        });
    }

    @Test
    public void singleDownloadMarksItsRowOrResetsItWhenTheFileFails() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        files.put("/photolib/mosaic/m1.png", "mosaic one");
        // Two downloads are enqueued: one whose file is served and one whose file answers 404.
        DownLoadSingleFileWork.enqueueDownload(activity, insertMosaic(1, "mosaic/m1.png"));
        DownLoadSingleFileWork.enqueueDownload(activity, insertMosaic(2, "mosaic/missing.png"));
        AppTestSupport.awaitWork(context, DownLoadSingleFileWork.class);

        File file = new File(context.getFilesDir(), "photolib/mosaic/mosaic1.png");
        // Row 1 is downloaded to mosaic1.png, named by its fileName, with type 2, progress 100 and
        // state 2. Row 2 keeps type 1 and is reset to progress 0 and state 0 with no local path.
        assertEquals("1|1|" + file + "|2|100|2 2|0|null|1|0|0",
                rows("SELECT id, downloaded, localPath, mosaicType, progress, downloadState FROM Mosaic ORDER BY id"));
        assertEquals("mosaic one", new String(Files.readAllBytes(file.toPath())));
        // Single-file runs are tagged with their download path.
        assertEquals(WorkInfo.State.FAILED, WorkManager.getInstance(context).getWorkInfosByTag("mosaic/missing.png").get().get(0).getState());
    }

    private StencilItem insertStencil(long id) throws Exception {
        StencilItem stencil = new StencilItem(id, "cutout_stencil", "stencil" + id);
        // The cover path doubles as the download path, the same way the parsed stencil rows above
        // store it.
        stencil.downloadPath = stencil.cutoutCoverPath = "stencil/" + id + "/cover.png";
        stencil.cutoutBackgroundPath = "stencil/" + id + "/background.png";
        stencil.showThumb = "stencil/" + id + "/thumb.png";
        // Local file names are prefixed by the id, so stencil 1's cover is saved as 1cover.png.
        stencil.cutoutCoverName = id + "cover.png";
        stencil.cutoutBackgroundName = id + "background.png";
        stencil.cutoutThumbName = id + "thumb.png";
        stencil.cutoutStencilType = 1;
        stencil.downloadState = 1;
        return AppTestSupport.query(() -> {
            database().cutoutStencilInsertAdapter.insert(stencil);
            return stencil;
        });
    }

    @Test
    public void stencilDownloadNeedsAllItsFiles() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Stencil 1 gets all three of its files; stencil 2 lacks its thumb.
        for (String name : new String[]{"1/cover", "1/background", "1/thumb", "2/cover", "2/background"}) {
            files.put("/photolib/stencil/" + name + ".png", name);
        }
        DownLoadMultipleFileWork.enqueueDownload(activity, insertStencil(1));
        DownLoadMultipleFileWork.enqueueDownload(activity, insertStencil(2));
        AppTestSupport.awaitWork(context, DownLoadMultipleFileWork.class);

        String folder = new File(context.getFilesDir(), "photolib/cutout_stencil").getPath();
        // Stencil 1 moves to type 2, progress 100 and state 2, with its three files under
        // files/photolib/cutout_stencil.
        assertEquals("2|100|2|" + folder + "/1cover.png|" + folder + "/1background.png|" + folder + "/1thumb.png",
                rows("SELECT cutoutStencilType, progress, downloadState, cutoutCoverLocalPath, cutoutBackgroundLocalPath,"
                        + " cutoutThumbLocalPath FROM CutoutStencil WHERE id = 1"));
        // Stencil 2 is reset to type 1, progress 0 and state 0 even though two of its three files
        // were served.
        assertEquals("1|0|0", rows("SELECT cutoutStencilType, progress, downloadState FROM CutoutStencil WHERE id = 2"));
        assertEquals("1/thumb", new String(Files.readAllBytes(new File(folder, "1thumb.png").toPath())));
        // One multi-file run succeeded and one failed.
        assertEquals(List.of(WorkInfo.State.SUCCEEDED, WorkInfo.State.FAILED), states(DownLoadMultipleFileWork.class));
    }
}
