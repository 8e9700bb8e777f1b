/*
 * Shows a ShopFragment under a header with a back button, styled dark or light from intent extras.
 * onCreate reads the extras and applies the colors for the "default" or "white" style, which also
 * fix backgroundType. It then optionally configures the system bars and adds the fragment with
 * that backgroundType. All three exits (the header arrow, system back and the OnShopBackListener
 * callback) call shopFragment.finishWithSelection with the intent's selectPath and differ only in
 * the boolean flag.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import util.StatusBarUtil;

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

import v4.ShopFragment;

import callback.OnShopBackListener;

public class SplicingShopActivity extends AppCompatActivity implements View.OnClickListener, OnShopBackListener {

    public AppCompatImageView backButton;
    public AppCompatTextView titleView;
    public LinearLayout contentLayout;
    public LinearLayout rootLayout;
    public int backgroundType = 0;//0：白色背景，1：默认黑色背景
    public ShopFragment shopFragment;
    public String groupName;
    /**
     * Read from the selectPath extra and handed to finishWithSelection on every exit.
     */
    public String selectPath;
    public boolean immersiveStatusBar = false;
    public String shopStyleType = "default";//white\default


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splicing_shop);
        Intent intent = getIntent();
        if (intent != null) {
            // This extra only survives when the style matches neither "default" nor "white",
            // because both style branches below overwrite it. A missing style extra makes
            // shopStyleType null and skips both branches, so the extra's value (0 when absent)
            // reaches the fragment.
            backgroundType = intent.getIntExtra("key-background-type", 0);
            int selectPosition = intent.getIntExtra("selectPosition", -1);
            groupName = intent.getStringExtra("groupName");
            selectPath = intent.getStringExtra("selectPath");
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
            shopStyleType = intent.getStringExtra("key_shop_style_type");
        }
        LinearLayout headerLayout = findViewById(R.id.layout_header);
        contentLayout = findViewById(R.id.layout_content);
        backButton = findViewById(R.id.backButton);
        titleView = findViewById(R.id.text_title);
        rootLayout = findViewById(R.id.layout_root);
        backButton.setOnClickListener(this);
        // The arrow tint and title color are chosen to contrast with each style's content
        // background.
        if ("default".equals(shopStyleType)) {
            backgroundType = 1;
            backButton.setColorFilter(Color.WHITE);
            contentLayout.setBackgroundColor(getResources().getColor(R.color.color_27252E));
            titleView.setTextColor(Color.WHITE);
            if (immersiveStatusBar) {
                StatusBarUtil.setImmersiveStatusBar(this, R.color.color_27252E);
                // Immersive mode leaves content under the status bar, so the root is padded by the
                // status bar height to keep the header below it.
                StatusBarUtil.setTopPadding(rootLayout, StatusBarUtil.getStatusBarHeight(this));
            } else {
                rootLayout.setFitsSystemWindows(true);
                setupSystemBars();
            }
        } else if ("white".equals(shopStyleType)) {
            backgroundType = 0;
            // clearColorFilter restores the arrow's own colors and drops any earlier tint.
            backButton.clearColorFilter();
            contentLayout.setBackgroundColor(getResources().getColor(R.color.color_F5F5F5));
            titleView.setTextColor(Color.BLACK);
            if (immersiveStatusBar) {
                StatusBarUtil.setImmersiveStatusBar(this, R.color.color_F5F5F5);
                StatusBarUtil.setTopPadding(rootLayout, StatusBarUtil.getStatusBarHeight(this));
            } else {
                rootLayout.setFitsSystemWindows(true);
                setupSystemBars();
            }
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The fragment is created after the style branch so it receives the final backgroundType.
        shopFragment = ShopFragment.newInstance(backgroundType, groupName, true, -1, shopStyleType, 1, false);
        transaction.add(R.id.container, shopFragment);
        transaction.commit();
    }

    /**
     * The bar setup matches the main shop screen, except that the light style uses
     * colorBarNavBackGroundWhite and F7F7F7 for the bars. backgroundType must already be set,
     * because it picks both the LIGHT icon flags and the colors.
     */
    public final void setupSystemBars() {
        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int sdkInt = Build.VERSION.SDK_INT;

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        View decorView = getWindow().getDecorView();
        int options = decorView.getSystemUiVisibility();

        if (backgroundType == 0) {
            options |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            options |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }

        options |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(options);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(getColor(backgroundType == 0 ? R.color.colorBarNavBackGroundWhite : R.color.colorBarNavBackGround));
        window.setStatusBarColor(getColor(backgroundType == 0 ? R.color.color_F7F7F7 : R.color.colorBarStatusBackGround));

        if (sdkInt >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            LayoutParamsHelper.setLayoutInDisplayCutoutMode(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(attributes);
        }
    }

    /**
     * The header arrow and system back both pass true to finishWithSelection, while onShopBack
     * passes false.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backButton) {
            if (shopFragment != null) {
                shopFragment.finishWithSelection(selectPath, true);
            }
        }
    }

    /**
     * super.onBackPressed is not called, so the default finish does not run here. With no
     * fragment, back does nothing.
     */
    @Override
    public final void onBackPressed() {
        if (shopFragment != null) {
            shopFragment.finishWithSelection(selectPath, true);
        }
    }

    /**
     * The callback way of leaving the shop, which differs from the back paths only in passing
     * false.
     */
    @Override
    public final void onShopBack() {
        if (shopFragment != null) {
            shopFragment.finishWithSelection(selectPath, false);
        }
    }
}
