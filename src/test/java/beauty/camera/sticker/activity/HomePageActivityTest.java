/*
 * Tests the home screen under Robolectric, with a local web server set as the app's server URL.
 * The start helper opens the server, points the server.url property at it and creates the
 * activity. Then settle runs 150 frames of 16 ms of main-looper time and scrolls the mode tab bar
 * on each frame. The tests cover several paths: switching between the camera and editor tabs and
 * the navigation bar colour each sets, the permission tip dialog and the media scan after storage
 * is granted, and the promoted apps dialog loaded from the server. They also cover opening a
 * sticker group's show screen, and the toolbar's settings button and grid toggle. tearDown stops
 * the server, clears the property and resets the shared singletons.
 */
package beauty.camera.sticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.photoeditor.R;

import com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity;
import com.fenvaro.photos.gallery.simple.GalleryLoader;

import database.StickerDatabaseHolder;

import fragment.CameraFragment;
import fragment.EditorFragment;

import java.time.Duration;
import java.util.List;

import model.StickerGroup;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import util.PathUtils;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created per test; tests that need a response enqueue it before calling start, since the
     * activity may ask for it while it is created.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // The property is cleared too, so a later test does not reach this shut-down server.
        server.shutdown();
        System.clearProperty(PathUtils.SERVER_URL);
        AppTestSupport.resetSingletons();
    }

    private HomePageActivity start() throws Exception {
        server.start();
        System.setProperty(PathUtils.SERVER_URL, server.url("/").toString());
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Creating the screen posts work and inflates views in the background, so the first frames
        // run before any test looks at it.
        settle(activity);
        return activity;
    }

    /** Runs the screen's frames: posted work, background inflation and the tab bar's scrolling. */
    private static void settle(HomePageActivity activity) throws Exception {
        View tabs = activity.findViewById(R.id.camera_bottom_mode_layout);
        // 150 frames of 16 ms move the clock on by 2.4 seconds. The 5 ms sleep gives background
        // threads time between frames. computeScroll is called by hand because nothing draws the
        // views, and a scroller-driven scroll advances only when it is called.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            tabs.computeScroll();
            Thread.sleep(5);
        }
    }

    /**
     * Returns the first fragment that is not hidden, or null if all are; the tests rely on the
     * tabs showing one fragment and hiding the others.
     */
    private static Fragment shown(HomePageActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    private static void clickTab(HomePageActivity activity, int index) throws Exception {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.camera_bottom_mode_layout)).getChildAt(0)).getChildAt(index).performClick();
        settle(activity);
    }

    @Test
    public void modeTabsSwitchBetweenCameraAndEditor() throws Exception {
        HomePageActivity activity = start();
        assertTrue(shown(activity) instanceof CameraFragment);

        clickTab(activity, 2);
        assertTrue(shown(activity) instanceof EditorFragment);
        // The editor sets a white navigation bar, and the camera, below, a transparent one.
        assertEquals(Color.WHITE, activity.getWindow().getNavigationBarColor());

        clickTab(activity, 0);
        assertTrue(shown(activity) instanceof CameraFragment);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void refusedPermissionShowsTheTipAndGrantedStorageScansTheMedia() throws Exception {
        HomePageActivity activity = start();
        // The activity asks for permissions as it starts, with request code 2; the test then
        // answers that request itself.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A refused camera permission shows the tip dialog with the camera message.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tip_message);
        assertEquals(activity.getString(R.string.permission_camera), message.getText().toString());
        // In this dialog the view with id positiveButton carries the cancel text, and below,
        // negativeButton carries the apply text.
        TextView cancel = ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton);
        assertEquals(activity.getString(R.string.cancel), cancel.getText().toString());
        // Cancel must neither open another screen nor ask again, so the last permission request
        // stays the same object.
        Object request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).clearNextStartedActivities();
        cancel.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertSame(request, shadowOf(activity).getLastRequestedPermission());

        // Refused a second time, the tip is answered with its other button, which opens the app's
        // details page in the system settings.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        TextView allow = ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton);
        assertEquals(activity.getString(R.string.fenvaro_apply), allow.getText().toString());
        allow.performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The media permissions are granted and one image is inserted before the grant for request
        // code 1 is reported, so the scan that follows can find it.
        String[] storage = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        shadowOf(app).grantPermissions(storage);
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.MediaColumns.DISPLAY_NAME, "beach.jpg");
        photo.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The scan runs in the background; the media database is polled up to 300 times, 10 ms
        // apart, until an image appears.
        for (int i = 0; i < 300 && AppTestSupport.query(() -> GalleryLoader.getInstance().getDatabase(app).mediaDao().getImages()).isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("beach.jpg", AppTestSupport.query(() -> GalleryLoader.getInstance().getDatabase(app).mediaDao().getImages()).get(0).getDisplayName());
    }

    @Test
    public void promotedAppsShowOnceLoadedAndBackLeaves() throws Exception {
        // The app list is enqueued before start, because the screen asks for it while starting.
        server.enqueue(new MockResponse().setBody("<apps><app name=\"Collage Maker\" url=\"https://example.com/collage\"/></apps>"));
        HomePageActivity activity = start();
        // Settles the screen again and again, up to 300 rounds, until a dialog appears.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) {
            settle(activity);
        }

        // takeRequest returns the first request the server received, which must be the app list's
        // path.
        assertEquals("/PhotoAppList.xml", server.takeRequest().getPath());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's list holds the names from the response's name attributes.
        assertEquals("Collage Maker", dialog.getListView().getAdapter().getItem(0));
        // With the promotion dialog shown, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stickerGroupOfTheEditorTabOpensItsShowScreen() throws Exception {
        // The group is stored before the activity starts, so the editor tab's list loads it; its
        // name, love, is the extra the show screen must receive.
        StickerGroup group = new StickerGroup(1, "sticker", "love");
        group.enName = "Love";
        AppTestSupport.query(() -> {
            StickerDatabaseHolder.getInstance(app).getDatabase().insertGroups(List.of(group));
            return null;
        });
        HomePageActivity activity = start();
        clickTab(activity, 2);

        RecyclerView groups = activity.findViewById(R.id.sticker_group_list);
        // Clicking the first group starts the show screen with the group's name under
        // key-group-name.
        groups.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerShowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("love", intent.getStringExtra("key-group-name"));
    }

    @Test
    public void cameraToolbarSettingsButtonOpensTheSettings() throws Exception {
        HomePageActivity activity = start();
        // The more button opens the toolbar's panel, which holds the settings entry.
        activity.findViewById(R.id.moreBtn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_more_view).getVisibility());

        activity.findViewById(R.id.camera_setting).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void cameraToolbarGridAndTheSettingsSwitchShareOneValue() throws Exception {
        HomePageActivity activity = start();
        View grid = activity.findViewById(R.id.more_grid);
        grid.performClick();
        activity.findViewById(R.id.camera_setting).performClick();
        // The settings screen is built from the intent the toolbar started, and it reads the same
        // stored preferences.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        SwitchPreferenceCompat gridSwitch = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).findPreference("pref_grid");
        // The toolbar's toggle turned the grid on, and the settings switch shows it.
        assertTrue(gridSwitch.isChecked());

        // Turned off in the settings, the toolbar's next toggle turns it on again.
        gridSwitch.performClick();
        grid.performClick();
        // Both the toggle's selection and the stored pref_grid value are true, so the toolbar went
        // by the value the switch wrote, not by its own earlier state.
        assertTrue(grid.isSelected());
        assertTrue(gridSwitch.getSharedPreferences().getBoolean("pref_grid", false));
    }
}
