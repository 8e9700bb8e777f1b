/*
 * Checks picking photos or videos for a caller that sends ACTION_PICK. open builds the pick intent
 * with a MIME type, a multiple-choice flag and the caller's extras; pickerOf finds the select
 * fragment; layOut and tap bind and click grid rows. The tests check the result the picker hands
 * back, the one-item limit of a single pick, the preview screen, the manifest's resolution of a
 * pick intent, and two other hosts of the picker with their own extras.
 */
package com.fenvaro.photos.gallery;

import static com.fenvaro.photos.gallery.GalleryTestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.AppTestSupport;

import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.simple.R;
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity;
import com.fenvaro.photos.gallery.common.lib.ui.picker.GalleryPickerActivity;
import com.fenvaro.photos.gallery.common.lib.ui.picker.GalleryPickerFragment;
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity;
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectWithTimeActivity;
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectWithTimeFragment;
import com.fenvaro.photos.gallery.simple.ui.select.fragment.MediaSelectFragment;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Part 2, job 2: picking photos or videos for a caller (ACTION_PICK, as the shops' PickerBuilder sends it). */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickTest {
    /**
     * The Robolectric application. Every helper call receives it, so all steps read and write the
     * same media store and database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    private CGallerySelectActivity open(String type, boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_PICK).setClass(app, CGallerySelectActivity.class).setType(type)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
                .putExtra("key-request-type", 17).putExtra("key-editor-type", "sticker")
                .putParcelableArrayListExtra("key-select-uris", new ArrayList<Uri>());
        return Robolectric.buildActivity(CGallerySelectActivity.class, intent).setup().get();
    }

    private static MediaSelectFragment pickerOf(CGallerySelectActivity activity) {
        return (MediaSelectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    /** The grid's rows laid out, so that taps reach them. */
    private static RecyclerView layOut(CGallerySelectActivity activity) {
        // Measures and lays out the grid at 480 by 800, so the rows are bound and
        // findViewHolderForAdapterPosition can find them.
        RecyclerView list = activity.findViewById(R.id.select_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void tap(CGallerySelectActivity activity, int row) {
        // The grid is laid out again before each tap, so the row's view holder exists even after
        // earlier clicks changed the adapter.
        layOut(activity).findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void severalPhotosAreReturnedAsUrisAndPaths() throws Exception {
        GalleryTestMedia.cameraRoll(app);
        CGallerySelectActivity activity = open("image/*", true);
        MediaSelectFragment picker = pickerOf(activity);
        // Images only: the video is left out; a day's header leads each day.
        waitFor(() -> picker.getAdapter().getItems().size() == 2);
        // Rows 1 and 3 are the party and beach photos. Both are selected, in that order.
        tap(activity, 1);
        tap(activity, 3);
        activity.findViewById(R.id.select_done).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result returns the selection in tap order as both a Uri list and a path list. Its
        // data is set to the first Uri, and its ClipData holds one entry per Uri, here 2.
        ArrayList<Uri> uris = shadow.getResultIntent().getParcelableArrayListExtra("key-select-uris");
        ArrayList<String> paths = shadow.getResultIntent().getStringArrayListExtra("key-select-paths");
        MediaItem party = GalleryLoaderItems.byName(app, "party.jpg");
        MediaItem beach = GalleryLoaderItems.byName(app, "beach.jpg");
        assertEquals(2, uris.size());
        assertEquals(party.getThumbnailUri(), uris.get(0));
        assertEquals(beach.getThumbnailUri(), uris.get(1));
        assertEquals(party.getPath(), paths.get(0));
        assertEquals(uris.get(0), shadow.getResultIntent().getData());
        assertEquals(2, shadow.getResultIntent().getClipData().getItemCount());
    }

    @Test
    public void doneWithNothingSelectedReturnsNothingAndBackCancels() throws Exception {
        GalleryTestMedia.cameraRoll(app);
        CGallerySelectActivity activity = open("image/*", true);
        waitFor(() -> pickerOf(activity).getAdapter().getItems().size() == 2);
        // Done with nothing selected neither finishes nor sets a result intent.
        activity.findViewById(R.id.select_done).performClick();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());

        // Back then cancels: the result code becomes RESULT_CANCELED and the activity finishes.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singlePickOfVideosTakesOneAndPreviewOpens() throws Exception {
        GalleryTestMedia.cameraRoll(app);
        // A second video, dated 30 days, is added and the loader is run again; get() blocks until
        // the rescan finishes. The video grid then has two items.
        GalleryTestMedia.insert(app, true, "dance.mp4", 30 * GalleryTestMedia.DAY, "Movies/", 88);
        com.fenvaro.photos.gallery.simple.GalleryLoader.getInstance().loadMedia(app).get();
        CGallerySelectActivity activity = open("video/*", false);
        MediaSelectFragment picker = pickerOf(activity);
        waitFor(() -> picker.getAdapter().getItems().size() == 2);
        // Row 1 is expected to be dance.mp4, the selection's only item as the assertion below
        // shows. The single pick caps the selection at one, so the tap on row 3 changes nothing.
        tap(activity, 1);
        // The limit is one: a second tap is refused.
        tap(activity, 3);
        assertEquals(1, picker.getAdapter().getSelected().size());
        assertEquals("dance.mp4", picker.getAdapter().getSelected().iterator().next().getDisplayName());

        // A long press opens a preview of the row instead of selecting it. The intent passes the
        // limit of one to SelectDetailActivity.
        layOut(activity).findViewHolderForAdapterPosition(3).itemView.performLongClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectDetailActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("args-max-select-count", 0));
        SelectDetailActivity previewActivity = Robolectric.buildActivity(SelectDetailActivity.class, preview).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailFragment shown =
                (com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailFragment) previewActivity
                        .getSupportFragmentManager().findFragmentById(R.id.detail_container);
        // The preview pages through both videos and opens on clip.mp4, the item that was
        // long-pressed. It keeps the limit of one.
        assertEquals(2, shown.getItems().size());
        assertEquals("clip.mp4", shown.getCurrentItem().getDisplayName());
        assertEquals(1, shown.getMaxSelectCount());
    }

    /** The shops' PickerBuilder asks for ACTION_PICK of images in this app: the select screen answers. */
    @Test
    public void pickerBuildersIntentReachesTheSelectScreen() {
        // Resolves through the package manager, limited to this package. This checks that the
        // manifest maps an image ACTION_PICK to CGallerySelectActivity.
        Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*").setPackage(app.getPackageName());
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(CGallerySelectActivity.class.getName(), info.activityInfo.name);
    }

    @Test
    public void otherHostsShowThePickerWithTheirExtras() throws Exception {
        GalleryTestMedia.cameraRoll(app);
        // The time-grouped picker is given a media-type extra of 4. With it, the adapter is
        // expected to reach exactly one item.
        Intent byTime = new Intent(app, CGallerySelectWithTimeActivity.class).putExtra("args-media-type", 4);
        CGallerySelectWithTimeActivity timeActivity =
                Robolectric.buildActivity(CGallerySelectWithTimeActivity.class, byTime).setup().get();
        SelectWithTimeFragment timePicker = (SelectWithTimeFragment) timeActivity.getSupportFragmentManager()
                .findFragmentById(R.id.main);
        waitFor(() -> timePicker.getAdapter().getItems().size() == 1);

        // The "key-full-screen" extra makes the general picker list all three items, and its
        // container is expected not to fit system windows.
        Intent full = new Intent(app, GalleryPickerActivity.class).putExtra("key-full-screen", true);
        GalleryPickerActivity pickerActivity = Robolectric.buildActivity(GalleryPickerActivity.class, full).setup().get();
        GalleryPickerFragment picker = (GalleryPickerFragment) pickerActivity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        waitFor(() -> picker.getAdapter().getItems().size() == 3);
        assertFalse(pickerActivity.findViewById(R.id.fragment_container).getFitsSystemWindows());
    }
}
