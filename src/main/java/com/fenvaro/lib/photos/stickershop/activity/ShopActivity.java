/*
 * Hosts the sticker shop screen. It reads style options from the launching intent, passes them to
 * a ViewPager adapter, then paints the layout and system bars in either the dark "default" style
 * or the light "white" style. The chosen style also sets backgroundType, which setupSystemBars
 * reads, so the style branch must assign it before the bars are configured. When a sticker group
 * is picked, openStickerGroup forwards the style and status-bar mode to StickerShowActivity.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import model.StickerGroup;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenvaro.lib.photos.stickershop.R;

import adapter.StickerShopPagerAdapter;

import compat.LayoutParamsHelper;
import stickerlist.OnStickerGroupClickListener;
import util.StatusBarUtil;

public class ShopActivity extends AppCompatActivity implements OnStickerGroupClickListener {

    public ViewPager viewPager;
    public String shopStyleType = "default";//white\default
    public boolean immersiveStatusBar = false;//是否开启沉浸式状态栏

    public ConstraintLayout constraintLayout;
    public FrameLayout frameLayout;

    public int backgroundType = 0;//0：白色背景，1：默认黑色背景

    public boolean followSystem = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent and replaces the "default"
            // field value, so neither style branch below runs and no colors are applied.
            shopStyleType = intent.getStringExtra("key_shop_style_type");
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
            followSystem = intent.getBooleanExtra("key_is_follow_system", true);
        }

        constraintLayout = findViewById(R.id.constraintLayout);
        frameLayout = findViewById(R.id.topFram);
        viewPager = findViewById(R.id.viewpager);
        // The three options are copied onto the adapter before setAdapter, because setAdapter is
        // when the pager starts asking the adapter for pages.
        StickerShopPagerAdapter adapter = new StickerShopPagerAdapter(getSupportFragmentManager(), 0);
        adapter.shopStyleType = shopStyleType;
        adapter.immersiveStatusBar = immersiveStatusBar;
        adapter.followSystem = followSystem;
        viewPager.setAdapter(adapter);

        if ("default".equals(shopStyleType)) {
            backgroundType = 1;
            frameLayout.setBackgroundColor(getResources().getColor(R.color.color_27252E));
            constraintLayout.setBackgroundColor(getResources().getColor(R.color.color_27252E));
            // In immersive mode the helper tints the status bar. Otherwise the root fits system
            // windows so content is inset below the bars, and setupSystemBars colors them.
            if (immersiveStatusBar) {
                StatusBarUtil.setImmersiveStatusBar(this, R.color.color_27252E);
                StatusBarUtil.getStatusBarHeight(this);
            } else {
                constraintLayout.setFitsSystemWindows(true);
                setupSystemBars();
            }

        } else if ("white".equals(shopStyleType)) {
            backgroundType = 0;
            constraintLayout.setBackgroundColor(getResources().getColor(R.color.color_F5F5F5));
            frameLayout.setBackgroundColor(getResources().getColor(R.color.color_F5F5F5));
            if (immersiveStatusBar) {
                StatusBarUtil.setImmersiveStatusBar(this, R.color.color_F5F5F5);
                StatusBarUtil.getStatusBarHeight(this);
            } else {
                constraintLayout.setFitsSystemWindows(true);
                setupSystemBars();
            }
        }
    }

    /**
     * Content is laid out behind both bars, which are then colored. For example, backgroundType 0
     * adds both LIGHT flags so the bar icons turn dark on F5F5F5 bars, while 1 keeps light icons
     * on the BarNav and BarStatus colors.
     */
    public final void setupSystemBars() {
        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int sdkInt = Build.VERSION.SDK_INT;

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        View decorView = getWindow().getDecorView();
        // The current visibility bits are kept and new ones are ORed in, so flags already set
        // elsewhere survive.
        int options = decorView.getSystemUiVisibility();

        if (backgroundType == 0) {
            options |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            options |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }

        options |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(options);

        // This flag must be on for the window to paint the bar colors set next.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(getColor(backgroundType == 0 ? R.color.color_F5F5F5 : R.color.colorBarNavBackGround));
        window.setStatusBarColor(getColor(backgroundType == 0 ? R.color.color_F5F5F5 : R.color.colorBarStatusBackGround));

        // Display cutout mode exists from Android P on. The modified attributes only take effect
        // once they are set back on the window.
        if (sdkInt >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            LayoutParamsHelper.setLayoutInDisplayCutoutMode(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(attributes);
        }
    }

    /**
     * The style maps to key-background-type: "default" gives 1 and "white" gives 0. Any other
     * style puts no such extra. key_is_from_editor is always false from this screen.
     */
    @Override
    public final void openStickerGroup(StickerGroup group) {
        Intent intent = new Intent(ShopActivity.this, StickerShowActivity.class);
        String groupName = group.getGroupName();
        if ("default".equals(shopStyleType) ) {
            intent.putExtra("key-background-type", 1);
        }  else if ("white".equals(shopStyleType)){
            intent.putExtra("key-background-type", 0);
        }
        intent.putExtra("key_is_from_editor", false);
        intent.putExtra("isImmersiveStatusBar", immersiveStatusBar);
        intent.putExtra("key-group-name", groupName);
        startActivity(intent);
    }
}
