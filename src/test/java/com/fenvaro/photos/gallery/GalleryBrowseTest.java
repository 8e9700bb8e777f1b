/*
 * Robolectric tests that drive the gallery's home, album and share screens over media inserted
 * with GalleryTestMedia, then check the adapters and views. Scans and downloads finish off the
 * test thread, so each test polls with waitFor before asserting. Fragment transactions and delayed
 * posts only run when the main looper is idled, so several steps idle it explicitly. tearDown
 * resets the app's singletons after every test, and homeWithPromotedApps serves the promoted-app
 * list from a local server only while the home starts.
 */
package com.fenvaro.photos.gallery;

import static com.fenvaro.photos.gallery.GalleryTestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.activity.ShareActivity;

import com.fenvaro.iab.repository.BillingRepository;

import com.fenvaro.photos.gallery.album.LibCameraAlbumActivity;
import com.fenvaro.photos.gallery.common.lib.ui.album.AlbumFragment;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity;
import com.fenvaro.photos.gallery.home.LibCameraHomeFragment;
import com.fenvaro.photos.gallery.home.LibFileManagerHomeActivity;
import com.fenvaro.photos.gallery.simple.R;
import com.fenvaro.photos.gallery.simple.ui.media.MediaFragment;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import purchase.PurchaseResult;

/** Job 1: browsing the scanned photos and videos by tab, timeline and album. */
@RunWith(RobolectricTestRunner.class)
public class GalleryBrowseTest {
    /**
     * Shared by the tests to insert media, grant storage and read string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Clears static instances so one test's state cannot reach the next.
        AppTestSupport.resetSingletons();
    }

    private static MediaFragment photos(LibCameraHomeActivity activity) {
        // The photos grid lives inside the LibCameraHomeFragment placed in R.id.container; the
        // cast fails if another fragment sits there.
        return ((LibCameraHomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container))
                .getPhotosFragment();
    }

    @Test
    public void homeShowsTheTimelineThenAlbumsAndStorageRoots() throws Exception {
        GalleryTestMedia.cameraRoll(app);
        LibCameraHomeActivity activity = Robolectric.buildActivity(LibCameraHomeActivity.class).setup().get();
        MediaFragment photos = photos(activity);
        // The media scan is asynchronous, so the adapter is empty until all three camera-roll
        // items arrive.
        waitFor(() -> photos.getAdapter().getItems().size() == 3);

        // Newest first, under a header per day.
        java.util.List<Object> rows = photos.getAdapter().getRows();
        // Five rows are two day headers (Strings) plus three items: clip and party share the
        // newest day, and beach is alone on the older one.
        assertEquals(5, rows.size());
        assertTrue(rows.get(0) instanceof String);
        assertEquals("clip.mp4", ((MediaItem) rows.get(1)).getDisplayName());
        assertEquals("party.jpg", ((MediaItem) rows.get(2)).getDisplayName());
        assertTrue(rows.get(3) instanceof String);
        assertEquals("beach.jpg", ((MediaItem) rows.get(4)).getDisplayName());
        // The fast scroll bar shows the first day.
        assertEquals(rows.get(0), photos.getFastScrollBar().mData.getText().toString());
        // Scrolling to the very end moves the bar's label to the second header, at row 3.
        photos.scrollToFraction(1f);
        assertEquals(rows.get(3), photos.getFastScrollBar().mData.getText().toString());
        // The thumb dragged to the middle of the bar, which sits below the toolbar and tabs, shows the first day.
        int[] bar = new int[2];
        photos.getFastScrollBar().getLocationOnScreen(bar);
        // getLocationOnScreen puts the bar's top y in bar[1], so this is the bar's vertical centre
        // in screen coordinates.
        float middle = bar[1] + photos.getFastScrollBar().getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // The arguments are downTime, eventTime, action, x, y and metaState; only y matters to the
        // thumb.
        photos.getFastScrollBar().mScrollBar.dispatchTouchEvent(
                android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 0, middle, 0));
        assertEquals(rows.get(0), photos.getFastScrollBar().mData.getText().toString());

        // Pinching in and out changes the column count.
        photos.getRecyclerView().getOnScaleListener().spanReduce();
        // One spanReduce raises the column count to 5.
        assertEquals(5, photos.getLayoutManager().getSpanCount());
        photos.getRecyclerView().getOnScaleListener().spanAdd();
        photos.getRecyclerView().getOnScaleListener().spanAdd();
        // Two spanAdd calls bring it from 5 back down to 3.
        assertEquals(3, photos.getLayoutManager().getSpanCount());

        // The albums tab: one album per folder, then (3 s after start) the storage roots.
        ((TabLayout) activity.findViewById(R.id.home_tab)).getTabAt(1).select();
        // The storage roots are posted with a delay, so the looper is run 3 s ahead for them to be
        // added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Selecting the albums tab hides the photos grid.
        assertEquals(View.GONE, activity.findViewById(R.id.photos_container).getVisibility());
        RecyclerView albums = activity.findViewById(R.id.album_list);
        // More than two rows means the two folder albums plus at least one storage root.
        waitFor(() -> albums.getAdapter().getItemCount() > 2);
        // A RecyclerView creates no child views until it is measured and laid out, so getChildAt
        // would return null without these two steps.
        albums.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        albums.layout(0, 0, 480, 800);
        // Newest first: the video's folder, then the camera's.
        assertEquals("1", ((TextView) albums.getChildAt(0).findViewById(R.id.album_count)).getText().toString());
        assertEquals("2", ((TextView) albums.getChildAt(1).findViewById(R.id.album_count)).getText().toString());
        // The storage-root row's name is the camera album string followed by the primary-storage
        // string.
        assertEquals(app.getString(R.string.album_camera) + app.getString(R.string.bucket_storage_primary),
                ((TextView) albums.getChildAt(2).findViewById(R.id.album_name)).getText().toString());

        // Tapping an album opens its photos over the tabs; back returns.
        albums.getChildAt(0).performClick();
        // Idling commits the fragment transaction started by the click.
        shadowOf(Looper.getMainLooper()).idle();
        // The newest fragment is last in getFragments, which is the album grid just opened.
        MediaFragment album = (MediaFragment) activity.getSupportFragmentManager().getFragments()
                .get(activity.getSupportFragmentManager().getFragments().size() - 1);
        waitFor(() -> album.getAdapter().getItems().size() == 1);
        assertEquals("clip.mp4", album.getAdapter().getItems().get(0).getDisplayName());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops the album's entry, leaving no back stack.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Without access the grid is empty and a banner asks for it; once granted, a new scan fills the grid. */
    @Test
    public void grantingAccessFromTheBannerScansAndFillsTheGrid() throws Exception {
        // One photo exists, but storage access has not been granted yet, so the first scan finds
        // nothing.
        GalleryTestMedia.insert(app, false, "beach.jpg", GalleryTestMedia.DAY, "DCIM/Camera/", 77);
        ActivityController<LibCameraHomeActivity> controller =
                Robolectric.buildActivity(LibCameraHomeActivity.class).setup();
        LibCameraHomeActivity activity = controller.get();
        MediaFragment photos = photos(activity);
        // The empty view only shows once the scan has come back empty.
        waitFor(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        View banner = activity.findViewById(R.id.tips_need_more_permission);
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.performClick();
        // The shadow records the permission request that the banner click made.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Access is granted before the result is delivered, so the state the app sees agrees with
        // the result.
        GalleryTestMedia.grantStorage(app);
        // The results array holds two grants, one for each of two requested permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> photos.getAdapter().getItems().size() == 1);
        // Pausing and resuming makes the activity re-check access, which hides the banner.
        controller.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * Two app entries, so the expected badge count is 2.
     */
    private static final String APPS = "<apps><app name=\"Collage Maker\" url=\"https://apps.example/collage\"/>"
            + "<app name=\"Video Editor\" url=\"https://apps.example/video\"/></apps>";

    /** Starts the home with the promoted apps served and waits until their list has come. */
    private LibCameraHomeActivity homeWithPromotedApps() throws Exception {
        // The server is stopped in finally, even if the wait fails, but only after the list has
        // been fetched.
        MockWebServer server = AppTestSupport.startFileServer(Map.of("/PhotoAppList.xml", APPS));
        try {
            LibCameraHomeActivity activity = Robolectric.buildActivity(LibCameraHomeActivity.class).setup().get();
            // Only once the list has been parsed does the badge count reach 2.
            waitFor(() -> promotion.RecommendState.getBadgeCount() == 2);
            return activity;
        } finally {
            AppTestSupport.stopFileServer(server);
        }
    }

    private static MenuItem gift(LibCameraHomeActivity activity) {
        // The gift is an item in the home toolbar's menu.
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.item_gift);
    }

    @Test
    public void giftShowsOnceThePromotedAppsComeAndATapListsThem() throws Exception {
        LibCameraHomeActivity activity = homeWithPromotedApps();
        MenuItem gift = gift(activity);
        assertTrue(gift.isVisible());
        // The item's action view is the TextView that shows the count.
        TextView badge = (TextView) gift.getActionView();
        assertEquals("2", badge.getText().toString());

        badge.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists the app names in the order they appear in the XML.
        assertEquals("Collage Maker", dialog.getListView().getAdapter().getItem(0));
        assertEquals("Video Editor", dialog.getListView().getAdapter().getItem(1));
        // Coming back from an app opened there hides the badge.
        shadowOf(dialog.getListView()).performItemClick(1);
        // Tapping the second entry starts an activity, and feeding RESULT_OK back for that intent
        // simulates returning from it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void purchaseHidesTheGiftAndTheShareScreensAd() throws Exception {
        // A saved purchase before the home starts keeps the gift hidden even when the promoted
        // apps are served.
        BillingRepository.getInstance(app).save(new PurchaseResult("monthly_purchase", 1, 1L));
        assertFalse(gift(homeWithPromotedApps()).isVisible());

        File photo = new File(app.getFilesDir(), "IMG_1.jpg");
        // createNewFile returns false if the file already exists, so the assert also guards
        // against a leftover file.
        assertTrue(photo.createNewFile());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).setData(Uri.fromFile(photo))).setup().get();
        // The advert view is in another module, so its id comes from that module's R class.
        assertEquals(View.GONE, share.findViewById(beauty.camera.sticker.photoeditor.R.id.sharedAdvert).getVisibility());
    }

    @Test
    public void fileManagerHomeShowsTheSameLists() throws Exception {
        GalleryTestMedia.cameraRoll(app);
        LibFileManagerHomeActivity activity = Robolectric.buildActivity(LibFileManagerHomeActivity.class).setup().get();
        // The file manager home puts the same LibCameraHomeFragment in R.id.container, so the same
        // grid can be reached.
        MediaFragment photos = ((LibCameraHomeFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getPhotosFragment();
        waitFor(() -> photos.getAdapter().getItems().size() == 3);
    }

    @Test
    public void albumScreenSelectsAnAlbumAndOpensIt() throws Exception {
        GalleryTestMedia.cameraRoll(app);
        LibCameraAlbumActivity activity = Robolectric.buildActivity(LibCameraAlbumActivity.class).setup().get();
        RecyclerView albums = activity.findViewById(R.id.album_list);
        // Exactly two rows: this screen lists only the folder albums, with no storage roots.
        waitFor(() -> albums.getAdapter().getItemCount() == 2);
        albums.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        albums.layout(0, 0, 480, 800);

        // A long press starts select mode: the select bar replaces the toolbar.
        albums.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity's fragment field is read directly to query its select mode.
        AlbumFragment fragment = activity.mAlbumFragment;
        assertTrue(fragment.isSelectMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_select_top).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tool_bar).getVisibility());
        // The selected-count title is formatted with the count passed as the string "1".
        assertEquals(app.getString(R.string.cool_photos_gallery_selected_simple, "1"),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // Confirm opens the selected album and leaves select mode.
        activity.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isSelectMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tool_bar).getVisibility());
        // Opening the album adds one back stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        MediaFragment album = (MediaFragment) activity.getSupportFragmentManager().getFragments()
                .get(activity.getSupportFragmentManager().getFragments().size() - 1);
        // The album opened from the first row holds only the video.
        waitFor(() -> album.getAdapter().getItems().size() == 1);
        assertEquals("clip.mp4", album.getAdapter().getItems().get(0).getDisplayName());
    }
}
