/*
 * Hosts the free background picker in a FreeBackgroundFragment and returns the chosen position to
 * the caller. onCreate reads extras, maps shop style "default" to the dark theme (backgroundType
 * 1) and "white" to the light theme (0), colors the views and system bars, then adds the fragment
 * or picks up the restored one. Back sets RESULT_OK with the fragment's freePosition only when the
 * fragment reports a selection that it has not already handled. The close button finishes without
 * setting a result here.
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

import util.StatusBarUtil;
import v4.FreeBackgroundFragment;

public class FreeBackgroundActivity extends AppCompatActivity implements View.OnClickListener {
    public AppCompatImageView closeButton;
    /**
     * Set in onCreate, either restored or newly created; back reads its result state through this
     * reference.
     */
    public FreeBackgroundFragment freeBackgroundFragment;
    /**
     * Forced to 1 or 0 by the style type; it keeps the extra's value only when the style is
     * neither "default" nor "white".
     */
    public int backgroundType = 0;
    public LinearLayout rootLayout, contentLayout;
    public AppCompatTextView titleView;
    public String shopStyleType = "default";
    public boolean immersiveStatusBar = false;

    @Override
    public final void onBackPressed() {
        FreeBackgroundFragment fragment = freeBackgroundFragment;
        if (fragment != null) {
            // Skipped when the fragment already handled the result or has no selection, so the
            // caller then gets no freePosition from this path.
            if (!fragment.resultHandled && fragment.hasSelection && fragment.getActivity() != null) {
                Intent intent = new Intent();
                intent.putExtra("freePosition", fragment.freePosition);
                fragment.getActivity().setResult(RESULT_OK, intent);
            }
            // Finishes through the fragment's getActivity() even when the check above finds it null, in
            // which case this throws.
            fragment.getActivity().finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pf_activity_shop_free_background);
        closeButton = findViewById(R.id.close_button);
        titleView = findViewById(R.id.title_view);
        contentLayout = findViewById(R.id.content_layout);
        rootLayout = findViewById(R.id.root_layout);
        closeButton.setOnClickListener(this);
        // Kept at -1 when there is no intent or extra, and passed to newInstance as the initial
        // selection argument.
        int selectPosition = -1;
        Intent intent = getIntent();
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            selectPosition = intent.getIntExtra("selectPosition", -1);
            // Uses the key_shop_style_type key; a missing extra yields null, which matches neither
            // branch below.
            shopStyleType = intent.getStringExtra("key_shop_style_type");
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
        }
        // Any other value, including null, skips all view coloring and system bar setup.
        if ("default".equals(shopStyleType)) {
            backgroundType = 1;
            closeButton.setColorFilter(Color.WHITE);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.pf_editor_black));
            contentLayout.setBackgroundColor(getResources().getColor(R.color.pf_editor_black));
            titleView.setTextColor(Color.WHITE);
            if (immersiveStatusBar) {
                StatusBarUtil.setImmersiveStatusBar(this, R.color.pf_editor_black);
                StatusBarUtil.setTopPadding(rootLayout, StatusBarUtil.getStatusBarHeight(this));
            } else {
                // not immersive: fit the system windows and color the system bars
                rootLayout.setFitsSystemWindows(true);
                // Must run after backgroundType is forced above, because applyStatusBarStyle reads
                // it.
                applyStatusBarStyle();
            }
        } else if ("white".equals(shopStyleType)) {
            backgroundType = 0;
            closeButton.clearColorFilter();
            rootLayout.setBackgroundColor(getResources().getColor(R.color.pf_editor_white));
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
        FragmentManager fragmentManager1 = getSupportFragmentManager();
        // On recreation the FragmentManager has already restored the fragment into its container;
        // the early return avoids adding a second one.
        if (savedInstanceState != null && fragmentManager1.findFragmentById(R.id.background_container) instanceof FreeBackgroundFragment) {
            freeBackgroundFragment = (FreeBackgroundFragment) fragmentManager1.findFragmentById(R.id.background_container);
            return;
        }
        FragmentTransaction transaction = fragmentManager1.beginTransaction();
        freeBackgroundFragment = FreeBackgroundFragment.newInstance(backgroundType, selectPosition, true, -1, shopStyleType, 1, false, false);
        transaction.add(R.id.background_container, freeBackgroundFragment);
        transaction.commit();
    }

    /**
     * Non-immersive bar styling, driven by backgroundType: 0 gives light bars with dark icons, and
     * other values leave the icon flags unchanged. The layout flags let content extend under the
     * bars.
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
        if (view.getId() == R.id.close_button) {
            // Finishes without calling setResult on this path.
            finish();
        }
    }
}
