/*
 * Checks the cutout album screen end to end under Robolectric. It seeds the test media store with
 * two photos in one folder and a third photo elsewhere, runs the loader to completion, and opens
 * the album screen for the cutouts' folder. A tap then opens the detail screen, built from the
 * intent the tap recorded. A long press enters selection, and the select bar shares and then
 * deletes. Each step reads what the previous step left behind, so the order of steps is fixed.
 */
package com.fenvaro.photos.gallery;

import static com.fenvaro.photos.gallery.GalleryTestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.AppTestSupport;

import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.simple.GalleryLoader;
import com.fenvaro.photos.gallery.simple.R;
import com.fenvaro.photos.gallery.simple.ui.children.CutoutAlbumChildrenActivity;
import com.fenvaro.photos.gallery.simple.ui.children.CutoutAlbumChildrenFragment;
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment;
import com.fenvaro.photos.gallery.simple.ui.detail.cutout.CutoutDetailActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Part 2, job 3: the cutout album's results, full screen, shared and deleted. */
@RunWith(RobolectricTestRunner.class)
public class GalleryCutoutAlbumTest {
    /**
     * The Robolectric application. Every helper call receives it, so all steps read and write the
     * same media store and the same loader database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Resets the shared singletons after each test, so the next test does not start with this
        // test's loaded media.
        AppTestSupport.resetSingletons();
    }

    @Test
    public void cutoutsAreOpenedSharedAndDeleted() throws Exception {
        GalleryTestMedia.grantStorage(app);
        // The two cutouts share a folder and are 1000 apart in time. The beach photo sits in
        // another folder, so the album screen should list only the two cutouts.
        GalleryTestMedia.insert(app, false, "cut1.jpg", 10 * GalleryTestMedia.DAY, "Pictures/Cutout/", 55);
        GalleryTestMedia.insert(app, false, "cut2.jpg", 10 * GalleryTestMedia.DAY + 1000, "Pictures/Cutout/", 55);
        GalleryTestMedia.insert(app, false, "beach.jpg", 10 * GalleryTestMedia.DAY, "DCIM/Camera/", 77);
        // get() blocks until the scan finishes, so the database holds all three items before
        // byName queries it.
        GalleryLoader.getInstance().loadMedia(app).get();
        MediaItem cut1 = GalleryLoaderItems.byName(app, "cut1.jpg");
        // The album path is the directory part of the first cutout's stored path, which is the
        // folder that both cutouts share.
        String folder = new File(cut1.getPath()).getParent();

        // The "key-album-path" extra tells the screen which folder to list. Here the two-item
        // cutout folder is expected, which the wait below checks.
        Intent intent = new Intent(app, CutoutAlbumChildrenActivity.class).putExtra("key-album-path", folder);
        CutoutAlbumChildrenActivity activity = Robolectric.buildActivity(CutoutAlbumChildrenActivity.class, intent).setup().get();
        CutoutAlbumChildrenFragment fragment = (CutoutAlbumChildrenFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.cutout_children_container);
        // Polls until the adapter holds exactly the two cutouts. The beach photo's folder differs,
        // so it never appears here.
        waitFor(() -> fragment.getAdapter().getItems().size() == 2);
        RecyclerView list = activity.findViewById(R.id.cutout_list);
        // Measures and lays out the list at 480 by 800 so it binds its rows. Without this,
        // findViewHolderForAdapterPosition finds no holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // A tap opens the cutout full screen among the album's.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Robolectric records the started intent instead of launching it. The test pops that
        // intent and builds the detail activity from it itself.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutoutDetailActivity.class.getName(), open.getComponent().getClassName());
        CutoutDetailActivity detail = Robolectric.buildActivity(CutoutDetailActivity.class, open).setup().get();
        // Runs the work posted to the main looper, so the detail fragment has its items and its
        // current page before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        BaseDetailFragment detailFragment = (BaseDetailFragment) detail.getSupportFragmentManager()
                .findFragmentById(R.id.detail_container);
        // The detail screen pages through the album's items only, so it holds 2. Position 1 is
        // expected to open cut2.jpg, the cutout whose time is 1000 later.
        assertEquals(2, detailFragment.getItems().size());
        assertEquals("cut2.jpg", detailFragment.getCurrentItem().getDisplayName());

        // A long press selects; the bar shares, then deletes.
        list.layout(0, 0, 480, 800);
        // The list is laid out again after the detail screen was built, so the rows are bound
        // before the long press. The long press selects only the row at position 2, which is why
        // the share below carries one stream.
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cutout_select_bar).getVisibility());
        activity.findViewById(R.id.cutout_share_layout).performClick();
        // The share goes through a chooser. The actual send intent is wrapped in the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Delete asks for confirmation first. The next line presses the dialog's positive button
        // to confirm.
        activity.findViewById(R.id.cutout_delete_layout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion finishes asynchronously, so the test polls until only one cutout remains in
        // the adapter.
        waitFor(() -> fragment.getAdapter().getItems().size() == 1);
        // Three images were inserted and one was deleted, so two remain in the media store. The
        // beach photo is one of them.
        assertEquals(2, GalleryTestMedia.count(app, "image/"));
        // The select bar is hidden once the delete ends selection.
        assertEquals(View.GONE, activity.findViewById(R.id.cutout_select_bar).getVisibility());
    }
}
