/*
 * Checks selection on the home grid. A long press starts select mode, taps add items, and the top
 * and bottom bars act on the selection: share, favourite, delete, rename, select all and cancel.
 * row lays out the grid and returns a bound row view; home builds the home activity; photos waits
 * until the photos fragment holds the three seeded items. One test checks the bottom bar's
 * enabling rules directly on an inflated bar, without an activity.
 */
package com.fenvaro.photos.gallery;

import static com.fenvaro.photos.gallery.GalleryTestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import beauty.camera.sticker.AppTestSupport;

import com.fenvaro.photos.gallery.common.lib.widget.SelectBottomControlBar;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity;
import com.fenvaro.photos.gallery.home.LibCameraHomeFragment;
import com.fenvaro.photos.gallery.simple.R;
import com.fenvaro.photos.gallery.simple.ui.media.MediaFragment;
import com.fenvaro.photos.gallery.viewmodel.GalleryViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPopupMenu;

/** Job 2: selecting several items on the home grid, then sharing, favouriting, renaming and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class GallerySelectTest {
    /**
     * The Robolectric application. Every helper call receives it, so all steps read and write the
     * same media store and database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /**
     * The grid is measured and laid out at 480 by 800 on every call, so the row at the given
     * position is bound before it is clicked.
     */
    private static View row(MediaFragment photos, int position) {
        photos.getRecyclerView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        photos.getRecyclerView().layout(0, 0, 480, 800);
        return photos.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }

    private LibCameraHomeActivity home() {
        return Robolectric.buildActivity(LibCameraHomeActivity.class).setup().get();
    }

    private static MediaFragment photos(LibCameraHomeActivity activity) throws Exception {
        MediaFragment photos = ((LibCameraHomeFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getPhotosFragment();
        // The camera roll holds two photos and one video, so three items in the adapter means the
        // load has finished.
        waitFor(() -> photos.getAdapter().getItems().size() == 3);
        return photos;
    }

    @Test
    public void selectedPhotosAreSharedFavouritedAndDeleted() throws Exception {
        GalleryTestMedia.cameraRoll(app);
        LibCameraHomeActivity activity = home();
        MediaFragment photos = photos(activity);

        // A long press on a photo starts select mode; a tap adds the other photo.
        row(photos, 2).performLongClick();
        // Row 2 (party.jpg) is long-pressed and row 4 (beach.jpg) is tapped, so two items are
        // selected. The title is formatted with the count as the string "2".
        row(photos, 4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photos.isSelectMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_top_view).getVisibility());
        assertEquals(app.getString(R.string.cool_photos_gallery_selected_simple, "2"),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // Collage is enabled because two photos fall within the bar's range of 2 to 9 photos.
        assertTrue(activity.findViewById(R.id.collage_layout).isEnabled());

        // Share: both photos to the chooser.
        activity.findViewById(R.id.share_layout).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The share goes through a chooser, with both selected photos as streams of a single
        // ACTION_SEND_MULTIPLE.
        assertEquals(2, share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Favourite: both become favourites, and stay so for the next screen.
        activity.findViewById(R.id.favorite_layout).performClick();
        for (MediaItem item : photos.getSelectedItems()) {
            assertTrue(GalleryViewModel.isFavorite(app, item));
        }

        // Delete, confirmed: the photos leave MediaStore and the grid; select mode ends.
        activity.findViewById(R.id.delete_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmed delete, only the video is left: the grid holds 1 item and the store
        // has 0 images and 1 video.
        waitFor(() -> photos.getAdapter().getItems().size() == 1);
        assertEquals(0, GalleryTestMedia.count(app, "image/"));
        assertEquals(1, GalleryTestMedia.count(app, "video/"));
        assertFalse(photos.isSelectMode());
        assertEquals(View.GONE, activity.findViewById(R.id.select_top_view).getVisibility());
    }

    @Test
    public void oneSelectedItemIsRenamedThroughMoreOrTheRenameButton() throws Exception {
        GalleryTestMedia.cameraRoll(app);
        LibCameraHomeActivity activity = home();
        MediaFragment photos = photos(activity);

        // A long press selects the beach photo alone. Item 0 of the More menu is taken to be
        // Rename, which opens a dialog whose view is the name field.
        row(photos, 4).performLongClick();
        activity.findViewById(R.id.more_layout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("sunset.jpg");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The rename finishes asynchronously, so the test polls until the grid lists the new name;
        // select mode has ended by then.
        waitFor(() -> photos.getAdapter().getItems().stream().anyMatch(i -> "sunset.jpg".equals(i.getDisplayName())));
        assertFalse(photos.isSelectMode());

        // The bar's own Rename button, shown in album selection, renames the same way; a photo that another
        // app owns is renamed once the user has granted access to it.
        boolean[] granted = {false};
        PendingIntent grant = PendingIntent.getActivity(app, 0, new Intent("grant"), PendingIntent.FLAG_IMMUTABLE);
        // The registered MediaStore provider is kept so that the replacement can pass every call
        // through to it.
        ContentProvider store = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The wrapper replaces the provider for MediaStore's authority. Queries, inserts and
        // deletes pass through unchanged; updates throw RecoverableSecurityException until the
        // flag is set, as if another app owned the photo.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                return store.query(uri, columns, where, args, order);
            }
            @Override public String getType(Uri uri) { return store.getType(uri); }
            @Override public Uri insert(Uri uri, ContentValues values) { return store.insert(uri, values); }
            @Override public int delete(Uri uri, String where, String[] args) { return store.delete(uri, where, args); }
            @Override public int update(Uri uri, ContentValues values, String where, String[] args) {
                if (!granted[0]) {
                    throw new RecoverableSecurityException(new SecurityException("not the owner"), "Allow?",
                            new RemoteAction(Icon.createWithResource(app, android.R.drawable.ic_menu_edit), "Allow", "Allow", grant));
                }
                return store.update(uri, values, where, args);
            }
        });
        row(photos, 4).performLongClick();
        // Album selection shows the bar's own Rename button. The next dialog must be a new,
        // showing one rather than the first rename dialog.
        photos.getSelectBar().setSelectAlbum(true);
        activity.findViewById(R.id.rename_layout).performClick();
        AlertDialog renameDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(renameDialog != dialog && renameDialog.isShowing());
        ((EditText) shadowOf(renameDialog).getView()).setText("dawn.jpg");
        renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rename hit the security exception, so the activity asked for the grant through an
        // IntentSender. The test checks that it is the one carried by the exception.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(grant.getIntentSender(), request.intentSender);
        // The test sets the flag before returning RESULT_OK, so the rename that the grant result
        // is expected to trigger reaches the real provider and succeeds.
        granted[0] = true;
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
        waitFor(() -> photos.getAdapter().getItems().stream().anyMatch(i -> "dawn.jpg".equals(i.getDisplayName())));
        assertFalse(photos.isSelectMode());
    }

    @Test
    public void selectAllAndCancelFollowTheTopBar() throws Exception {
        GalleryTestMedia.cameraRoll(app);
        LibCameraHomeActivity activity = home();
        MediaFragment photos = photos(activity);

        // After the long press on row 1, Select all selects all three items and marks its button
        // selected. A second press clears the selection to zero.
        row(photos, 1).performLongClick();
        activity.findViewById(R.id.btn_select_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, photos.getSelectedItems().size());
        assertTrue(activity.findViewById(R.id.btn_select_all).isSelected());

        activity.findViewById(R.id.btn_select_all).performClick();
        assertEquals(0, photos.getSelectedItems().size());

        // Cancel leaves select mode and brings the normal action bar back.
        activity.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photos.isSelectMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_bar).getVisibility());
    }

    private static ImageItem image(int id) {
        // An ImageItem built from only an id. updateButtons needs only each item's kind and the
        // number of items.
        return new ImageItem(id);
    }

    /** Collage takes 2 to 9 photos and no video; share takes fewer than 500 items of one kind. */
    @Test
    public void selectBarEnablesCollageAndShareBySelection() {
        FrameLayout parent = new FrameLayout(app);
        // The theme is set before inflating, so the themed attributes in the bar's layout resolve.
        app.setTheme(R.style.Gallery_AppTheme_Day);
        SelectBottomControlBar bar = (SelectBottomControlBar) LayoutInflater.from(app)
                .inflate(R.layout.gallery_layout_select_bottom_bar, parent, false);

        // A single photo is not enough for a collage but can be shared.
        bar.updateButtons(new ArrayList<>(Arrays.asList(image(1))));
        assertFalse(bar.findViewById(R.id.collage_layout).isEnabled());
        assertTrue(bar.findViewById(R.id.share_layout).isEnabled());

        List<MediaItem> nine = new ArrayList<>();
        for (int i = 0; i < 9; i++) nine.add(image(i));
        // Nine photos is the collage maximum. A tenth disables collage again.
        bar.updateButtons(new ArrayList<>(nine));
        assertTrue(bar.findViewById(R.id.collage_layout).isEnabled());
        nine.add(image(9));
        bar.updateButtons(new ArrayList<>(nine));
        assertFalse(bar.findViewById(R.id.collage_layout).isEnabled());

        // Mixing a photo and a video disables both share and collage.
        bar.updateButtons(new ArrayList<>(Arrays.asList(image(1), new VideoItem(2))));
        assertFalse(bar.findViewById(R.id.share_layout).isEnabled());
        assertFalse(bar.findViewById(R.id.collage_layout).isEnabled());

        List<MediaItem> many = new ArrayList<>();
        // Exactly 500 photos disables share, so the limit is 499 items.
        for (int i = 0; i < 500; i++) many.add(image(i));
        bar.updateButtons(new ArrayList<>(many));
        assertFalse(bar.findViewById(R.id.share_layout).isEnabled());

        // An empty selection disables delete.
        bar.updateButtons(new ArrayList<>());
        assertFalse(bar.findViewById(R.id.delete_layout).isEnabled());
    }
}
