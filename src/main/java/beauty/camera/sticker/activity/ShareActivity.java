/*
 * Result screen shown after a photo or video is saved. The intent's data URI is resolved to a file
 * path, and everything else hinges on that path. A preview is shown either by decoding a video
 * frame on a background executor or by loading the image with Glide. Tapping the preview opens a
 * viewer with a shared-element transition, and share sends the file through a chooser. A type
 * extra of 1 selects video handling, and any other value is treated as an image. A banner ad fills
 * the ad container unless ads are removed, and `onDestroy` clears it and shuts the executor down.
 */
package beauty.camera.sticker.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import beauty.camera.sticker.photoeditor.R;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import promotion.RecommendState;

import util.DisplayUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    public static final Uri videoContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private Toolbar toolbar;

    private ImageView thumbnail;
    private LinearLayout shareButtonLayout;
    private ImageView homeButton;
    private FrameLayout adContainer;
    private Uri dataUri;
    /**
     * Null when the URI cannot be resolved; the preview, viewer and share actions are then all
     * skipped.
     */
    private String filePath;
    private int mediaType;
    /**
     * `height` and `width` are read only for video and are forwarded unchanged to the viewer.
     */
    private int height;
    private int width;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();


    public static String getPathFromUri(final Context context, final Uri uri) {
        if (null == uri) return null;
        String data = null;
        final String scheme = uri.getScheme();
        if (null == scheme) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // The `DATA` constant is inherited from `MediaColumns`, so the same query also serves
            // video content URIs.
            final Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    final int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // `getColumnIndex` returns -1 when the provider has no such column.
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Both arguments are required. From API 24 on, a content URI is built through `FileProvider`
     * with authority `<package>.fileprovider`, which must match a provider declared in the
     * manifest; earlier versions use a plain file URI.
     */
    private Uri getShareUri(Context context, File file) {
        if (context == null || file == null) throw new NullPointerException();
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    private void applyWindowStyle() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The navigation bar colour is given as an ARGB hex string.
        window.setNavigationBarColor(Color.parseColor("#E6272727"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
    }

    public void loadThumbnailFromPath(String path) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the single-thread executor; either exception leaves the frame null.
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                Bitmap frameAtTime;
                try {
                    mediaMetadataRetriever.setDataSource(path);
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
                // A null frame is still handed to Glide below rather than skipped.
                Bitmap bitmap = frameAtTime;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A decode that ends after the screen is destroyed loads nothing.
                        if (isDestroyed()) return;
                        // Loads at a 300 dp square with centre crop; `thumbnail(0.2f)` first shows
                        // a copy at 20% size while the full request completes.
                        com.bumptech.glide.Glide.with(ShareActivity.this).load(bitmap)
                                .error(R.drawable.ic_photo_save_failed)
                                .placeholder(R.mipmap.icon_photo6)
                                .override(DisplayUtil.toPx(ShareActivity.this, 300), DisplayUtil.toPx(ShareActivity.this, 300)).centerCrop()
                                .thumbnail(0.2f).into(thumbnail);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sharedThumbnail:
                // Only video passes `type`, `height` and `width`. The transition name `image` has
                // to match the shared view in the target screen.
                if (filePath != null) {
                    Intent intent = new Intent(this, SharingCameraActivity.class);
                    intent.putExtra("file", filePath);
                    if (mediaType == 1) {
                        intent.putExtra("type", 1);
                        intent.putExtra("height", height);
                        intent.putExtra("width",width);


                    }
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, thumbnail, "image");
                    ContextCompat.startActivity(this, intent, options.toBundle());

                }

                break;
            case R.id.top_home:
                Intent intent = new Intent(this, HomePageActivity.class);
                // `CLEAR_TOP` removes any activities above an existing home screen, and this
                // screen finishes as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.sharedBtn:
                if (filePath != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The stream URI comes from `getShareUri`, and the MIME type follows
                    // `mediaType`.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri(this, new File(filePath)));
                    if (mediaType == 1) {

                        shareIntent.setType("video/*");
                    } else {
                        shareIntent.setType("image/*");
                    }
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));

                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        applyWindowStyle();


        Toolbar tb = (Toolbar) findViewById(R.id.sharedToolbar);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tb.getLayoutParams();

        this.toolbar = tb;
        this.toolbar.setLayoutParams(layoutParams);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation icon runs the inherited back behaviour.
                ShareActivity.super.onBackPressed();

            }
        });
        homeButton = findViewById(R.id.top_home);
        thumbnail = findViewById(R.id.sharedThumbnail);
        adContainer = findViewById(R.id.sharedAdvert);
        shareButtonLayout = findViewById(R.id.sharedBtn);
        homeButton.setOnClickListener(this);
        shareButtonLayout.setOnClickListener(this);

        thumbnail.setOnClickListener(this);
        dataUri = getIntent().getData();

        // Without a data URI, setup stops here, so there is no preview, no banner ad, and
        // `filePath` stays null.
        if (dataUri == null) {
            return;
        }
        filePath = getPathFromUri(this, dataUri);
        // A missing extra defaults to 0, which takes the image branch.
        mediaType = getIntent().getIntExtra("type", 0);

        if (filePath != null) {
            if (mediaType == 1) {
                height=getIntent().getIntExtra("height",0);
                width=getIntent().getIntExtra("width",0);
                loadThumbnailFromPath(filePath);
            } else {
                com.bumptech.glide.Glide.with(this).load(filePath)
                        .error(R.drawable.ic_photo_save_failed)
                        .placeholder(R.mipmap.icon_photo6)
                        .override(DisplayUtil.toPx(this, 300), DisplayUtil.toPx(this, 300)).centerCrop()
                        .thumbnail(0.2f).into(thumbnail);
            }
        }
        AdsHelper.getInstance(getApplication()).showBannerAd(getApplicationContext(), adContainer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        // The views are removed from the container first, then the helper is asked to release the
        // banner for that container.
        AdsHelper.getInstance(getApplication()).releaseBannerAd(adContainer);

        if (!executor.isShutdown()) {
            // shutdown lets a running decode finish; its UI callback then finds the screen destroyed.
            executor.shutdown();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so removing ads elsewhere hides the container once this screen
        // comes back.
        if (RecommendState.isAdsRemoved(this)) {
            adContainer.setVisibility(View.GONE);
        }
    }


}
