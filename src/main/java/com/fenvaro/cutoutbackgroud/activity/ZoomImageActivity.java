package com.fenvaro.cutoutbackgroud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenvaro.cutoutbackgroud.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import util.StatusBarUtil;

/**
 * 查看大图
 */
public class ZoomImageActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = ZoomImageActivity.class.getSimpleName();

    private AppCompatImageView ivBack;
    private int topBarMargin;
    private ImageView ivPlaceholder;
    private SubsamplingScaleImageView imageView;

    private RelativeLayout rlRoot;
    private String imagePath;

    private Transition transition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // The content lies behind transparent system bars.
        StatusBarUtil.setImmersiveStatusBar(this, android.R.color.transparent);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setSharedElementEnterTransition(new ui.ZoomTransition());
            window.setSharedElementExitTransition(new ui.ZoomTransition());
            window.setAllowReturnTransitionOverlap(true);
            window.setAllowEnterTransitionOverlap(true);
            // The listener swaps the placeholder for the zoomable view once the enter transition
            // ends. It is removed before finishing or going back so it cannot fire on exit.
            transition = window.getEnterTransition();
            if (transition != null) {
                transition.addListener(transitionListener);
            }
        }
        setContentView(R.layout.fenvaro_activity_zoom_image);
        // initView must run first because loadImage uses its views, and imagePath must be read
        // before loadImage.
        initView();
        initIntentData();
        loadImage();
    }

    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            imagePath = intent.getStringExtra("savePath");
        }
    }

    /**
     * 加载图片
     */
    private void loadImage() {
        //获取顶部栏高度
        topBarMargin = getResources().getDimensionPixelOffset(R.dimen.fenvaro_top_bar_height);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoomImageActivity.this.finishAfterTransition();
            }
        });
        imageView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
            @Override
            public void onCenterChanged(PointF newCenter, int origin) {

            }

            @Override
            public void onScaleChanged(float newScale, int origin) {
                // Any scale change hides the placeholder so it is not left visible behind the
                // zoomed image.
                ivPlaceholder.setVisibility(View.GONE);
            }
        });

        // The placeholder and the zoomable view get the same bitmap. Returning false in both
        // callbacks still lets Glide set the placeholder.
        Glide.with(ivPlaceholder).asBitmap().load(imagePath).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                startPostponedEnterTransition();
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                startPostponedEnterTransition();
                imageView.setImage(ImageSource.bitmap(resource));
                return false;
            }
        }).into(ivPlaceholder);
    }

    //初始化view
    private void initView() {
        //ivPlaceholder
        ivPlaceholder = findViewById(R.id.ivPlaceholder);
        //imageView
        imageView = findViewById(R.id.iv_image);
        imageView.setOnClickListener(this);
        //ivBack
        ivBack = findViewById(R.id.ivZoomBack);
        ivBack.setOnClickListener(this);
        //rlRoot
        rlRoot = findViewById(R.id.rlRoot);

        postponeEnterTransition();
        imageView.setMinimumTileDpi(160);
        imageView.setMinimumDpi(80);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        // The status bar is transparent and content runs under it, so the back button is pushed
        // down by its height.
        setTopMargin(ivBack, statusBarHeight);
    }

    private void setTopMargin(View view, int marginTop) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.topMargin = marginTop;
        view.setLayoutParams(lp);
    }

    @Override
    public void finishAfterTransition() {
        if (transition != null) {
            transition.removeListener(transitionListener);
        }
        // Shows the placeholder and hides the zoomable view before the exit transition, so the
        // placeholder is what animates back.
        ivPlaceholder.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        super.finishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        if (transition != null) {
            transition.removeListener(transitionListener);
        }
        super.onBackPressed();
    }

    private final Transition.TransitionListener transitionListener = new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {

        }

        @Override
        public void onTransitionEnd(Transition transition) {
            ivPlaceholder.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    };

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.ivZoomBack) {
            imageView.setVisibility(View.INVISIBLE);
            ivPlaceholder.setVisibility(View.VISIBLE);
            androidx.core.app.ActivityCompat.finishAfterTransition(this);
        } else if (vId == R.id.iv_image) {
            imageView.setVisibility(View.INVISIBLE);
            ivPlaceholder.setVisibility(View.VISIBLE);
            androidx.core.app.ActivityCompat.finishAfterTransition(this);
        }
    }
}
