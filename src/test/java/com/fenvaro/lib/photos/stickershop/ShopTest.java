/*
 * Exercises the sticker, poster, splicing, free-background and collage-detail shops under
 * Robolectric. Each test seeds the sticker database, puts the files a download should find into
 * the shared files map served by MockWebServer, and starts a shop from a hand-made intent. It then
 * clicks list rows and checks the result the shop finishes with, the download work queued and the
 * rows updated. settle pumps the main looper until a condition holds, and item lays out the first
 * visible RecyclerView so its rows exist. The server lives for the whole class, while the network
 * is marked connected before each test and the map and singletons are reset after it.
 */
package com.fenvaro.lib.photos.stickershop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import beauty.camera.sticker.AppTestSupport;

import com.fenvaro.lib.photos.download.remote.DownLoadGroupWork;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.stickershop.activity.AllPosterActivity;
import com.fenvaro.lib.photos.stickershop.activity.FreeBackgroundActivity;
import com.fenvaro.lib.photos.stickershop.activity.PosterShopActivity;
import com.fenvaro.lib.photos.stickershop.activity.ShopActivity;
import com.fenvaro.lib.photos.stickershop.activity.ShopDetailActivity;
import com.fenvaro.lib.photos.stickershop.activity.SplicingShopActivity;
import com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity;
import com.fenvaro.lib.photos.stickershop.view.CircleProgressView;

import database.StickerDatabase;
import database.StickerDatabaseHolder;
import editor.EditorHelper;
import entity.BackgroundItem;
import entity.PosterCollageGroup;
import entity.PosterCollageSticker;
import entity.SplicingCollageSticker;
import manager.EditorManager;
import model.StickerGroup;
import model.StickerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowToast;


/**
 * The sticker shop and the template shops, started from their intents as the home screen and the photo
 * editor start them, over the sticker database, with a MockWebServer for the file server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One server for the whole class, started in startServer and stopped in stopServer.
     */
    private static MockWebServer server;
    /** What the server answers for each path; any other path is a 404. */
    private static final Map<String, String> files = new ConcurrentHashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // The server answers from the shared map, so a test adds a path before starting a
        // download, and every path is a 404 until then.
        server = AppTestSupport.startFileServer(files);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppTestSupport.stopFileServer(server);
    }

    @Before
    public void setUp() {
        // Marks the network connected for this context before every test.
        AppTestSupport.connectNetwork(context);
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the map after each test makes every path a 404 again. The failed-download test
        // relies on this by adding none.
        files.clear();
        AppTestSupport.resetSingletons();
    }

    private StickerDatabase database() {
        return StickerDatabaseHolder.getInstance(context).getDatabase();
    }

    private static void write(Runnable insert) throws Exception {
        // Writes go through AppTestSupport.query as a Callable returning null, so inserts run the
        // same way as the tests' reads.
        AppTestSupport.query(() -> {
            insert.run();
            return null;
        });
    }

    /** Runs posted work until the condition holds. */
    private static void settle(BooleanSupplier condition) throws Exception {
        // Up to 500 rounds, each an idle then a 10 ms sleep, about 5 s in all, before failing. The
        // condition is checked after each idle, so a condition already true costs one idle and no
        // sleep.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("the screen did not settle");
    }

    private static RecyclerView list(Activity activity, int index) {
        // The view tree is walked afresh on each call, so the index counts only RecyclerViews
        // visible at that moment, in tree order. An index past that count throws
        // IndexOutOfBoundsException.
        List<RecyclerView> lists = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lists);
        return lists.get(index);
    }

    private static void collect(View view, List<RecyclerView> lists) {
        // Only lists that are themselves VISIBLE are kept, but the walk still descends into every
        // group, so a visible list inside a hidden parent is counted.
        if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE) {
            lists.add((RecyclerView) view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /** The item view at position of the activity's first shown list, once the list has it. */
    private static View item(Activity activity, int position) throws Exception {
        // Each round finds the first list again and lays it out at exactly 1080x1920, so rows the
        // adapter binds after the database load appear. The holder is looked up once more after
        // settling.
        settle(() -> {
            RecyclerView list = list(activity, 0);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list(activity, 0).findViewHolderForAdapterPosition(position).itemView;
    }

    private static <T extends AppCompatActivity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent intent(Class<?> type) {
        return new Intent(context, type);
    }

    private static PosterCollageSticker poster(long id, String group, boolean needPay, String localPath) {
        // The cover folder and file name name the local file; the download and thumb paths name
        // the server file.
        PosterCollageSticker poster = new PosterCollageSticker(id, "poster_cover", "poster" + id + ".png");
        poster.groupName = group;
        poster.downloadPath = "poster/" + id + ".png";
        poster.thumbPath = "poster/" + id + ".png";
        poster.needPay = needPay;
        poster.posterType = 1;
        // localPath decides downloaded, so a null path gives a row the shop must fetch from
        // poster/<id>.png.
        poster.downloaded = localPath != null;
        poster.localPath = localPath;
        return poster;
    }

    private void insertPosters(PosterCollageSticker... posters) throws Exception {
        write(() -> {
            for (PosterCollageSticker poster : posters) {
                database().insertPosterCollageSticker(poster);
            }
        });
    }

    private static <T> T query(Callable<T> query) throws Exception {
        return AppTestSupport.query(query);
    }

    @Test
    public void stickerShopOpensAGroupDownloadsItAndUsesASticker() throws Exception {
        // Group love holds one sticker not yet downloaded; its file is served at
        // /photolib/sticker/heart.png for downloadPath sticker/heart.png.
        StickerGroup group = new StickerGroup(1, "sticker", "love");
        group.enName = "Love";
        StickerItem sticker = new StickerItem(11, "sticker", "heart.png");
        sticker.groupName = "love";
        sticker.downloadPath = "sticker/heart.png";
        write(() -> {
            database().insertGroups(List.of(group));
            database().stickerInsertAdapter.insert(sticker);
        });
        files.put("/photolib/sticker/heart.png", "heart");

        ShopActivity shop = start(ShopActivity.class, intent(ShopActivity.class).putExtra("key_shop_style_type", "default"));
        // The first shop row opens StickerShowActivity for the group, with background type 1.
        item(shop, 0).performClick();
        Intent opened = shadowOf(shop).getNextStartedActivity();
        assertEquals(StickerShowActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("love", opened.getStringExtra("key-group-name"));
        assertEquals(1, opened.getIntExtra("key-background-type", -1));

        StickerShowActivity show = start(StickerShowActivity.class, opened);
        View download = show.findViewById(R.id.sticker_show_download);
        // The download button shows once the group loads. Clicking it queues DownLoadGroupWork,
        // which awaitWork runs, and then the button hides.
        settle(() -> download.getVisibility() == View.VISIBLE);
        download.performClick();
        AppTestSupport.awaitWork(context, DownLoadGroupWork.class);
        settle(() -> download.getVisibility() == View.GONE);

        item(show, 0).performClick();
        // The downloaded file lands under the files folder at the same photolib path. Picking the
        // sticker finishes the screen with that path.
        File file = new File(context.getFilesDir(), "photolib/sticker/heart.png");
        assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
        assertEquals(file.getPath(), shadowOf(show).getResultIntent().getStringExtra("key_local_path"));
        assertTrue(show.isFinishing());
    }

    @Test
    public void aPaidStickerGroupStaysLocked() throws Exception {
        StickerGroup group = new StickerGroup(2, "sticker", "gold");
        // needPay locks the group even though its one sticker is already downloaded with a local
        // path.
        group.needPay = true;
        StickerItem sticker = new StickerItem(12, "sticker", "crown.png");
        sticker.groupName = "gold";
        sticker.downloadPath = "sticker/crown.png";
        sticker.downloaded = true;
        sticker.localPath = "/local/crown.png";
        write(() -> {
            database().insertGroups(List.of(group));
            database().stickerInsertAdapter.insert(sticker);
        });

        StickerShowActivity show = start(StickerShowActivity.class,
                intent(StickerShowActivity.class).putExtra("key-group-name", "gold"));
        View download = show.findViewById(R.id.sticker_show_download);
        settle(() -> download.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, show.findViewById(R.id.sticker_show_lock).getVisibility());
        // Neither the download button nor the sticker row does more than show the locked toast.
        // The screen stays open and no group work is queued.
        download.performClick();
        item(show, 0).performClick();

        assertEquals(context.getString(R.string.shop_item_locked), ShadowToast.getTextOfLatestToast());
        assertFalse(show.isFinishing());
        assertTrue(WorkManager.getInstance(context).getWorkInfosByTag(DownLoadGroupWork.class.getName()).get().isEmpty());
    }

    @Test
    public void posterShopDownloadsATemplateWithProgressThenReturnsIt() throws Exception {
        insertPosters(poster(301, "classic", false, null));
        // Poster 301 is not downloaded, and its file is served so the download succeeds.
        files.put("/photolib/poster/301.png", "poster");

        PosterShopActivity shop = start(PosterShopActivity.class, intent(PosterShopActivity.class)
                .putExtra("groupName", "classic").putExtra("key_shop_style_type", "white").putExtra("selectPath", "old.png"));
        item(shop, 0).performClick();
        // The item shows its download's progress (from its next frame) until the download ends.
        RecyclerView list = list(shop, 0);
        // Laid out directly, without item's settle loop, so the progress is read before any
        // further looper idle: visible and at 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        CircleProgressView progress = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.shop_item_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(0, progress.progress);
        AppTestSupport.awaitWork(context, DownLoadSingleFileWork.class);
        // Waits both for the database row to be marked downloaded and for the row's progress to
        // hide.
        settle(() -> isDownloaded(301) && progressOf(shop, 0) == View.GONE);

        // The local file is named from the cover folder and file name, poster_cover/poster301.png,
        // not from the download path.
        File file = new File(context.getFilesDir(), "photolib/poster_cover/poster301.png");
        item(shop, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals(file.getPath(), shadowOf(shop).getResultIntent().getStringExtra("key_local_path"));
        assertTrue(shop.isFinishing());
    }

    private static int progressOf(Activity activity, int position) {
        // Wraps item's checked exception so it can run inside settle's BooleanSupplier.
        try {
            return item(activity, position).findViewById(R.id.shop_item_progress).getVisibility();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean isDownloaded(long id) {
        // Wraps the database read's checked exception for use inside settle.
        try {
            return query(() -> database().getPosterCollageSticker(id).downloaded);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void theListKeepsItsPlaceWhenADownloadEnds() throws Exception {
        // Sixty posters make the grid long enough to scroll, and only the last, 559, has a file to
        // download.
        List<PosterCollageSticker> posters = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            posters.add(poster(500 + i, "classic", false, null));
        }
        insertPosters(posters.toArray(new PosterCollageSticker[0]));
        files.put("/photolib/poster/559.png", "poster");

        PosterShopActivity shop = start(PosterShopActivity.class, intent(PosterShopActivity.class).putExtra("groupName", "classic"));
        item(shop, 0);
        RecyclerView list = list(shop, 0);
        list.scrollToPosition(59);
        item(shop, 59).performClick();
        // The first visible position after scrolling to the end; the download's completion must
        // leave it unchanged.
        int first = ((GridLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue(first > 0);
        AppTestSupport.awaitWork(context, DownLoadSingleFileWork.class);
        settle(() -> isDownloaded(559) && progressOf(shop, 59) == View.GONE);

        assertEquals(first, ((GridLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void aFailedDownloadMarksNothingDownloaded() throws Exception {
        // No file is put in the map, so the server answers 404 and the download fails.
        insertPosters(poster(302, "classic", false, null));

        PosterShopActivity shop = start(PosterShopActivity.class, intent(PosterShopActivity.class).putExtra("groupName", "classic"));
        item(shop, 0).performClick();
        AppTestSupport.awaitWork(context, DownLoadSingleFileWork.class);
        settle(() -> progressOf(shop, 0) == View.GONE);

        // The row stays not downloaded with no localPath, and the shop stays open.
        PosterCollageSticker row = query(() -> database().getPosterCollageSticker(302));
        assertFalse(row.downloaded);
        assertNull(row.localPath);
        assertFalse(shop.isFinishing());
    }

    @Test
    public void aLockedTemplateCanNeitherBeDownloadedNorApplied() throws Exception {
        // Both posters are paid. 303 already has a local file and 304 has none, so one click tries
        // to apply and the other to download, and both are refused.
        insertPosters(poster(303, "classic", true, "/local/303.png"), poster(304, "classic", true, null));

        PosterShopActivity shop = start(PosterShopActivity.class, intent(PosterShopActivity.class).putExtra("groupName", "classic"));
        assertEquals(View.VISIBLE, item(shop, 0).findViewById(R.id.shop_item_lock).getVisibility());
        item(shop, 0).performClick();
        item(shop, 1).performClick();

        assertFalse(shop.isFinishing());
        assertEquals(context.getString(R.string.shop_item_locked), ShadowToast.getTextOfLatestToast());
        assertTrue(WorkManager.getInstance(context).getWorkInfosByTag(DownLoadSingleFileWork.class.getName()).get().isEmpty());
    }

    @Test
    public void allPostersOpenAGroupInThePosterShopAndBackKeepsThePreviousTemplate() throws Exception {
        PosterCollageGroup group = new PosterCollageGroup(1, "poster_cover", "classic");
        insertPosters(poster(305, "classic", false, "/local/305.png"));
        write(() -> database().insertPosterCollageGroups(List.of(group)));

        AllPosterActivity shop = start(AllPosterActivity.class, intent(AllPosterActivity.class)
                .putExtra("shop_style_type", "default").putExtra("selectPath", "old.png"));
        // Only the group list shows until a group is opened.
        item(shop, 0).performClick();
        // Opening a group adds a second visible list, index 1, holding that group's posters.
        settle(() -> {
            List<RecyclerView> lists = new ArrayList<>();
            collect(shop.getWindow().getDecorView(), lists);
            return lists.size() == 2;
        });
        RecyclerView posters = list(shop, 1);
        settle(() -> {
            posters.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            posters.layout(0, 0, 1080, 1920);
            return posters.findViewHolderForAdapterPosition(0) != null;
        });
        // The group has exactly one poster row.
        assertEquals(1, posters.getAdapter().getItemCount());

        // Back without a new choice gives the template chosen before, as a cancel.
        shop.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shop).getResultCode());
        assertEquals("old.png", shadowOf(shop).getResultIntent().getStringExtra("key_local_path"));
        assertTrue(shop.isFinishing());
    }

    @Test
    public void splicingShopReturnsTheChosenTemplate() throws Exception {
        SplicingCollageSticker splicing = new SplicingCollageSticker(401, "splicing_cover", "splicing401.png");
        splicing.groupName = "grid";
        splicing.downloaded = true;
        splicing.localPath = "/local/401.png";
        write(() -> database().insertSplicingCollageSticker(splicing));

        SplicingShopActivity shop = start(SplicingShopActivity.class, intent(SplicingShopActivity.class)
                .putExtra("groupName", "grid").putExtra("key_shop_style_type", "default"));
        // A downloaded splicing template applies at once: one click finishes with its localPath.
        item(shop, 0).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals("/local/401.png", shadowOf(shop).getResultIntent().getStringExtra("key_local_path"));
        assertTrue(shop.isFinishing());
    }

    private static BackgroundItem background(long id, boolean downloaded) {
        BackgroundItem background = new BackgroundItem(id, "free_background", "free" + id + ".png");
        // position is copied from the id, and localPath is set only for a downloaded background.
        background.position = (int) id;
        background.downloadPath = "free/" + id + ".png";
        background.downloaded = downloaded;
        background.localPath = downloaded ? "/local/" + id + ".png" : null;
        return background;
    }

    @Test
    public void freeBackgroundReturnsTheChosenPosition() throws Exception {
        write(() -> {
            database().insertBackgroundItem(background(1, false));
            database().insertBackgroundItem(background(2, true));
        });

        FreeBackgroundActivity shop = start(FreeBackgroundActivity.class, intent(FreeBackgroundActivity.class)
                .putExtra("key_shop_style_type", "white"));
        // Clicking row 1 finishes the screen at once with freePosition 1.
        item(shop, 1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals(1, shadowOf(shop).getResultIntent().getIntExtra("freePosition", -1));
        assertTrue(shop.isFinishing());
    }

    @Test
    public void freeBackgroundDownloadedThenLeftByBackReturnsItsPosition() throws Exception {
        write(() -> database().insertBackgroundItem(background(1, false)));
        files.put("/photolib/free/1.png", "free");

        FreeBackgroundActivity shop = start(FreeBackgroundActivity.class, intent(FreeBackgroundActivity.class));
        // Row 0 is not downloaded, so the click queues a single-file download instead of
        // returning. Back afterwards still finishes with RESULT_OK and position 0.
        item(shop, 0).performClick();
        AppTestSupport.awaitWork(context, DownLoadSingleFileWork.class);
        settle(() -> progressOf(shop, 0) == View.GONE);
        shop.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals(0, shadowOf(shop).getResultIntent().getIntExtra("freePosition", -1));
    }

    private Intent detail(boolean fromEditor) {
        // Only key_is_from_editor differs between the two detail tests; the image size, request
        // code and style are the same.
        return intent(ShopDetailActivity.class).putExtra("shop_editor_type", "poster").putExtra("shop_image_size", 2)
                .putExtra("shop_request_code", 5).putExtra("shop_style_type", "white").putExtra("key_is_from_editor", fromEditor);
    }

    /** Opens the editor's collage shop, chooses its template and answers the photo picker with one photo. */
    private ShopDetailActivity chooseInDetail(boolean fromEditor) throws Exception {
        // Poster 306 is already local in group posterCollage2, so choosing it needs no download.
        insertPosters(poster(306, "posterCollage2", false, "/local/306.png"));
        // An empty anonymous EditorHelper is set on EditorManager before the detail screen starts.
        EditorManager.instance().editorHelper = new EditorHelper() {
        };
        ShopDetailActivity shop = start(ShopDetailActivity.class, detail(fromEditor));
        item(shop, 0).performClick();

        // Choosing the template first starts an ACTION_PICK screen for a result, answered here
        // with one content Uri under key-select-uris.
        Intent picker = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        ArrayList<Uri> uris = new ArrayList<>(List.of(Uri.parse("content://media/1")));
        shadowOf(shop).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("key-select-uris", uris));
        return shop;
    }

    @Test
    public void collageShopOfTheEditorReturnsTheTemplatesPath() throws Exception {
        // From the editor, the picked photo ends the flow, with the template's path as the result.
        ShopDetailActivity shop = chooseInDetail(true);

        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals("/local/306.png", shadowOf(shop).getResultIntent().getStringExtra("key_local_path"));
        assertTrue(shop.isFinishing());
    }

    @Test
    public void collageShopOutsideTheEditorOpensThePhotoPickerWithTheTemplate() throws Exception {
        ShopDetailActivity shop = chooseInDetail(false);

        // Outside the editor, the detail screen starts a second picker carrying request type 17,
        // the template path, the default style and the one chosen Uri, then finishes.
        Intent picker = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals(17, picker.getIntExtra("key-request-type", -1));
        assertEquals("/local/306.png", picker.getStringExtra("key-select-path"));
        assertEquals("default", picker.getStringExtra("key-style-type"));
        assertEquals(1, picker.getParcelableArrayListExtra("key-select-uris").size());
        assertTrue(shop.isFinishing());
    }
}
