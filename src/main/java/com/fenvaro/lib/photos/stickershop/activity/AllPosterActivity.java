/*
 * Hosts the poster shop screen and routes every way of leaving it to PosterShopFragment.closeShop.
 * onCreate reads extras, adds an AllPosterFragment and then a PosterShopFragment to the same
 * container on a fresh start, and styles the status and navigation bars. On recreation it finds
 * the restored PosterShopFragment instead. The back button and system back pass true to closeShop,
 * and the ShopCallback hook passes false; all of them pass selectPath.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import compat.LayoutParamsHelper;

import com.fenvaro.lib.photos.stickershop.R;

import callback.ShopCallback;
import util.StatusBarUtil;
import v4.AllPosterFragment;
import v4.PosterShopFragment;

public class AllPosterActivity extends AppCompatActivity implements View.OnClickListener, ShopCallback {
    public AppCompatImageView backButton;
    /**
     * Target of every close path; null until onCreate adds or finds it, and while it is null the
     * close calls do nothing.
     */
    public PosterShopFragment posterFragment;
    /**
     * 0 selects the light-bar styling below (light status and navigation bar flags and the
     * dark_mode colors); any other value skips the light flags.
     */
    public int backgroundType = 0;
    public LinearLayout rootLayout;
    public String selectPath;
    public String shopStyleType = "default";
    public int requestCode = -1;
    public boolean immersiveStatusBar = false;

    @Override
    public final void onCloseShop() {
        if (posterFragment != null) {
            posterFragment.closeShop(selectPath, false);
        }
    }

    @Override
    public final void onBackPressed() {
        if (posterFragment != null) {
            posterFragment.closeShop(selectPath, true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pf_activity_shop);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to defaults, except shop_style_type, which becomes null and
            // replaces the "default" initializer.
            backgroundType = intent.getIntExtra("key-background-type", 0);
            int selectPosition = intent.getIntExtra("selectPosition", -1);
            selectPath = intent.getStringExtra("selectPath");
            shopStyleType = intent.getStringExtra("shop_style_type");
            requestCode = intent.getIntExtra("shop_request_code", -1);
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only on a fresh start; after recreation the FragmentManager restores fragments itself,
        // and adding them again would create second copies.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, AllPosterFragment.newInstance(backgroundType, shopStyleType, true, true, immersiveStatusBar));
            transaction.commit();
        }
        backButton = findViewById(R.id.back_button);
        rootLayout = findViewById(R.id.root_layout);
        backButton.setOnClickListener(this);
        // The immersive path is handed to StatusBarUtil, with top padding equal to the status bar
        // height so content starts below the bar.
        if (immersiveStatusBar) {
            StatusBarUtil.setImmersiveStatusBar(this, R.color.pf_editor_c_191919);
            if (immersiveStatusBar) {
                StatusBarUtil.setTopPadding(rootLayout, StatusBarUtil.getStatusBarHeight(this));
            }
        } else {
            // not immersive: fit the system windows and color the system bars
            rootLayout.setFitsSystemWindows(true);
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = getWindow().getDecorView();
            int systemBarUi = decorView.getSystemUiVisibility();
            // Keeps the current visibility bits and, for backgroundType 0, adds the light status
            // and navigation bar flags.
            systemBarUi = backgroundType == 0 ? (systemBarUi | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) : systemBarUi;
            // These layout flags let the window draw behind the system bars; setFitsSystemWindows
            // on the root pads content back out of them.
            decorView.setSystemUiVisibility(systemBarUi | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(getColor(backgroundType == 0 ? R.color.pf_editor_window_navigation_dark_mode : R.color.pf_editor_window_navigation_light_mode));
            window.setStatusBarColor(getColor(backgroundType == 0 ? R.color.pf_editor_colorPrimary_dark_mode : R.color.pf_editor_colorPrimary_light_mode));
            // The display cutout mode attribute exists only from Android P (API 28), so older
            // versions skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                LayoutParamsHelper.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                getWindow().setAttributes(lp);
            }
        }
        FragmentManager fragmentManager1 = getSupportFragmentManager();
        if (savedInstanceState == null) {
            FragmentTransaction transaction1 = fragmentManager1.beginTransaction();
            // The assignment inside add keeps the reference used by every closeShop call.
            transaction1.add(R.id.container, posterFragment = PosterShopFragment.newInstance(backgroundType, shopStyleType, requestCode, true, false, true, "", 0, false));
            transaction1.commit();
        } else {
            // After recreation the reference is recovered by type; if several PosterShopFragments
            // are present, the last one listed wins.
            for (Fragment fragment : fragmentManager1.getFragments()) {
                if (fragment instanceof PosterShopFragment) {
                    posterFragment = (PosterShopFragment) fragment;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_button) {
            if (posterFragment != null) {
                posterFragment.closeShop(selectPath, true);
            }
        }
    }
}
