/*
 * Plays back a just-recorded video taken from the launching intent's data URI. Until playback
 * first starts, it shows a decoded frame from that video as a thumbnail. The video view is resized
 * to the clip's aspect ratio once the view has a size. The shared `videoUri` and `shared` flag
 * decide whether closing deletes the file, so back and close discard an unshared recording, while
 * confirm and edit leave it in place. The thumbnail is decoded on a single background thread that
 * `onDestroy` shuts down. `onCreate` must bind views before `initPlayer`, because player setup
 * touches the bound views.
 */
package beauty.camera.sticker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import ads.AdCallback;

import beauty.camera.sticker.photoeditor.R;
import beauty.camera.sticker.ui.FixedTextureVideoView;

import com.fenvaro.lib.cameracompat.MediaViewModel;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreviewVideoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Its displayed size is set by `fitVideoSize` through `setFixedSize`, not by the layout alone.
     */
    private FixedTextureVideoView videoView;



    /**
     * `startPlayback`, `pausePlayback` and the completion listener each make one of
     * `playLayout`/`pauseLayout` visible and the other invisible, so only one control shows at a
     * time after any of them runs.
     */
    private LinearLayout playLayout;//用于隐藏/显示播放按钮
    private LinearLayout pauseLayout;
    private ImageView playButton;


    private LinearLayout backLayout;
    private ImageView confirmButton;
    private ConstraintLayout editLayout;
    private LinearLayout shareLayout;
    /**
     * Read from the intent data in `initPlayer`; it may stay null, in which case share does
     * nothing and close skips the delete.
     */
    private Uri videoUri;
    /**
     * Set once the share chooser is opened; after that, `closePreview` keeps the file instead of
     * deleting it.
     */
    private boolean shared;
    private AppCompatImageView thumbnail;
    private MediaViewModel viewModel;
    /**
     * Runs the thumbnail decode off the main thread; one thread, so decodes run in submission
     * order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * Discards an unshared recording through the view model before finishing. Both system back and
     * the on-screen back button end up here.
     */
    private void closePreview() {
        if (videoUri != null && !shared) {
            viewModel.delete(videoUri, null, null, getContentResolver());
        }
        finish();
    }

    /**
     * 视频编辑
     */
    private void openEditor() {
        Intent intent = new Intent(this, ShowAndEditorActivity.class);
        // The type extra and the data URI are what the editor receives; the URI is passed as
        // intent data, not as an extra.
        intent.putExtra("extra_camera_type", 2);
        intent.setData(videoUri);
        startActivity(intent);
    }

    //设置全屏
    private void setFullscreenMode() {
        Window window = getWindow();
        // Called from `onResume`, so the immersive flags are re-applied whenever the screen
        // returns to the foreground. They replace whatever visibility flags `setTransparentBars`
        // set in `onCreate`.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // From API 28 on, lets content extend into a display cutout on the short edges instead
            // of being letterboxed.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
    }

    private void setTransparentBars() {
        Window window = getWindow();
        // The translucent flags are cleared first because the explicit bar colours below do not
        // apply while they are set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private void initPlayer() {
        // Obtained before anything else in this method so `closePreview` can use it even when the
        // intent carries no data.
        viewModel = new ViewModelProvider(this).get(MediaViewModel.class);
        if (getIntent() != null) {
            videoUri = getIntent().getData();
            videoView.setVideoURI(videoUri);
            loadThumbnail(videoUri);
        }
        // Rewinds on completion and shows the play control, so the next tap replays from the
        // start.
        videoView.setOnCompletionListener(mp -> {
            videoView.seekTo(0);
            playLayout.setVisibility(View.VISIBLE);//播放完成后，播放按钮可见
            pauseLayout.setVisibility(View.INVISIBLE);
        });
        /*
          注：此处对VideoView进行比例调整
         */

        videoView.post(new Runnable() {
            @Override
            public void run() {
                // Posting to the view's queue defers this until after layout, so `getWidth` and
                // `getHeight` return the laid-out size used for scaling.
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(getApplicationContext(), videoUri);
                    String widthStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String heightStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    // A missing width or height makes `parseInt` throw `NumberFormatException`,
                    // which the `RuntimeException` catch absorbs, leaving the view at its layout
                    // size.
                    int width = Integer.parseInt(widthStr);
                    int height = Integer.parseInt(heightStr);
                    fitVideoSize(width, height, videoView.getWidth(), videoView.getHeight());
                } catch (RuntimeException e) {

                } finally {
                    try {
                        // Released in `finally` so the retriever is freed whether or not the
                        // metadata read succeeded.
                        mediaMetadataRetriever.release();
                    } catch (Exception ex) {
                    }
                }
            }
        });
        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // If the screen is already off when the activity is created, playback is paused and the
        // play control is shown.
        if (!mPowerManager.isScreenOn()) {
            pausePlayback();
        }
    }




    private void bindViews() {
        videoView = findViewById(R.id.video_playView);
        thumbnail = findViewById(R.id.video_thumb_preview);
        // Default 0; the same extra is read again in `loadThumbnail` so the thumbnail and the
        // video share one top offset.
        int img_top_margin = getIntent().getIntExtra("img_top_margin",0);
        getIntent().getIntExtra("img_bottom_margin",0);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();

        layoutParams.topMargin = img_top_margin;

        videoView.setLayoutParams(layoutParams);
        //注册事件
        playLayout = findViewById(R.id.video_linear_play);
        pauseLayout = findViewById(R.id.video_linear_pause);
        playButton = findViewById(R.id.video_play);
        backLayout = findViewById(R.id.video_linear_back);
        confirmButton = findViewById(R.id.video_confirm);
        editLayout = findViewById(R.id.video_linear_edit);
        shareLayout = findViewById(R.id.video_linear_share);

        // All six clickable views share `onClick`, which dispatches on view id.
        playLayout.setOnClickListener(this);
        pauseLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    /**
     * Reached from the pause control, from `onPause`, and from `initPlayer` when the screen is
     * off.
     */
    private void pausePlayback() {
        videoView.pause();
        playLayout.setVisibility(View.VISIBLE);//暂停后，播放按钮可见
        pauseLayout.setVisibility(View.INVISIBLE);
    }

    private void shareMedia(Uri uri) {
        // Set before the chooser starts, so a back press right after sharing no longer deletes the
        // file.
        shared = true;
        Toast.makeText(this, R.string.avatar_save_succeed, Toast.LENGTH_LONG).show();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("video/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }

    private void startPlayback() {
        videoView.start();
        // `GONE` is never undone in this class, so the thumbnail disappears for good after the
        // first start.
        thumbnail.setVisibility(View.GONE);
        playLayout.setVisibility(View.INVISIBLE);//播放时，播放按钮消隐
        pauseLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 按视频的高宽比例设置videoview的尺寸（避免画面变形）。
     */
    public void fitVideoSize(int videoWidth, int videoHeight, int width, int height) {
        // Both sizes are divided by the larger of the two video-to-view ratios, which keeps the
        // aspect ratio and makes the tighter side fill the view. In portrait, a 1920x1080 video in
        // a 720x1280 view gives ratios 2.667 and 0.844; dividing by 2.667 yields 720x405. In
        // landscape, width is compared with the view's height and height with its width. A zero
        // view size makes a ratio infinite, which shrinks both results to 0.
        float max_ratio, my_max;
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            float tx = (float) (videoWidth) / (float) (width);
            float ty = (float) (videoHeight) / (float) (height);
            max_ratio = Math.max(tx, ty);
        } else {
            float tx = (float) (videoWidth) / (float) (height);
            float ty = (float) (videoHeight) / (float) (width);
            max_ratio = Math.max(tx, ty);
        }
        my_max = max_ratio;

        // `ceil` rounds any fractional result up, so a scaled side can exceed the exact quotient
        // by at most one pixel.
        videoWidth = (int) Math.ceil((float) videoWidth / my_max);
        videoHeight = (int) Math.ceil((float) videoHeight / my_max);

        //设置videoView的尺寸
        if (videoView != null) {
            videoView.setFixedSize(videoWidth, videoHeight);

            videoView.postInvalidate();
        }
    }


    @Override
    public void onBackPressed() {
        // System back takes the same delete-unless-shared path as the back button.
        closePreview();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.video_linear_play) {
            startPlayback();
        } else if (id == R.id.video_linear_pause) {
            pausePlayback();
        } else if (id == R.id.video_linear_back) {
            closePreview();
        } else if (id == R.id.video_confirm) {
            // If the interstitial is shown, finishing waits for `onAdClosed`. If
            // `showInterstitialAd` returns false, the screen finishes at once unless it is already
            // finishing. Neither path deletes the video.
            if (!AdsHelper.getInstance(getApplication()).showInterstitialAd(PreviewVideoActivity.this, "", new AdCallback() {
                @Override
                public void onAdShown() {

                }

                @Override
                public void onAdClosed() {
                    PreviewVideoActivity.this.finish();
                }
            })) {
                if(!isFinishing()){
                    finish();

                }
            }

        } else if (id == R.id.video_linear_edit) {
            openEditor();
        } else if (id == R.id.video_linear_share) {
            // Share is a no-op without a URI.
            if (videoUri != null) shareMedia(videoUri);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video);
        // Views must be bound first, because `initPlayer` attaches listeners and layout changes to
        // them.
        bindViews();
        setTransparentBars();
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // `shutdown` stops new submissions but lets an already queued decode run to completion.
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing in `onPause` means leaving the screen always stops playback and shows the play
        // control.
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setFullscreenMode();
    }

    /**
     * Decodes one frame on the executor. Either exception yields a null frame, and a null frame
     * leaves the thumbnail untouched.
     */
    public void loadThumbnail(Uri uri) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                Bitmap frameAtTime;
                try {
                    mediaMetadataRetriever.setDataSource(getApplicationContext(), uri);
                    frameAtTime = mediaMetadataRetriever.getFrameAtTime();
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();

                    frameAtTime = null;
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                    frameAtTime = null;
                } finally {
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception ex) {
                    }

                }
                if (frameAtTime != null) {
                    Bitmap bitmap = frameAtTime;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posting to the thumbnail waits for its layout, so `getWidth` gives
                            // the laid-out width used below.
                            thumbnail.post(new Runnable() {
                                @Override
                                public void run() {
                                    int width = thumbnail.getWidth();
                                    thumbnail.getHeight();
                                    // The height follows the frame's aspect ratio at the view's
                                    // width; a 1080x1920 frame in a 720-wide view gives a ratio of
                                    // 1.778 and a height of 1280.
                                    float aspectRatio = bitmap.getHeight() / (float) bitmap.getWidth();
                                    float height = aspectRatio * width;
                                    Log.e("marginTest","height="+height);
                                    // Uses the same top margin that `bindViews` gave the video
                                    // view, so the thumbnail sits over the video area.
                                    int img_top_margin = getIntent().getIntExtra("img_top_margin",0);
                                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) thumbnail.getLayoutParams();
                                    layoutParams.height = (int) height;
                                    layoutParams.topMargin = img_top_margin;
                                    thumbnail.setLayoutParams(layoutParams);
                                    thumbnail.setImageBitmap(bitmap);
                                }
                            });


                        }
                    });
                }

            }
        });

    }
}
