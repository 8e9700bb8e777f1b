/*
 * Hosts one cutout-type fragment inside a themed screen with a back button and a gift switcher.
 * onCreate reads the caller's extras, binds the views, then applies the theme and adds a fragment
 * built from those extras, so the extras must be read before showFragment. onResume refreshes the
 * gift switcher from the shared gift list, and onGiftsLoaded stores a newly loaded list there.
 */
package com.fenvaro.cutoutbackgroud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentTransaction;

import com.fenvaro.cutoutbackgroud.R;

import promotion.GiftBean;
import promotion.GiftLoadListener;
import promotion.RecommendState;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public class ShopCutoutActivity extends AppCompatActivity implements GiftLoadListener, View.OnClickListener {

    private AppCompatImageView backButton;
    private AppCompatTextView titleView;
    private LinearLayoutCompat rootLayout;
    private GiftSwitchView giftView;

    //请求码
    private int requestCode;
    //风格
    private String styleType = "default";
    private String titleStyle = "Dark";
    //是否显示编辑按钮
    private boolean showEditorButton = false;
    private int interceptSize = 0;

    private cutout.CutoutTypeFragment mCutoutTypeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fenvaro_activity_shop_cutout);
        // read the intent data
        initExtrasData();
        //init view
        initView();
        //set fragments
        showFragment();
    }

    private void initExtrasData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Request code defaults to -1 when the caller sends none and is passed on to the
            // fragment.
            requestCode = intent.getIntExtra("key_shop_request_code", -1);
            showEditorButton = intent.getBooleanExtra("key_shop_show_editor_button", false);
            // Keep "default" when the style extra is absent.
            String style = intent.getStringExtra("key_shop_style_type");
            if (style != null) styleType = style;
            // Assigned directly, so it becomes null when the extra is absent, unlike styleType,
            // which keeps "default".
            titleStyle = intent.getStringExtra("key_title_style");
            interceptSize = intent.getIntExtra("key_intercept_Size", 0);
        }
    }

    private void showFragment() {
        //更换相应的主题风格
        setTheme();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every caller setting read in initExtrasData is handed to the fragment here.
        mCutoutTypeFragment = cutout.CutoutTypeFragment.newInstance(requestCode, styleType, showEditorButton, titleStyle, interceptSize);
        transaction.b(R.id.qll_container, mCutoutTypeFragment);
        transaction.j();
    }

    private void initView() {
        backButton = findViewById(R.id.ivBack);
        titleView = findViewById(R.id.fenvaro_tool_title);
        giftView = findViewById(R.id.gsvQllBox);
        rootLayout = findViewById(R.id.llRoot);
        backButton.setOnClickListener(this);
    }

    //设置背景
    private void setTheme() {
        // A style other than "default" or "white" leaves the layout's own colors.
        if ("default".equals(styleType)) {
            ui.StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.qll_toolbar));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.qll_root_h));
            backButton.clearColorFilter();
            titleView.setTextColor(Color.WHITE);
        } else if ("white".equals(styleType)) {
            ui.StatusBarUtils.setStatusAndNavigationBarColor(this, Color.WHITE, Color.WHITE);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.qll_root_color));
            backButton.setColorFilter(Color.BLACK);
            titleView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onClick(View view) {
        // Only backButton registers this listener, so any click here closes the screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<GiftBean> gifts = RecommendState.getGiftList();
        // The switcher starts only when the view exists and a gift list has already been stored.
        if (giftView != null && gifts != null) {
            giftView.setGift(gifts);
            RecommendState.startGiftSwitch(this, giftView);
        }
    }

    @Override
    public boolean onGiftsLoaded(ArrayList<GiftBean> bean) {
        RecommendState.setGiftList(bean);
        RecommendState.loadGiftIcons(this);
        invalidateOptionsMenu();
        return true;
    }
}
