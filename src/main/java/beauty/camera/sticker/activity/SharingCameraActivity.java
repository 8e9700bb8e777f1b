/*
 * Shows a captured photo or video full screen after a shared-element transition. The "type" intent
 * extra picks the mode (0 for image, anything else for video) and "file" gives the path. For
 * images, Glide fills the placeholder translationImage during the enter transition, and the
 * zoomable tiled view gets the file only when the transition ends. For video, a background thread
 * pulls a frame into the same placeholder, and metadata read after onCreate sizes the texture view
 * to the file's aspect ratio. Playback position is saved in onPause and restored, paused, in
 * onResume.
 */
package beauty.camera.sticker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.transition.ChangeBounds;
import android.transition.ChangeClipBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import beauty.camera.sticker.photoeditor.R;
import beauty.camera.sticker.ui.FixedTextureVideoView;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import compat.LayoutParamsHelper;
import util.StatusBarUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SharingCameraActivity extends AppCompatActivity {
    private ImageView closeButton;
    private RelativeLayout videoLayout;
    private ImageView translationImage;
    private SubsamplingScaleImageView imageView;
    private ImageView playButton;
    private ShareMediaType mediaType;
    private String filePath;
    private FixedTextureVideoView videoView;
    /**
     * Playback position in milliseconds saved by onPause; -1 until then, which onResume treats as
     * "seek to the start".
     */
    private long lastPosition = -1;
    /**
     * Duration in milliseconds from the file's metadata; stays -1 if it can't be read, and then
     * onResume always seeks to 1.
     */
    private long videoDuration = -1;
    /**
     * Created with the activity, but stopCountdown cancels it and sets it to null, so it can't be
     * scheduled again afterwards.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;

    /**
     * Each message with what == 1 is one tick. Starting from 2, the value stopCountdown leaves,
     * three ticks take the count to 1, 0 and then -1. The third tick hides the play button and
     * stops the countdown, which resets the count to 2.
     */
    public Handler countdownHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                countdown--;
                if (countdown == -1) {
                    playButton.setVisibility(View.GONE);
                    countdown = 2;
                    stopCountdown();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Holds its default 0 until stopCountdown first sets it to 2.
     */
    int countdown;
    /**
     * A single background thread used by loadVideoFrame so frame extraction stays off the UI
     * thread; shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The null checks let this run more than once, for example from the handler and again from
     * onDestroy.
     */
    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (countdownHandler != null) {
            // Drops tick messages already queued, so no late decrement follows the reset.
            countdownHandler.removeMessages(1);
        }
        countdown = 2;
    }

    private void setupWindowFlags() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // An ARGB string whose leading E6 alpha gives the navigation bar a mostly opaque dark
        // gray.
        window.setNavigationBarColor(Color.parseColor("#E6272727"));
        // Content is drawn beneath the transparent status bar, which is why onCreate gives the
        // close button a top margin of the status bar height.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private void pauseVideo() {
        videoView.pause();
        playButton.setVisibility(View.VISIBLE);
        // playVideo just hides the button, so the play icon is set here, where the button becomes
        // visible.
        playButton.setBackground(getResources().getDrawable(R.drawable.button_camera_play));
    }

    private void playVideo() {
        videoView.start();
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The placeholder is hidden while the tiled view shows a photo, so it is made visible
        // again to give the exit shared-element transition an image to animate back.
        translationImage.setVisibility(View.VISIBLE);
        androidx.core.app.ActivityCompat.finishAfterTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display cutout modes exist only from Android P (API 28); short-edges lets the window
        // extend into the cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            LayoutParamsHelper.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.activity_sharingcamera);
        setupWindowFlags();
        Intent intent = getIntent();
        filePath = intent.getStringExtra("file");
        // Any value other than 0, including an unexpected one, selects video.
        mediaType = intent.getIntExtra("type", 0) == 0 ? ShareMediaType.Image : ShareMediaType.Video;
        imageView = (SubsamplingScaleImageView) findViewById(R.id.sharing_share);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        translationImage = (ImageView) findViewById(R.id.shared_translation_img);
        videoView = (FixedTextureVideoView) findViewById(R.id.playView);
        playButton = (ImageView) findViewById(R.id.camera_play);
        closeButton = (ImageView) findViewById(R.id.close);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        params.topMargin = StatusBarUtil.getStatusBarHeight(this);
        closeButton.setLayoutParams(params);
        videoLayout = (RelativeLayout) findViewById(R.id.rela_video);

        TransitionSet set = new TransitionSet();
        set.setOrdering(TransitionSet.ORDERING_TOGETHER); // 两个动画同步
        set.addTransition(new ChangeBounds()); // 改变大小
        set.addTransition(new ChangeTransform());
        set.addTransition(new ChangeClipBounds()); // 过渡时候，裁剪图片，过度是是裁剪动画而不是缩放动画
        set.addTransition(new ChangeImageTransform());  // 图片变大
        set.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // The full-resolution file is decoded only after the transition, so the animation
                // runs on the lighter Glide placeholder; max scale 6 allows zooming up to 6x.
                if (mediaType == ShareMediaType.Image) {
                    if (filePath != null) {
                        Log.e("shraeddas", "onTransitionEnd mFile=" + filePath);
                        imageView.setImage(ImageSource.uri(filePath));
                        imageView.setMaxScale(6);
                        translationImage.setVisibility(View.GONE);
                    }
                }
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
        });
        // The same set animates both entering and leaving.
        getWindow().setSharedElementEnterTransition(set);
        getWindow().setSharedElementExitTransition(set);
        getWindow().setSharedElementsUseOverlay(true);
        if (mediaType == ShareMediaType.Video) {
            videoLayout.setVisibility(View.VISIBLE);
            // The texture view stays hidden, and the placeholder shows the extracted frame, until
            // play is first pressed.
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            // The caller's target box, used by fitVideoSize as the space the video must fit into.
            final int height = intent.getIntExtra("height", 0);
            final int width = intent.getIntExtra("width", 0);
            if (filePath != null) {
                this.loadVideoFrame(filePath);
                videoView.setVideoPath(filePath);
            }
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On first play, the still-frame placeholder is swapped out for the live video
                    // view.
                    if (translationImage.getVisibility() == View.VISIBLE) {
                        translationImage.setVisibility(View.INVISIBLE);
                    }
                    if (videoView.getVisibility() == View.GONE) {
                        videoView.setVisibility(View.VISIBLE);
                    }
                    playVideo();
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Rewinds and shows the play button, so the next tap plays from the start.
                    videoView.seekTo(0);
                    playButton.setVisibility(View.VISIBLE);
                }
            });

            // Posted to the main thread, so it runs after onCreate returns. A RuntimeException,
            // including a NumberFormatException from parsing, is swallowed; videoDuration then
            // stays -1 and the view size is left unchanged.
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever mMetaDataRetriever = new MediaMetadataRetriever();
                    try {
                        mMetaDataRetriever.setDataSource(filePath);
                        String durationStr = mMetaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (durationStr != null) {
                            videoDuration = Long.parseLong(durationStr);
                        }
                        String videoWidthStr = mMetaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String videoHeightStr = mMetaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        if (videoWidthStr != null && videoHeightStr != null) {
                            fitVideoSize(Integer.parseInt(videoWidthStr), Integer.parseInt(videoHeightStr), width, height);
                        }
                    } catch (RuntimeException e) {
                    } finally {
                        try {
                            // Released in finally, so the retriever is freed even after a failure;
                            // errors from release itself are ignored.
                            mMetaDataRetriever.release();
                        } catch (Exception ex) {
                        }
                    }
                    videoView.invalidate();
                }
            });
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // If the screen is already off at creation, the video starts in the paused state with
            // the play button showing.
            if (!pm.isScreenOn()) {
                pauseVideo();
            }
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pauseVideo();
                }
            });
        } else {
            videoLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            if (filePath != null) {
                Glide.with(this)
                        .load(filePath)
                        .into(translationImage);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaType == ShareMediaType.Video) {
            // Only video mode gave the texture view a path to release.
            videoView.release();
        }
        stopCountdown();
        // shutdown lets a queued frame extraction finish, and its UI update can still be posted
        // afterwards.
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaType == ShareMediaType.Video) {
            lastPosition = videoView.getCurrentPosition();
            pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaType == ShareMediaType.Video) {
            // After returning from a real pause the video stays paused with the play button
            // showing instead of resuming on its own.
            if (lastPosition > 0) {
                pauseVideo();
            }
            // With lastPosition 5000 and videoDuration 12000, it seeks to 5000. With lastPosition
            // -1 (never paused), 12000 (at the end), or videoDuration -1 (unknown), it seeks to 1
            // ms, so the first frame shows.
            videoView.seekTo(lastPosition <= 0 || lastPosition >= videoDuration ? 1 : (int) lastPosition);
        }
    }

    /**
     * bitmap stays null if setDataSource or getFrameAtTime throws, and setImageBitmap(null) then
     * leaves the placeholder empty.
     */
    public void loadVideoFrame(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(url);
                    bitmap = retriever.getFrameAtTime();
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ex) {
                    }
                }
                final Bitmap finalBitmap = bitmap;
                // Views may only be changed on the UI thread, so the result is handed back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        translationImage.setImageBitmap(finalBitmap);
                    }
                });
            }
        });
    }

    /**
     * 保持宽高比显示视频
     */
    public void fitVideoSize(int videoWidth, int videoHeight, int width, int height) {
        // 计算出view与video的比
        float scale = 0;
        // Takes the larger of the two size ratios so both dimensions fit inside the box. In
        // landscape the box's width and height are swapped. Portrait example: video 1920x1080 into
        // 1080x1920 gives scale = max(1.778, 0.5625) = 1.778, so the target is ceil(1080.0) = 1080
        // by ceil(607.5) = 608.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            scale = Math.max(videoWidth * 1.0f / width, videoHeight * 1.0f / height);
        } else {
            scale = Math.max(videoWidth * 1.0f / height, videoHeight * 1.0f / width);
        }
        // 按照比例重新计算目标宽高
        int targetWidth = (int) Math.ceil(videoWidth / scale);
        int targetHeight = (int) Math.ceil(videoHeight / scale);
        if (videoView != null) {
            videoView.setFixedSize(targetWidth, targetHeight);
        }
    }


    /**
     * Decided once in onCreate from the "type" extra, then checked by every lifecycle method.
     */
    enum ShareMediaType {
        Video, Image
    }
}
