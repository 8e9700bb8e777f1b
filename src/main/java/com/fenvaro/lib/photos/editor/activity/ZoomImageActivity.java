/*
 * Shows one image full screen as the target of a shared-element transition, using a plain
 * thumbnail view and a zoomable SubsamplingScaleImageView. onCreate sets up a transparent window,
 * installs SharedElementTransition for enter and exit, postpones the enter transition and reads
 * the image path from the savePath extra. Leaving by back or finishAfterTransition first detaches
 * transitionListener from the enter transition. A tap and finishAfterTransition also show the
 * thumbnail and hide the zoom view.
 */
package com.fenvaro.lib.photos.editor.activity;

import clicks.CloseClickListener;

import callback.ImageLoadListener;
import callback.SharedTransitionListener;

import android.content.Intent;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.fenvaro.lib.photos.editor.scaleview.SubsamplingScaleImageView;

import events.OnScrollChangedListener;

import transition.SharedElementTransition;

public class ZoomImageActivity extends AppCompatActivity implements View.OnClickListener {
    public AppCompatImageView closeButton;
    public Transition sharedTransition;
    public ImageView thumbnailView;
    public SubsamplingScaleImageView imageView;
    public String imagePath;
    /**
     * A single instance, so removeListener in finishAfterTransition and onBackPressed detaches the
     * same object that addListener attached.
     */
    public final SharedTransitionListener transitionListener = new SharedTransitionListener(this, 0);

    @Override
    public final void finishAfterTransition() {
        if (sharedTransition != null) {
            sharedTransition.removeListener(transitionListener);
        }
        // The thumbnail is shown and the zoom view hidden before the return transition starts.
        thumbnailView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        super.finishAfterTransition();
    }

    @Override
    public final void onBackPressed() {
        if (sharedTransition != null) {
            sharedTransition.removeListener(transitionListener);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the zoom view, whose id is the one looked up for imageView, closes the screen
        // the same way as the other id.
        if (id == 2131362978) {
            imageView.setVisibility(View.INVISIBLE);
            thumbnailView.setVisibility(View.VISIBLE);
            finishAfterTransition();
        } else if (id == 2131364247) {
            imageView.setVisibility(View.INVISIBLE);
            thumbnailView.setVisibility(View.VISIBLE);
            finishAfterTransition();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, and requesting them
        // afterwards throws, so this setup runs before super.onCreate and setContentView.
        requestWindowFeature(12);
        getWindow().getDecorView().setSystemUiVisibility(1280);
        getWindow().setStatusBarColor(0);
        getWindow().clearFlags(134217728);
        getWindow().getDecorView().setSystemUiVisibility(1792);
        getWindow().addFlags(Integer.MIN_VALUE);
        getWindow().setNavigationBarColor(0);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setSharedElementEnterTransition(new SharedElementTransition(1));
            window.setSharedElementExitTransition(new SharedElementTransition(1));
            window.setAllowReturnTransitionOverlap(true);
            window.setAllowEnterTransitionOverlap(true);
            Transition transition = window.getEnterTransition();
            // Kept so the listener can be removed on exit; it is null when the window has no enter
            // transition.
            sharedTransition = transition;
            if (transition != null) {
                transition.addListener(transitionListener);
            }
        }
        setContentView(2131558525);

        thumbnailView = (ImageView) findViewById(2131363212);
        imageView = (SubsamplingScaleImageView) findViewById(2131364247);
        imageView.setOnClickListener(this);
        closeButton = (AppCompatImageView) findViewById(2131362978);
        RelativeLayout topLayout = (RelativeLayout) findViewById(2131363719);
        // The enter transition waits until startPostponedEnterTransition is called.
        postponeEnterTransition();
        imageView.setMinimumTileDpi(160);
        imageView.setMinimumDpi(80);

        int topMargin = 0;
        // The status bar height comes from the platform dimen; when the lookup returns 0, the
        // close button keeps a zero top margin, and otherwise it sits just below the status bar.
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            topMargin = getResources().getDimensionPixelSize(statusBarId);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        params.topMargin = topMargin;
        closeButton.setLayoutParams(params);
        Intent intent = getIntent();
        if (intent != null) {
            // imagePath stays null when the extra or the intent is missing.
            imagePath = intent.getStringExtra("savePath");
        }
        closeButton.setOnClickListener(new CloseClickListener(this, 3));
        imageView.setOnStateChangedListener(new OnScrollChangedListener(this, 27));
        com.bumptech.glide.b_2.e(thumbnailView).b().O(imagePath).M(new ImageLoadListener(this, 0)).K(thumbnailView);
    }
}
