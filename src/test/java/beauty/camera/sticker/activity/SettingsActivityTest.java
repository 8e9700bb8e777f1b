package beauty.camera.sticker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.AppTestSupport;
import beauty.camera.sticker.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import promotion.AppItem;
import promotion.RecommendState;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.title);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void settingsListSwitchesCameraOptionsAndCountsPromotedApps() {
        // The home screen loaded two promoted apps.
        RecommendState.updateAppItems(new ArrayList<>(List.of(new AppItem("A", "a"), new AppItem("B", "b"))));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(androidx.preference.R.id.recycler_view);

        assertEquals(activity.getString(R.string.setting), activity.getSupportActionBar().getTitle());
        row(list, activity.getString(R.string.setting_grid)).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_grid", false));
        TextView badge = row(list, activity.getString(R.string.setting_more_apps)).findViewById(R.id.tv_badge);
        assertEquals("2", badge.getText().toString());
    }
}
