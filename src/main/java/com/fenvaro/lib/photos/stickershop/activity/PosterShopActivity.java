/*
 * Hosts the poster shop for one group, with a single PosterShopFragment built from an explicit
 * arguments Bundle. onCreate reads extras, maps shop style "default" to the dark theme and "white"
 * to the light theme, colors the views and system bars, then adds the fragment or adopts the
 * restored one. The back button, system back and the ShopCallback hook all close through
 * posterFragment.closeShop with selectPath: the first two pass true and the hook passes false.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import compat.LayoutParamsHelper;

import com.fenvaro.lib.photos.stickershop.R;

import callback.ShopCallback;
import util.StatusBarUtil;
import v4.PosterShopFragment;

public class PosterShopActivity extends AppCompatActivity implements View.OnClickListener, ShopCallback {
    public AppCompatImageView backButton;
    public PosterShopFragment posterFragment;
    /**
     * Forced to 1 for "default" and 0 for "white"; for any other style it keeps the extra's value
     * and is passed to the fragment unchanged.
     */
    public int backgroundType = 0;
    public LinearLayout rootLayout, contentLayout;
    public String groupName;
    public String shopStyleType = "default";
    public String selectPath;
    public boolean immersiveStatusBar = false;
    /**
     * Read from the extras and forwarded to the fragment under the same key.
     */
    public boolean showDownloadIcon = false;
    public AppCompatTextView titleView;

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
            showDownloadIcon = intent.getBooleanExtra("key_is_show_download_icon", false);
            backgroundType = intent.getIntExtra("key-background-type", 0);
            int selectPosition = intent.getIntExtra("selectPosition", -1);
            groupName = intent.getStringExtra("groupName");
            selectPath = intent.getStringExtra("selectPath");
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
            // A missing extra gives null, which matches neither style branch, so no coloring or
            // bar setup happens.
            shopStyleType = intent.getStringExtra("key_shop_style_type");
        }
        backButton = findViewById(R.id.back_button);
        titleView = findViewById(R.id.shop_title_view);
        rootLayout = findViewById(R.id.root_layout);
        contentLayout = findViewById(R.id.shop_content_layout);
        backButton.setOnClickListener(this);
        if ("default".equals(shopStyleType)) {
            backgroundType = 1;
            backButton.setColorFilter(Color.WHITE);
            contentLayout.setBackgroundColor(getResources().getColor(R.color.pf_editor_black));
            titleView.setTextColor(Color.WHITE);
            if (immersiveStatusBar) {
                StatusBarUtil.setImmersiveStatusBar(this, R.color.pf_editor_black);
                StatusBarUtil.setTopPadding(rootLayout, StatusBarUtil.getStatusBarHeight(this));
            } else {
                // not immersive: fit the system windows and color the system bars
                rootLayout.setFitsSystemWindows(true);
                // Must follow the backgroundType override above, because applyStatusBarStyle reads
                // that field.
                applyStatusBarStyle();
            }
        } else if ("white".equals(shopStyleType)) {
            backgroundType = 0;
            backButton.clearColorFilter();
            contentLayout.setBackgroundColor(getResources().getColor(R.color.pf_editor_white));
            titleView.setTextColor(Color.BLACK);
            if (immersiveStatusBar) {
                StatusBarUtil.setImmersiveStatusBar(this, R.color.pf_editor_white);
                StatusBarUtil.setTopPadding(rootLayout, StatusBarUtil.getStatusBarHeight(this));
            } else {
                // not immersive: fit the system windows and color the system bars
                rootLayout.setFitsSystemWindows(true);
                applyStatusBarStyle();
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Built on every call but used only when no restored fragment is found below.
        PosterShopFragment fragment = new PosterShopFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("key-background-type", backgroundType);
        // The group name comes straight from the extras and may be null.
        arguments.putString("key-group-name", groupName);
        arguments.putBoolean("key_is_from_editor", true);
        arguments.putInt("key_background_color", -1);
        arguments.putInt("shop_image_size", -1);
        arguments.putString("shop_style_type", shopStyleType);
        // Fixed values, independent of the extras: request code 1, and immersive off even when
        // this activity runs immersive.
        arguments.putInt("shop_request_code", 1);
        arguments.putBoolean("isImmersiveStatusBar", false);
        arguments.putBoolean("key_is_show_download_icon", showDownloadIcon);
        fragment.setArguments(arguments);
        // On recreation the restored fragment is adopted, and the transaction begun above is left
        // uncommitted, so nothing is added twice.
        if (savedInstanceState != null && fragmentManager.findFragmentById(R.id.container) instanceof PosterShopFragment) {
            posterFragment = (PosterShopFragment) fragmentManager.findFragmentById(R.id.container);
        } else {
            posterFragment = fragment;
            transaction.add(R.id.container, fragment);
            transaction.commit();
        }
    }

    /**
     * Non-immersive bar styling, driven by backgroundType: 0 adds the light status and navigation
     * bar flags and picks the dark_mode colors. The layout flags let content draw under the bars.
     */
    public final void applyStatusBarStyle() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = getWindow().getDecorView();
        int systemBarUi = decorView.getSystemUiVisibility();
        systemBarUi = backgroundType == 0 ? (systemBarUi | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) : systemBarUi;
        decorView.setSystemUiVisibility(systemBarUi | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(getColor(backgroundType == 0 ? R.color.pf_editor_window_navigation_dark_mode : R.color.pf_editor_window_navigation_light_mode));
        window.setStatusBarColor(getColor(backgroundType == 0 ? R.color.pf_editor_colorPrimary_dark_mode : R.color.pf_editor_colorPrimary_light_mode));
        // The display cutout mode attribute exists only from Android P (API 28).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            LayoutParamsHelper.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onClick(View view) {
        // Same path as system back: closeShop with true.
        if (view.getId() == R.id.back_button) {
            if (posterFragment != null) {
                posterFragment.closeShop(selectPath, true);
            }
        }
    }
}
