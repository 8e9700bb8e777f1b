/*
 * Tests of the settings list. row finds a preference row by its title text, and awaitAppList waits
 * until RecommendState reports a non-zero badge count. The tests check the grid switch and the
 * More apps badge and dialog. Promoted apps reach the screen through RecommendState, either set
 * directly or loaded as XML from a MockWebServer. The last test loads the list after the activity
 * is destroyed.
 */
package beauty.camera.sticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.photoeditor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import promotion.AppItem;
import promotion.RecommendState;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /**
     * Only attached children are searched, so the row must be laid out and on screen. A title with
     * no match fails the test, and the message names the title.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.title);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }

    /** Waits until the requested list of promoted apps has reached the listeners. */
    private static void awaitAppList() throws InterruptedException {
        // Polls up to 500 times at 10 ms while idling the main looper. It does not assert, so each
        // caller checks the badge count itself.
        for (int i = 0; i < 500 && RecommendState.getBadgeCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void settingsListSwitchesCameraOptionsAndCountsPromotedApps() {
        // The home screen loaded two promoted apps.
        RecommendState.updateAppItems(new ArrayList<>(List.of(new AppItem("A", "a"), new AppItem("B", "b"))));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(androidx.preference.R.id.recycler_view);

        assertEquals(activity.getString(R.string.setting), activity.getSupportActionBar().getTitle());
        row(list, activity.getString(R.string.setting_grid)).performClick();
        // Clicking the grid row turns on pref_grid in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_grid", false));
        TextView badge = row(list, activity.getString(R.string.setting_more_apps)).findViewById(R.id.tv_badge);
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void moreAppsListsTheAppsThatArriveAndATapOpensOne() throws Exception {
        // The server answers the path /PhotoAppList.xml with an XML list of two apps. The
        // try/finally stops the server even when an assertion fails.
        MockWebServer server = AppTestSupport.startFileServer(Map.of("/PhotoAppList.xml",
                "<apps><app name=\"Collage Maker\" url=\"https://apps.example/collage\"/>"
                        + "<app name=\"Video Editor\" url=\"https://apps.example/video\"/></apps>"));
        try {
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            RecyclerView list = activity.findViewById(androidx.preference.R.id.recycler_view);
            // With no list yet, More apps shows nothing.
            row(list, activity.getString(R.string.setting_more_apps)).performClick();
            // With no list loaded, the More apps click opens no dialog at all.
            assertNull(ShadowDialog.getLatestDialog());
            // The home screen's request answers while the settings show.
            RecommendState.loadAppList(activity, "/PhotoAppList.xml");
            awaitAppList();
            View moreApps = row(list, activity.getString(R.string.setting_more_apps));
            assertEquals("2", ((TextView) moreApps.findViewById(R.id.tv_badge)).getText().toString());
            moreApps.performClick();

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(2, dialog.getListView().getAdapter().getCount());
            shadowOf(dialog.getListView()).performItemClick(1);
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(Uri.parse("https://apps.example/video"), open.getData());
            // Coming back from the app dismisses the badge.
            shadowOf(activity).receiveResult(open, android.app.Activity.RESULT_OK, null);
            assertEquals(View.GONE, moreApps.findViewById(R.id.tv_badge).getVisibility());
        } finally {
            AppTestSupport.stopFileServer(server);
        }
    }

    @Test
    public void listArrivingAfterSettingsClosedDoesNoHarm() throws Exception {
        MockWebServer server = AppTestSupport.startFileServer(Map.of("/PhotoAppList.xml",
                "<apps><app name=\"Collage Maker\" url=\"https://apps.example/collage\"/></apps>"));
        try {
            // The activity is created and destroyed before the list is requested. The answer then
            // arrives with no screen showing, and must not fail while RecommendState still records
            // one app.
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().destroy().get();
            RecommendState.loadAppList(activity, "/PhotoAppList.xml");
            awaitAppList();
            assertEquals(1, RecommendState.getBadgeCount());
        } finally {
            AppTestSupport.stopFileServer(server);
        }
    }
}
