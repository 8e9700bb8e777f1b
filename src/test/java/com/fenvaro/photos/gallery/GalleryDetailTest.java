/*
 * Checks the full-screen viewer for photos and videos. Each test seeds the camera roll: two photos
 * and one video, as the pick and select tests also show. The viewer is then reached in one of two
 * ways: openFromHome taps a row of the home grid and builds the detail activity from the recorded
 * intent, or a camera or file-manager detail activity is built directly for an item's content Uri.
 * detailOf and title read the fragment in the detail container and the toolbar title. The first
 * test swipes, shares, edits, favourites and deletes, relying on the pager's order of items.
 */
package com.fenvaro.photos.gallery;

import static com.fenvaro.photos.gallery.GalleryTestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import beauty.camera.sticker.AppTestSupport;

import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.fenvaro.photos.gallery.detail.LibCameraDetailActivity;
import com.fenvaro.photos.gallery.detail.LibFileManagerDetailActivity;
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity;
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity;
import com.fenvaro.photos.gallery.home.LibCameraHomeFragment;
import com.fenvaro.photos.gallery.simple.R;
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment;
import com.fenvaro.photos.gallery.simple.ui.detail.DetailPageFragment;
import com.fenvaro.photos.gallery.simple.ui.media.MediaFragment;
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout;
import com.fenvaro.photos.gallery.viewmodel.GalleryViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 3: photos and videos full screen, opened from the grid or for a Uri. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDetailTest {
    /**
     * The Robolectric application. Every helper call receives it, so all steps read and write the
     * same media store and database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Resets the shared singletons so the next test starts without this test's loaded media or
        // favourites.
        AppTestSupport.resetSingletons();
    }

    /** Taps the grid's row and returns the detail screen that the tap starts. */
    private LibMediaDetailActivity openFromHome(int row) throws Exception {
        // The home grid is expected to hold three items. A tap on a row records an intent to
        // LibMediaDetailActivity, which the test then builds with setup() and idles so its pager
        // is populated.
        LibCameraHomeActivity home = Robolectric.buildActivity(LibCameraHomeActivity.class).setup().get();
        MediaFragment photos = ((LibCameraHomeFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getPhotosFragment();
        // Waits for the grid to load all three camera-roll items; until then the rows do not
        // exist.
        waitFor(() -> photos.getAdapter().getItems().size() == 3);
        // Explicit measure and layout make the RecyclerView bind its rows, so a view holder exists
        // for the position to click.
        photos.getRecyclerView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        photos.getRecyclerView().layout(0, 0, 480, 800);
        photos.getRecyclerView().findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LibMediaDetailActivity.class.getName(), intent.getComponent().getClassName());
        LibMediaDetailActivity detail = Robolectric.buildActivity(LibMediaDetailActivity.class, intent).setup().get();
        // Runs the work posted to the main looper, so the detail fragment's items, current page
        // and toolbar title are set before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /**
     * Returns the fragment in the detail container. It may be null until the activity has added
     * it, which is why the Uri tests check for null inside waitFor.
     */
    private static BaseDetailFragment detailOf(androidx.fragment.app.FragmentActivity activity) {
        return (BaseDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.detail_container);
    }

    /**
     * Reads the toolbar title. The tests use it to check which item the pager shows.
     */
    private static CharSequence title(View root) {
        return ((Toolbar) root.findViewById(R.id.detail_toolbar)).getTitle();
    }

    @Test
    public void photoFromTheGridIsSwipedSharedEditedFavouritedAndDeleted() throws Exception {
        GalleryTestMedia.cameraRoll(app);
        // Row 2 of the grid is the party photo. The viewer opens on it among all three items.
        LibMediaDetailActivity activity = openFromHome(2);
        BaseDetailFragment detail = detailOf(activity);
        assertEquals(3, detail.getItems().size());
        assertEquals("party.jpg", detail.getCurrentItem().getDisplayName());
        assertEquals("party.jpg", title(detail.requireView()));

        // Swipe to the next photo.
        detail.getPager().setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("beach.jpg", title(detail.requireView()));

        activity.findViewById(R.id.share_item_layout).performClick();
        // The share and edit actions both go through a chooser, so the actual intent is wrapped in
        // EXTRA_INTENT. Both actions carry the current item's content Uri.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(detail.getCurrentItem().getThumbnailUri(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.edit_item_layout).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(detail.getCurrentItem().getThumbnailUri(), edit.getData());

        activity.findViewById(R.id.favorite_view).performClick();
        // Favouriting persists through GalleryViewModel and also marks the button as selected.
        assertTrue(GalleryViewModel.isFavorite(app, detail.getCurrentItem()));
        assertTrue(activity.findViewById(R.id.favorite_view).isSelected());

        // Delete, confirmed: the photo leaves MediaStore and the pager, which shows its neighbour.
        activity.findViewById(R.id.delete_item_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is asynchronous. After it, the pager holds two items, only one image remains in
        // the store, and the viewer moves to party.jpg.
        waitFor(() -> detail.getItems().size() == 2);
        assertEquals(1, GalleryTestMedia.count(app, "image/"));
        assertEquals("party.jpg", detail.getCurrentItem().getDisplayName());
    }

    @Test
    public void swipingDownCloses() throws Exception {
        GalleryTestMedia.cameraRoll(app);
        // Row 4 of the grid is a photo. The test only needs a detail screen containing the dismiss
        // layout.
        LibMediaDetailActivity activity = openFromHome(4);
        DismissFrameLayout dismiss = activity.findViewById(R.id.dismiss_layout);
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        long now = SystemClock.uptimeMillis();
        float y = 100;
        // The gesture is built from raw MotionEvents with increasing times, all at x=100, starting
        // with the down event at y=100.
        dismiss.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
        // The first move goes 10 pixels past the touch slop. This starts a drag but must not close
        // the screen, which the next assertion checks.
        y += slop + 10;
        dismiss.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        assertFalse(activity.isFinishing());
        // The second move adds half the layout's height. Past this distance the swipe is expected
        // to finish the activity.
        y += dismiss.getHeight() / 2f;
        dismiss.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, y, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoPlaysOverItsFrames() throws Exception {
        GalleryTestMedia.cameraRoll(app);
        // Row 1 of the grid is the video, clip.mp4.
        LibMediaDetailActivity activity = openFromHome(1);
        BaseDetailFragment detail = detailOf(activity);
        assertTrue(detail.getCurrentItem() instanceof VideoItem);
        DetailPageFragment page = null;
        // The pager keeps neighbouring pages as child fragments too, so the test scans for the
        // page whose item is a VideoItem rather than taking the first child.
        for (Fragment fragment : detail.getChildFragmentManager().getFragments()) {
            if (fragment instanceof DetailPageFragment && ((DetailPageFragment) fragment).item instanceof VideoItem) {
                page = (DetailPageFragment) fragment;
            }
        }
        assertNotNull(page);
        View view = page.requireView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.detail_play).getVisibility());
        // Pressing play hides the play button and shows the video view and its frames strip. The
        // idle before the checks lets the posted changes run.
        view.findViewById(R.id.detail_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, view.findViewById(R.id.detail_play).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.detail_video).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.detail_frames).getVisibility());
        assertNotNull(page.getVideoView());
    }

    @Test
    public void cameraDetailShowsTheUrisItemAmongItsFolder() throws Exception {
        GalleryTestMedia.cameraRoll(app);
        // With external storage mounted, the camera detail screen loads the item named by the data
        // Uri. The album-path extra is explicitly null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaItem beach = GalleryLoaderItems.byName(app, "beach.jpg");
        Intent intent = new Intent(app, LibCameraDetailActivity.class)
                .setData(beach.getThumbnailUri())
                .putExtra("key-album-path", (String) null);
        LibCameraDetailActivity activity = Robolectric.buildActivity(LibCameraDetailActivity.class, intent).setup().get();
        // The screen is expected to show the Uri's item among two items, which are the photos
        // listed with it, and to open on beach.jpg.
        waitFor(() -> detailOf(activity) != null && detailOf(activity).getItems().size() == 2);
        assertEquals("beach.jpg", detailOf(activity).getCurrentItem().getDisplayName());
    }

    @Test
    public void cameraDetailClosesWhenStorageIsUnavailable() throws Exception {
        GalleryTestMedia.cameraRoll(app);
        // With storage reported as removed, the camera detail screen is expected to finish already
        // during setup().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Intent intent = new Intent(app, LibCameraDetailActivity.class)
                .setData(GalleryLoaderItems.byName(app, "beach.jpg").getThumbnailUri())
                .putExtra("key-album-path", (String) null);
        LibCameraDetailActivity activity = Robolectric.buildActivity(LibCameraDetailActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileManagerDetailShowsTheUrisItem() throws Exception {
        GalleryTestMedia.cameraRoll(app);
        Uri clip = GalleryLoaderItems.byName(app, "clip.mp4").getThumbnailUri();
        // The file-manager screen receives only the video's Uri. It is expected to show that
        // single item, with no neighbours.
        LibFileManagerDetailActivity activity = Robolectric.buildActivity(LibFileManagerDetailActivity.class,
                new Intent(app, LibFileManagerDetailActivity.class).setData(clip)).setup().get();
        waitFor(() -> detailOf(activity) != null && detailOf(activity).getItems().size() == 1);
        assertEquals("clip.mp4", detailOf(activity).getCurrentItem().getDisplayName());
    }
}
