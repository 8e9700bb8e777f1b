/*
 * Robolectric tests that drive three screens: the shop's paged lists, an item's detail screen with
 * its download, and the full-screen image view. Each test puts rows into the database with insert,
 * or catalogue and file bodies into the shared files map, before it builds an activity. It then
 * polls with waitFor, because Room, Glide and the download workers report back from other threads.
 * The server and the files map are static and shared by every test in the class. tearDown empties
 * the map and resets singletons, so one test's served paths and rows do not reach the next.
 */
package com.fenvaro.cutoutbackgroud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import beauty.camera.sticker.AppTestSupport;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fenvaro.cutoutbackgroud.R;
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

import entity.CutoutStencilGroup;
import entity.StencilItem;

import fragment.ClassificationFragment;
import fragment.CutoutListFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import model.CutoutBackground;
import model.CutoutBackgroundGroup;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/**
 * The cutout material shop: browsing its pages and picking a background with a photo, an item's detail
 * screen downloading it through the real download workers (MockWebServer stands for the file server),
 * and the full-screen view of a saved image.
 */
@RunWith(RobolectricTestRunner.class)
public class CutoutShopTest {
    /**
     * The catalogue parser works that app start and PrepareHelper launch; setUp and the download
     * test wait on all of them before touching the database.
     */
    private static final Class<?>[] PARSERS = {StickerConfigFileParserWork.class, FreeCollageConfigParserWorker.class,
            PosterCollageConfigParserWorker.class, SplicingCollageConfigParserWorker.class,
            CutoutBackgroundConfigParserWorker.class, CutoutStencilConfigParserWorker.class, MosaicConfigParserWorker.class};
    /**
     * Started once for the whole class and answers from the files map, so each test decides what
     * is served by filling that map.
     */
    private static MockWebServer server;
    /** What the server answers for each path; any other path is a 404. */
    private static final Map<String, String> files = new ConcurrentHashMap<>();

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is handed the live map rather than a copy, so paths put in later by a test
        // are served without a restart.
        server = AppTestSupport.startFileServer(files);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppTestSupport.stopFileServer(server);
    }

    @Before
    public void setUp() throws Exception {
        // The app's start fetches the catalogues (and finds none); that ends before a test's rows go in.
        AppTestSupport.awaitWork(context, PARSERS);
    }

    /**
     * The map is emptied so a later test does not get this test's catalogue or stencil files. The
     * singletons are reset so no database or helper state carries over.
     */
    @After
    public void tearDown() throws Exception {
        files.clear();
        AppTestSupport.resetSingletons();
    }

    /**
     * Looked up on every call instead of kept in a field, so it follows whatever instance the
     * holder returns after tearDown's reset.
     */
    private StickerDatabase database() {
        return StickerDatabaseHolder.getInstance(context).getDatabase();
    }

    /** Runs the main looper until the condition holds (Room and Glide answer from their own threads). */
    private static void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            // Running queued main-thread tasks first lets results posted from worker threads reach
            // the views before the condition reads them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Every name and path comes from the id: id 2 gives name "bg2", download path "cutout/bg2.png"
     * and thumb "cutout/bg2_thumb.png". Position 3 and the group name come back in the shop's
     * result. The tests use type 2 for a background the grid shows as downloaded and type 1 for
     * one still to download.
     */
    private CutoutBackground background(long id, String group, int type) {
        CutoutBackground background = new CutoutBackground(id, "cutout_background", "bg" + id);
        background.groupName = group;
        background.downloadPath = "cutout/bg" + id + ".png";
        background.thumbPath = "cutout/bg" + id + "_thumb.png";
        background.thumbUrlHight = "cutout/bg" + id + "_high.png";
        background.cutoutBackgroundType = type;
        background.position = 3;
        background.versionCode = "1";
        return background;
    }

    /**
     * With id 5, the cover path "stencil/5/cover.png" doubles as the download path, and the
     * background and thumb paths match the files the download test serves. Type 1 is the state the
     * grid marks as not yet downloaded.
     */
    private StencilItem stencil(long id, String group) {
        StencilItem stencil = new StencilItem(id, "cutout_stencil", "st" + id);
        stencil.groupName = group;
        stencil.downloadPath = stencil.cutoutCoverPath = "stencil/" + id + "/cover.png";
        stencil.cutoutBackgroundPath = "stencil/" + id + "/background.png";
        stencil.showThumb = "stencil/" + id + "/thumb.png";
        stencil.hdThumb = "stencil/" + id + "/high.png";
        stencil.cutoutCoverName = id + "cover.png";
        stencil.cutoutBackgroundName = id + "background.png";
        stencil.cutoutThumbName = id + "thumb.png";
        stencil.cutoutStencilType = 1;
        stencil.versionCode = "1";
        return stencil;
    }

    /**
     * Either argument may be null to skip that half. Each half first inserts a group with id 1
     * named after the item's groupName, then the item, so the shop finds the item under that
     * group. The work runs through AppTestSupport.query, and the lambda returns null because
     * nothing is read back.
     */
    private void insert(CutoutBackground background, StencilItem stencil) throws Exception {
        AppTestSupport.query(() -> {
            if (background != null) {
                CutoutBackgroundGroup group = new CutoutBackgroundGroup(1, "cutout_background", background.groupName);
                group.versionCode = "1";
                database().cutoutGroupInsertAdapter.insert(group);
                database().cutoutBackgroundInsertAdapter.insert(background);
            }
            if (stencil != null) {
                CutoutStencilGroup group = new CutoutStencilGroup(1, "cutout_stencil", stencil.groupName);
                group.versionCode = "1";
                database().cutoutStencilGroupInsertAdapter.insert(group);
                database().cutoutStencilInsertAdapter.insert(stencil);
            }
            return null;
        });
    }

    /** The picker's answer: the picked photo's uri and path. */
    private static Intent pickedPhoto(String path) {
        // List.of gives an immutable list, so it is copied into the ArrayList that the
        // parcelable-list extra takes; the uri and the path name the same file.
        ArrayList<Uri> uris = new ArrayList<>(List.of(Uri.fromFile(new File(path))));
        return new Intent().putParcelableArrayListExtra("key-select-uris", uris)
                .putStringArrayListExtra("key-select-paths", new ArrayList<>(List.of(path)));
    }

    @Test
    public void pickingADownloadedBackgroundAndAPhotoReturnsBoth() throws Exception {
        insert(background(1, "nature", 2), stencil(5, "people"));
        Intent intent = new Intent(context, ShopActivity.class).putExtra("key_shop_request_code", 7)
                .putExtra("key_shop_style_type", "default");
        // setup() takes the activity through create, start and resume, so its pages start loading
        // straight away.
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The user's space, one page per album, one per stencil group.
        waitFor("the pages", () -> pager.getAdapter().getCount() == 3);

        RecyclerView header = activity.findViewById(R.id.rvCutout);
        // The header's item count is fixed by the screen itself, not by the rows inserted here.
        assertEquals(13, header.getAdapter().getItemCount());
        // Tapping header entry 1 must select pager page 1, the album page holding the inserted
        // background.
        header.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());

        // Takes the first ClassificationFragment attached to the activity as the album page; its
        // root view is the grid.
        Fragment page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ClassificationFragment).findFirst().get();
        RecyclerView grid = (RecyclerView) page.getView();
        // One child means the single background inserted for the "nature" group has been bound.
        waitFor("the album's backgrounds", () -> grid.getChildCount() == 1);
        // A downloaded background shows no download mark.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_material_download).getVisibility());
        // A downloaded background goes straight to the photo picker, started with request code 7
        // from the key_shop_request_code extra.
        grid.getChildAt(0).performClick();

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, picker.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Delivers the picker's answer as the activity's result callback, which then builds the
        // shop's own result and finishes.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, pickedPhoto("/sdcard/DCIM/me.jpg"));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The picked file's path, not its uri, comes back under key_shop_image_uri.
        assertEquals("/sdcard/DCIM/me.jpg", result.getStringExtra("key_shop_image_uri"));
        assertEquals("bg1", result.getStringExtra("key_shop_fileName"));
        // The title is the group name set by background(), and the position is the 3 set there.
        assertEquals("nature", result.getStringExtra("key_background_title"));
        assertEquals(3, result.getIntExtra("key_stencil_background_position", -1));
        assertEquals(0.5625f, result.getFloatExtra("key_radio_size", 0), 0);
    }

    @Test
    public void aStencilNotYetDownloadedOpensItsDetailScreen() throws Exception {
        insert(background(1, "nature", 2), stencil(5, "people"));
        // Unlike the first test, no style type is passed, so the screen takes its default style.
        Intent intent = new Intent(context, ShopActivity.class).putExtra("key_shop_request_code", 7);
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        waitFor("the pages", () -> pager.getAdapter().getCount() == 3);
        RecyclerView header = activity.findViewById(R.id.rvCutout);
        // Header entry 2 selects the stencil group's page.
        header.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CutoutListFragment).findFirst().get();
        RecyclerView grid = (RecyclerView) page.getView();
        waitFor("the group's stencils", () -> grid.getChildCount() == 1);
        // The stencil was stored with type 1, so its download mark shows.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.iv_material_download).getVisibility());
        grid.getChildAt(0).performClick();

        // A stencil not yet downloaded opens the detail screen for a result instead of the picker.
        // It is passed the item's name, background type 0 for a stencil and the same request code
        // 7.
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, detail.requestCode);
        assertEquals(ShopDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("st5", detail.intent.getStringExtra("shopDetailFileName"));
        assertEquals(0, detail.intent.getIntExtra("key_background_type", -1));
        assertEquals(7, detail.intent.getIntExtra("shopDetailRequestCode", -1));
    }

    @Test
    public void anEmptyShopSwitchesNoPageWhenAHeaderIsTapped() throws Exception {
        // No rows are inserted, so both lists load empty.
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class, new Intent(context, ShopActivity.class)).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Both lists came (empty): only the user's space.
        waitFor("the pages", () -> pager.getAdapter().getCount() == 1);
        RecyclerView header = activity.findViewById(R.id.rvCutout);
        // Entry 2 is the header tap that opens the stencil page in the other tests. With a single
        // page there is nothing to switch to, so the pager stays on 0.
        header.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Opens the detail screen for one item through setup(). The callers pass type 0 for a stencil
     * and 1 for a background, and request code 9 comes back on the picker started after a finished
     * download.
     */
    private ActivityController<ShopDetailActivity> detail(String fileName, int backgroundType) {
        Intent intent = new Intent(context, ShopDetailActivity.class).putExtra("shopDetailFileName", fileName)
                .putExtra("key_background_type", backgroundType).putExtra("shopDetailRequestCode", 9)
                .putExtra("key_shop_style_type", "white");
        return Robolectric.buildActivity(ShopDetailActivity.class, intent).setup();
    }

    @Test
    public void downloadingAStencilShowsProgressThenUsesIt() throws Exception {
        // The stencil comes new from the catalogue.
        files.put("/photolib/config/cutout_stencil.json", "{\"cutoutStencilGroup\":[{\"id\":1,\"cutoutStencilGroup\":\"people\","
                + "\"versionCode\":\"1\",\"needPay\":0,\"position\":1,\"cutoutStencil\":[{\"id\":5,\"name\":\"st5\",\"versionCode\":\"1\","
                + "\"needPay\":0,\"position\":1,\"isHot\":0,\"cutoutThumbPath\":\"stencil/5/thumb.png\",\"cutoutThumbHigh\":\"stencil/5/high.png\","
                + "\"cutoutCoverPath\":\"stencil/5/cover.png\",\"cutoutBackgroundPath\":\"stencil/5/background.png\",\"cutoutCoverName\":\"5cover.png\","
                + "\"cutoutBackgroundName\":\"5background.png\",\"cutoutThumbName\":\"5thumb.png\",\"cutoutX\":0,\"cutoutY\":0,"
                + "\"isCutoutTransparent\":0,\"isBackgroundColor\":0,\"cutoutWidth\":1,\"cutoutHeight\":1,\"cutoutScale\":1,"
                + "\"cutoutStrokePosition\":0,\"isCutoutCenter\":1,\"cutoutStrokeColorPosition\":0,\"cutoutRotate\":0,\"isCutoutShow\":1}]}]}");
        // Fetching and parsing happen in the parser works, so waiting on them guarantees the
        // stencil row exists before the detail screen reads it.
        PrepareHelper.getInstance(context).prepare();
        AppTestSupport.awaitWork(context, PARSERS);
        for (String name : new String[]{"cover", "background", "thumb"}) {
            // Each of the three files is served with its own name as the body; any body will do
            // because the test only checks that a local file appears.
            files.put("/photolib/stencil/5/" + name + ".png", name);
        }
        ShopDetailActivity activity = detail("st5", 0).get();
        View download = activity.findViewById(R.id.bg_detail_download);
        View use = activity.findViewById(R.id.bg_detail_use);
        // The download button shows once the item has been read from the database, while the use
        // button stays hidden until the files are local.
        waitFor("the item", () -> download.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, use.getVisibility());

        download.performClick();
        TextView progress = activity.findViewById(R.id.iv_shop_detail_apply);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The progress text is set to "0%" at once on the click, before any work has run.
        assertEquals("0%", progress.getText().toString());
        // A stencil fetches three files, so the multi-file work is the one to await.
        AppTestSupport.awaitWork(context, DownLoadMultipleFileWork.class);
        waitFor("the use button", () -> use.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, download.getVisibility());
        StencilItem stored = AppTestSupport.query(() -> database().getCutoutStencil(5));
        // The parsed catalogue row is updated to type 2 once the files are in, and the cover's
        // local path points at a real file.
        assertEquals(2, stored.cutoutStencilType);
        assertTrue(new File(stored.cutoutCoverLocalPath).isFile());
        // A finished download goes on to the photo picker, whose pick returns with the item.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 9 comes from detail(), which is carried over to the picker.
        assertEquals(9, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, pickedPhoto("/sdcard/DCIM/me.jpg"));
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("st5", result.getStringExtra("key_shop_fileName"));
        assertEquals(List.of("/sdcard/DCIM/me.jpg"), result.getStringArrayListExtra("key-select-paths"));
    }

    @Test
    public void aDownloadThatEndsAfterTheScreenClosedReachesItNoMore() throws Exception {
        // Only a background row exists, and the files map serves nothing, so its download gets a
        // 404 and fails.
        insert(background(2, "nature", 1), null);
        ActivityController<ShopDetailActivity> controller = detail("bg2", 1);
        View download = controller.get().findViewById(R.id.bg_detail_download);
        waitFor("the item", () -> download.getVisibility() == View.VISIBLE);

        download.performClick();
        // The screen is destroyed before the download work is allowed to finish.
        controller.pause().stop().destroy();
        AppTestSupport.awaitWork(context, DownLoadSingleFileWork.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The failure that shows as a toast on a live screen in the next test must not appear
        // here, because the result arrives after the screen is gone.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedDownloadOffersNoUseAndKeepsNoFile() throws Exception {
        insert(background(2, "nature", 1), null);
        ShopDetailActivity activity = detail("bg2", 1).get();
        View download = activity.findViewById(R.id.bg_detail_download);
        View use = activity.findViewById(R.id.bg_detail_use);
        waitFor("the item", () -> download.getVisibility() == View.VISIBLE);

        download.performClick();
        AppTestSupport.awaitWork(context, DownLoadSingleFileWork.class);
        // The expected toast text ends with a space and is compared exactly.
        waitFor("the failure", () -> "Download failed ".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(View.GONE, use.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_shop_detail_apply).getVisibility());
        // After the failure the row keeps type 1 and stays marked as not downloaded.
        CutoutBackground stored = AppTestSupport.query(() -> database().getCutoutBackgroundById(2));
        assertEquals(1, stored.cutoutBackgroundType);
        assertFalse(stored.downloaded);
        File folder = new File(context.getFilesDir(), "photolib/cutout_background");
        // Passes when the folder was never created or has been left empty, so no partial file
        // stays behind.
        assertTrue(!folder.exists() || folder.list().length == 0);
        // No picker is started when the download did not finish.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aSavedImageShowsFullScreenUntilTapped() throws Exception {
        File image = new File(context.getCacheDir(), "saved.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 4 by 3 PNG is written so both the placeholder and the zoom view can decode
            // it.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, ZoomImageActivity.class).putExtra("savePath", image.getPath());
        ZoomImageActivity activity = Robolectric.buildActivity(ZoomImageActivity.class, intent).setup().get();
        ImageView placeholder = activity.findViewById(R.id.ivPlaceholder);
        SubsamplingScaleImageView zoom = activity.findViewById(R.id.iv_image);
        // Both views load on their own, so the test waits until the placeholder has a drawable and
        // the zoom view has an image.
        waitFor("the image", () -> placeholder.getDrawable() != null && zoom.hasImage());
        assertNotNull(placeholder.getDrawable());

        // One tap on the zoom view finishes the activity, with the placeholder visible again as it
        // closes.
        zoom.performClick();
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertTrue(activity.isFinishing());
    }
}
