/*
 * Shows the settings screen: a toolbar pushed below the status bar above a settings fragment
 * placed in `fragment_container`. The activity registers with `RecommendState` for the
 * recommended-app list. When items load, or when a result comes back, it updates the stored items
 * or state and refreshes the badge on the fragment's `pref_recommend` preference. The gift view
 * comes from a separately inflated layout and is released in `onDestroy`.
 */
package beauty.camera.sticker.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import beauty.camera.sticker.photoeditor.R;

import util.StatusBarUtil;

import promotion.AppItem;
import promotion.AppListListener;
import promotion.RecommendState;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import beauty.camera.sticker.ui.RecommendPreference;
import settings.SettingsFragment;

public class SettingsActivity extends AppCompatActivity implements AppListListener {

    private Toolbar toolbar;

    /**
     * Taken from a layout inflated on its own in `onCreate`; kept only so `onDestroy` can release
     * it.
     */
    private GiftSwitchView giftView;

    private void applyWindowStyle() {
        Window window = getWindow();
        // The light-navigation-bar flag asks for dark navigation icons to suit the white bar
        // colour set below.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(getResources().getColor(android.R.color.white));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are applied before `setContentView`.
        applyWindowStyle();
        setContentView(R.layout.activity_settings);
        // From here on, `onItemsLoaded` is the callback for the loaded recommended-app list.
        RecommendState.registerListener(this, this);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar = tb);
        getSupportActionBar().setTitle(getString(R.string.setting));
        toolbar.setTitleTextColor(Color.BLACK);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        // The window lays out fullscreen behind the status bar, so the toolbar is pushed down by
        // the status bar height.
        layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(this);
        toolbar.setLayoutParams(layoutParams);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow behaves exactly like system back.
                SettingsActivity.this.onBackPressed();
            }
        });

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_toolbar_gift_item, null, false);

        giftView = (GiftSwitchView) view.findViewById(R.id.iv_gift_cover);
        SettingsFragment mSettingFragment = new SettingsFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // `refreshBadge` later finds this fragment by the same container id.
        fragmentTransaction.replace(R.id.fragment_container, mSettingFragment);
        fragmentTransaction.commit();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (giftView != null) {
            giftView.release();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onItemsLoaded(ArrayList<AppItem> arrayList) {
        // Stores the list, rebuilds the options menu, and updates the badge; returning true
        // reports that the list was handled.
        RecommendState.updateAppItems(arrayList);
        invalidateOptionsMenu();
        refreshBadge();
        return true;
    }

    /** Coming back from a promoted app opened here dismisses the badge. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // `RecommendState` interprets the result first, then the badge is redrawn from the updated
        // state.
        RecommendState.onActivityResult(this, requestCode, resultCode);
        refreshBadge();
    }

    private void refreshBadge() {
        // The cast and the later `findPreference` assume the container holds a `SettingsFragment`
        // that has a `pref_recommend` preference of type `RecommendPreference`.
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A closed screen, which stays registered until it is collected, has no fragment.
        if (fragment == null) {
            return;
        }
        ((RecommendPreference) fragment.findPreference("pref_recommend")).refreshBadge();
    }
}
