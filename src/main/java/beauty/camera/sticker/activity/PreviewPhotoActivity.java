/*
 * Shows a captured photo full screen, lets the user pick a watermark, and then saves it, shares it
 * or opens it in an editor. onCreate reads the path, orientation and capture time from the Intent,
 * decodes the full-size photo into originalBitmap, builds the watermark list and marks the last
 * saved choice. Picking an item scales the watermark twice: a screen-sized copy goes into the
 * on-screen watermarkImage preview, and a photo-sized copy is drawn onto originalBitmap to make
 * watermarkedBitmap. Save and share write watermarkedBitmap when it is set, and the original
 * otherwise, through the view model. The editor path writes a cache file on a single background
 * thread and posts its path back to the main thread through a weak-reference Handler.
 */
package beauty.camera.sticker.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.photoeditor.R;

import com.fenvaro.lib.cameracompat.MediaViewModel;
import com.fenvaro.lib.photos.editor.PhotoEditor;
import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import util.DisplayUtil;
import util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fileutils.FileNames;
import storage.SaveConstants;

import preference.AppPreferences;
import settings.EditorConfig;

import compat.LayoutParamsHelper;

import adapter.WatermarkAdapter;

import model.WatermarkItem;

import naming.FileNameUtil;

import ads.AdCallback;

/**
 * Handles every tap itself through onClick, switching on the view id, so each new clickable view
 * needs both a case there and a setOnClickListener(this) call in onCreate.
 */
public class PreviewPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Zoomable view that loads the photo straight from imagePath, separate from the decoded
     * bitmaps below, so the watermark is never drawn into it.
     */
    private SubsamplingScaleImageView photoView;
    private LinearLayout backLayout, shareLayout, portraitLayout;
    private ImageView confirmButton, downImage, watermarkImage, watermarkNoneView, watermarkDeleteView;
    private String imagePath;
    private int orientation;
    private long photoTime;

    private WatermarkAdapter watermarkAdapter;
    private ConstraintLayout watermarkPanel, watermarkAddLayout;
    private RecyclerView watermarkRecycler;


    /**
     * One thread, so cache saves and date-text rendering run one at a time, in the order they were
     * queued, off the UI thread; it is shut down in onDestroy.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();


    private AlertDialog dialog;
    /**
     * originalBitmap is decoded once in onCreate and then only read; watermarkedBitmap stays null
     * until a watermark is picked, or is set to originalBitmap by the "none" button; dateBitmap
     * caches the rendered date so it is drawn only once.
     */
    private Bitmap originalBitmap,dateBitmap, watermarkedBitmap;


    /**
     * Set only by the save callback in shareImage; once it is non-null, confirm just finishes and
     * share reuses this uri instead of saving again.
     */
    private Uri savedUri;
    private float density;
    /**
     * Width the watermark artwork is designed for; every scale factor is the actual width divided
     * by this, so a 1440 px wide photo gives 2.0.
     */
    private int designWidth = 720;
    private int defaultIndex = 0;

    /**
     * Folder under the app's files directory where the editor copy is written before PhotoEditor
     * opens it.
     */
    String cacheDir;
    private ActivityWeakHandler handler;
    /**
     * Bound to the main looper so openInEditor runs on the UI thread; the weak reference means a
     * queued message does not keep a closed activity in memory. A message with what 1 must carry
     * the saved file path in obj.
     */
    private static class ActivityWeakHandler extends Handler {

        private final WeakReference<PreviewPhotoActivity> activityRef;

        public ActivityWeakHandler(PreviewPhotoActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            PreviewPhotoActivity activity = activityRef.get();
            // If the activity has already been collected, the message is dropped and no editor
            // opens.
            if (activity != null) {
                // ✅ 访问外部类资源和方法
                switch (msg.what) {
                    case 1:
                        activity.openInEditor((String) msg.obj);
                        break;
                }
            }
        }
    }



    /**
     * Copies src into a new ARGB_8888 bitmap of the same size and draws the watermark at
     * (paddingLeft, paddingTop) at its own pixel size, so src is left unchanged and any part past
     * the edges is clipped. A null src returns null; the watermark must not be null.
     */
    private static Bitmap overlayWatermark(Bitmap src, Bitmap watermark,int paddingLeft, int paddingTop) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Log.e("waterTest","createWaterMaskBitmap  width="+w+"  height="+h+"  watermark.getWidth="+watermark.getWidth()+"  watermark.getHeight="+watermark.getHeight()+"  paddingLeft="+paddingLeft+"  paddingTop="+paddingTop);
        int ww = watermark.getWidth();
        int wh = watermark.getHeight();

        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas cv = new Canvas(newb);

        cv.drawBitmap(src, 0, 0, null);
        // The destination rect matches the watermark's own size, so nothing is scaled here; the
        // prepare methods scale it to the photo beforehand.
        RectF rectf = new RectF(paddingLeft, paddingTop, paddingLeft + ww, paddingTop + wh);
        cv.drawBitmap(watermark, null, rectf,null);
        cv.save();
        cv.restore();
        return newb;
    }

    /**
     * Works out the top offset so the watermark's bottom edge sits bottomMargin pixels above the
     * bottom of src. Example: a 1920 px tall photo, a 120 px watermark and a 16 px margin give a
     * top of 1920 − 120 − 16 = 1784.
     */
    public static Bitmap overlayWatermarkAtBottom(Context context, Bitmap src, Bitmap watermark,
                                           int paddingLeft, int bottomMargin) {
        int targetTop = src.getHeight() - watermark.getHeight() - bottomMargin;
        return overlayWatermark(src, watermark, paddingLeft, targetTop);
    }




    /**
     * Opens the editor on the cache file made by the portrait button, with saving into SAVE_DIR, a
     * share button and the toolbar turned on, in single mode; only the handler's what-1 message
     * calls it.
     */
    private void openInEditor(String imagePath) {
        PhotoEditor.Builder builder = new PhotoEditor.Builder(this);
        builder.setImageUri(Uri.fromFile(new File(imagePath)));
        builder.setSaveDir(SaveConstants.SAVE_DIR);
        builder.setSaveEnabled(true);
        // 主题风格
        builder.setTheme("default");
        // 是否显示分享按钮
        builder.setShowShare(true);
        builder.setConfig(EditorConfig.getInstance().getConfig());
        builder.setShowToolbar(true);
        builder.setMode("single");
        builder.build().start();
    }


    /**
     * Hides the navigation bar and lays content out full screen with sticky immersive mode, so a
     * swipe shows the bars only for a moment. On API 28 and above the window may also draw into a
     * short-edge cutout. onResume calls it so the flags are set again each time the activity comes
     * back.
     */
    private void hideSystemUi() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            LayoutParamsHelper.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                onBackPressed();
                break;
            case R.id.photo_confirm:
                // On the first confirm, the photo is saved. If the ad helper shows an
                // interstitial, it returns true and the save waits for onAdClosed. If it returns
                // false, the save runs at once, so either way it runs only once.
                if (savedUri == null) {
                    if (imagePath == null) return;
                    if (!AdsHelper.getInstance(getApplication()).showInterstitialAd(this, "", new AdCallback() {
                        @Override
                        public void onAdShown() {
                        }

                        @Override
                        public void onAdClosed() {
                            saveImage();
                        }
                    })) {
                        saveImage();
                    }
                } else {
                    // The photo was already saved by a share, so confirm just closes the screen.
                    finish();
                }
                break;

            case R.id.linear_photo_share:
                if (imagePath == null) return;
                // Not saved yet: shareImage saves first and opens the chooser from its callback;
                // later shares reuse savedUri.
                if (savedUri == null) {
                    shareImage();
                    Toast.makeText(this, R.string.save_image, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    //设置分享的图片路径 uri
                    intent.putExtra(Intent.EXTRA_STREAM, savedUri);
                    //设置分享的内容的类型（image表示分享图片）
                    intent.setType("image/*");
                    startActivity(Intent.createChooser(intent, getString(R.string.share)));
                }
                break;

            case R.id.linear_portrait:
                // Writes the current image, watermarked when one is set, to cacheDir on the
                // executor. It then posts the path with what 1 so the editor starts on the main
                // thread. Nothing happens if the photo failed to decode.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String name = "HDCamera_" + FileNames.timestamp();
                        if (originalBitmap != null) {
                            String cutPath = ImageUtil.saveBitmap(cacheDir, name,watermarkedBitmap==null?originalBitmap:watermarkedBitmap);
                            Message msg = new Message();
                            msg.obj = cutPath;
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }
                });
                break;

            // Tapping the photo or the down arrow closes the watermark panel.
            case R.id.camera_image:
            case R.id.downImage:
                hideWatermarkPanel();
                break;


            // Tapping the preview icon or the delete icon opens the panel; removing the watermark
            // itself is done by the "none" item.
            case R.id.watermarkImage:
                showWatermarkPanel();
                break;
            case R.id.watermark_ic_delete:
                showWatermarkPanel();
                break;

            case R.id.watermark_none:
                // Puts the preview icon back to a 30 dp square. watermarkedBitmap becomes the
                // plain original so save and share write it without a mark. The removal flag is
                // stored so restoreWatermarkSelection hides the add layout on the next launch.
                ConstraintLayout.LayoutParams watermarkPara = (ConstraintLayout.LayoutParams) watermarkImage.getLayoutParams();
                watermarkPara.height = DisplayUtil.toPx(this, 30.0f);
                watermarkPara.width = DisplayUtil.toPx(this, 30.0f);
                // density is cast to int before the multiply, so density 2.75 gives 2 × 8 = 16,
                // which is then passed to toPx as a dp value.
                watermarkPara.bottomMargin = DisplayUtil.toPx(this, (int) density * 8);
                watermarkPara.leftMargin = DisplayUtil.toPx(this, 30.0f);
                watermarkImage.setLayoutParams(watermarkPara);
                watermarkedBitmap = originalBitmap;
                watermarkImage.setVisibility(View.INVISIBLE);
                hideWatermarkPanel();
                watermarkAddLayout.setVisibility(View.GONE);
                AppPreferences.getInstance(this).putBoolean("key_remove_water_mar", true);//记录已移除水印
                break;
        }
    }


    private MediaViewModel imageSaver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("waterTest","PreviewPhotoActivity  onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Cache path used by the portrait button when it writes the editor copy.
        cacheDir = getApplicationContext().getFilesDir() + "/cache/pics";

        handler = new PreviewPhotoActivity.ActivityWeakHandler(this);

        // Taken from ViewModelProvider so the saver belongs to this activity.
        imageSaver = new ViewModelProvider(PreviewPhotoActivity.this).get(MediaViewModel.class);

        density = getResources().getDisplayMetrics().density;

        if (android.os.Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            LayoutParamsHelper.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(lp);
        }


        photoView = findViewById(R.id.camera_image);
        imagePath = getIntent().getStringExtra("path");
        // The orientation extra is sent as a String and parsed; a missing or non-numeric value
        // throws here and stops onCreate.
        orientation = Integer.parseInt(getIntent().getStringExtra("orientation"));
        // Missing time gives 0, and the date watermark is then never drawn.
        photoTime = getIntent().getLongExtra("time", 0);

        // The caller's margins place the preview so it lines up with where the camera screen
        // framed the image.
        int imgTopMargin = getIntent().getIntExtra("img_top_margin", 0);
        int imgBottomMargin = getIntent().getIntExtra("img_bottom_margin", 0);
        ConstraintLayout.LayoutParams lp  = (ConstraintLayout.LayoutParams) photoView.getLayoutParams();
        lp.topMargin = imgTopMargin;
        lp.bottomMargin = imgBottomMargin;
        photoView.setLayoutParams(lp);
        photoView.setImage(ImageSource.uri(imagePath));
        photoView.setMaxScale(6f);

        backLayout = findViewById(R.id.linear_back);
        confirmButton = findViewById(R.id.photo_confirm);
        portraitLayout = findViewById(R.id.linear_portrait);
        shareLayout = findViewById(R.id.linear_photo_share);

        watermarkPanel = findViewById(R.id.watermarkConstraint);
        watermarkRecycler = findViewById(R.id.watermarkRecycler);
        watermarkAddLayout = findViewById(R.id.watermarkConstraintAdd);

        watermarkImage = findViewById(R.id.watermarkImage);
        watermarkDeleteView = findViewById(R.id.watermark_ic_delete);



        downImage = findViewById(R.id.downImage);
        watermarkNoneView = findViewById(R.id.watermark_none);

        photoView.setOnClickListener(this);

        backLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        portraitLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        watermarkImage.setOnClickListener(this);
        watermarkDeleteView.setOnClickListener(this);

        downImage.setOnClickListener(this);
        watermarkNoneView.setOnClickListener(this);


        // Order matters: the list and adapter must exist before restoreWatermarkSelection uses
        // them. That call only sets the adapter's selection and does not build watermarkedBitmap
        // itself.
        setupWatermarkList();  //初始化修图元素列表
        loadOriginalBitmap();  //获取原图

        restoreWatermarkSelection(); //读取已选编辑内容


    }




    /**
     * Last item the user tapped; assigned on every click.
     */
    private WatermarkItem selectedWatermark;

    /**
     * 将 URI 图片加载为 Bitmap（上下文来自 Activity）
     */
    private void loadOriginalBitmap() {
        try {
            Uri uri = Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".fileprovider",
                    new File(imagePath))
                    : Uri.fromFile(new File(imagePath));

            originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 初始化水印列表、点击事件
     */
    private List<WatermarkItem> watermarkItems;
    /**
     * Builds the seven items in a fixed order in a horizontal list. findWatermarkIndex returns
     * positions in this list, so reordering changes which item a saved name maps to, and index 0
     * is the default. The time item at index 1 uses its thumbnail for both images because its real
     * overlay is the rendered date.
     */
    private void setupWatermarkList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        watermarkRecycler.setLayoutManager(linearLayoutManager);

        watermarkItems= new ArrayList<>();
        watermarkItems.add(new WatermarkItem("watermark_ic_mark1_default", R.mipmap.watermark_ic_mark1_thumbnail,R.mipmap.watermark_ic_mark1_default));
        watermarkItems.add(new WatermarkItem("watermark_ic_time", R.mipmap.watermark_ic_mark0_thumbnail,R.mipmap.watermark_ic_mark0_thumbnail));
        watermarkItems.add(new WatermarkItem("watermark_ic_mark2_default", R.mipmap.watermark_ic_mark2_thumbnail,R.mipmap.watermark_ic_mark2_default));
        watermarkItems.add(new WatermarkItem("watermark_ic_mark3_default", R.mipmap.watermark_ic_mark3_thumbnail,R.mipmap.watermark_ic_mark3_default));
        watermarkItems.add(new WatermarkItem("watermark_ic_mark4_default", R.mipmap.watermark_ic_mark4_thumbnail,R.mipmap.watermark_ic_mark4_default));
        watermarkItems.add(new WatermarkItem("watermark_ic_mark5_default", R.mipmap.watermark_ic_mark5_thumbnail,R.mipmap.watermark_ic_mark5_default));
        watermarkItems.add(new WatermarkItem("watermark_ic_mark6_default", R.mipmap.watermark_ic_mark6_thumbnail,R.mipmap.watermark_ic_mark6_default));
        watermarkAdapter = new WatermarkAdapter(this, watermarkItems);
        watermarkRecycler.setAdapter(watermarkAdapter);
        watermarkAdapter.setOnItemClickListener(new WatermarkItemClickListener());
    }
    class WatermarkItemClickListener implements WatermarkAdapter.OnItemClickListener{
        @Override
        public void onItemClick(WatermarkItem item) {
            Log.e("adlayout","OnItemClicked  name="+item.getName()+" imgres="+item.getImageRes()+"  R.mipmap.watermark_ic_add="+R.mipmap.watermark_ic_add);
            selectedWatermark = item;
            // The time item uses the cached date bitmap if there is one; otherwise the date is
            // rendered on the executor and the overlay is built back on the UI thread. When
            // photoTime is 0 nothing is rendered and watermarkedBitmap keeps its old value.
            if (item.getName() == "watermark_ic_time") {
                if (dateBitmap != null && originalBitmap!=null) {
                    Bitmap watermarkBitmap = prepareWatermarkFromBitmap(dateBitmap);
                    // The overlay sits 5 dp in from the left and (int) density × 8 px above the
                    // photo's bottom edge.
                    watermarkedBitmap = overlayWatermarkAtBottom(PreviewPhotoActivity.this, originalBitmap, watermarkBitmap, DisplayUtil.toPx(PreviewPhotoActivity.this, 5f), (int) density * 8);


                } else {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (photoTime!=0) {
                                dateBitmap = createDateBitmap(photoTime);
                                // Back on the UI thread, because prepareWatermarkFromBitmap
                                // changes watermarkImage's layout.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (originalBitmap!=null) {
                                            Bitmap watermarkBitmap = prepareWatermarkFromBitmap(dateBitmap);
                                            watermarkedBitmap = overlayWatermarkAtBottom(PreviewPhotoActivity.this, originalBitmap, watermarkBitmap, DisplayUtil.toPx(PreviewPhotoActivity.this, 5f), (int) density * 8);
                                        }

                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                // Returns null when the photo failed to decode, so the overlay is built only when
                // both bitmaps exist.
                Bitmap watermarkBitmap = prepareWatermarkFromResource(item.getImageRes());
                if (originalBitmap!=null&&watermarkBitmap != null) {
                    watermarkedBitmap = overlayWatermarkAtBottom(PreviewPhotoActivity.this, originalBitmap, watermarkBitmap, DisplayUtil.toPx(PreviewPhotoActivity.this, 5f), (int) density * 8);
                }
            }

            // Saves the choice and clears the removal flag, so the next launch shows the add
            // layout again and selects this item.
            AppPreferences.getInstance(PreviewPhotoActivity.this).putString("pref_watermar", item.getName());
            AppPreferences.getInstance(PreviewPhotoActivity.this).putBoolean("key_remove_water_mar", false);
        }
    }


    /**
     * 获取已选编辑内容
     */
    private void restoreWatermarkSelection() {
        String lastName = AppPreferences.getInstance(this).getString("pref_watermar", null);
        if (!AppPreferences.getInstance(this).getBoolean("key_remove_water_mar", false)) {
            if (lastName != null) {
                watermarkAdapter.setSelectedIndex(findWatermarkIndex(lastName));
            }else{
                if (watermarkAdapter!=null) {
                    watermarkAdapter.setSelectedIndex(0);
                }
            }

        }else{
            watermarkAddLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The file name comes from the capture time. The watermarked image is preferred, and the
     * screen closes on the UI thread once the save callback fires. If neither bitmap exists,
     * nothing is saved and the activity stays open.
     */
    private void saveImage() {
        long time = photoTime;
        String fileName = FileNameUtil.createFileName(time);
        if (watermarkedBitmap!=null) {
            imageSaver.savePhoto(watermarkedBitmap, SaveConstants.SAVE_DIR, fileName, time, null, orientation, new MediaViewModel.OnSaveListener() {
                @Override
                public void onSaved(@Nullable Uri uri) {
                    Log.e("saveImage","uri="+uri);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }, getContentResolver(), "jpeg");
        }else if (originalBitmap!=null) {
            imageSaver.savePhoto(originalBitmap, SaveConstants.SAVE_DIR, fileName, time, null, orientation, new MediaViewModel.OnSaveListener() {
                @Override
                public void onSaved(@Nullable Uri uri) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }, getContentResolver(), "jpeg");
        }
    }

    private void shareImage() {
        Bitmap bmp = watermarkedBitmap==null?originalBitmap:watermarkedBitmap;
        long time = photoTime;
        String fileName = FileNameUtil.createFileName(time);
        imageSaver.savePhoto(bmp, SaveConstants.SAVE_DIR, fileName, time, null, orientation, new MediaViewModel.OnSaveListener() {
            @Override
            public void onSaved(@Nullable Uri uri) {
                savedUri = uri;
                Intent intent = new Intent(Intent.ACTION_SEND);
                //设置分享的图片路径 uri
                intent.putExtra(Intent.EXTRA_STREAM, savedUri);
                //设置分享的内容的类型（image表示分享图片）
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, getString(R.string.share)));
            }
        }, getContentResolver(), "jpeg");
    }




    /**
     * inScaled false decodes the artwork at its real pixel size, whatever the screen density.
     * Photo width / 720 scales the copy returned for drawing onto the photo, and screen width /
     * 720 scales the preview. Example: a 300 px wide mark on a 3000 px photo becomes 1250 px, and
     * on a 1080 px screen 450 px. Returns null if originalBitmap is missing.
     */
    private Bitmap prepareWatermarkFromResource(int imgId) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inScaled = false;
        Bitmap watermarkBitmap = BitmapFactory.decodeResource(getResources(), imgId,op);
        Bitmap lastWatermarkBitmap = null;
        if (originalBitmap!=null) {
            double scale = ((double) originalBitmap.getWidth()) / designWidth;
            lastWatermarkBitmap = scaleBitmap(watermarkBitmap, scale, scale);
        }

        double watermarkScale = (double)getResources().getDisplayMetrics().widthPixels/designWidth;
        Bitmap watermarkBitmapScale = scaleBitmap(watermarkBitmap, watermarkScale, watermarkScale);

        ConstraintLayout.LayoutParams watermarkPara = (ConstraintLayout.LayoutParams) watermarkImage.getLayoutParams();
        int waterHeight =watermarkBitmapScale.getHeight();
        int waterWidth = watermarkBitmapScale.getWidth();
        watermarkPara.height = waterHeight;
        watermarkPara.width = waterWidth;
        watermarkPara.bottomMargin = (int) density * 8;
        watermarkPara.leftMargin= DisplayUtil.toPx(this, 10.0f);
        watermarkImage.setLayoutParams(watermarkPara);
        watermarkImage.setImageBitmap(watermarkBitmapScale);
        return lastWatermarkBitmap;
    }

    /**
     * Same two scalings as prepareWatermarkFromResource, but for a bitmap already in memory;
     * originalBitmap must not be null, which both callers check first.
     */
    private Bitmap prepareWatermarkFromBitmap(Bitmap bmp) {
        double scale = ((double) originalBitmap.getWidth()) / designWidth;
        Bitmap lastWatermarkBitmap = scaleBitmap(bmp, scale, scale);
        double watermarkScale = (double)getResources().getDisplayMetrics().widthPixels/designWidth;

        Bitmap watermarkBitmap = scaleBitmap(bmp, watermarkScale, watermarkScale);

        ConstraintLayout.LayoutParams watermarkPara = (ConstraintLayout.LayoutParams) watermarkImage.getLayoutParams();
        int waterHeight =watermarkBitmap.getHeight();
        int waterWidth = watermarkBitmap.getWidth();
        watermarkPara.height = waterHeight;
        watermarkPara.width = waterWidth;
        watermarkPara.bottomMargin = (int) density * 8;
        watermarkPara.leftMargin= DisplayUtil.toPx(this, 10.0f);
        watermarkImage.setLayoutParams(watermarkPara);
        watermarkImage.setImageBitmap(watermarkBitmap);
        return lastWatermarkBitmap;
    }

    /**
     * 将拍摄时间绘制为水印图片
     */
    private Bitmap createDateBitmap(long time) {
        // SimpleDateFormat uses the device's default locale and time zone, so the same capture
        // time can show a different day on another device.
        return createTextBitmap(new SimpleDateFormat("yyyy.MM.dd").format(new Date(time)));
    }

    /**
     * 将文字以白色绘制到透明背景的图片上
     */
    private Bitmap createTextBitmap(String text) {
        Paint paint = new Paint();
        Rect bounds = new Rect();
        int width;
        int height;
        if (text != null) {
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(10.0f);
            paint.setTextSize(DisplayUtil.toPx(getApplicationContext(), 13.0f));
            paint.getTextBounds(text, 0, text.length(), bounds);
            width = bounds.width();
            height = bounds.height() * 2;
        } else {
            width = 0;
            height = 0;
        }
        new Paint().setAlpha(0);
        width += 10;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 5.0f, (height + bounds.height()) / 2, paint);
        canvas.save();
        canvas.restore();
        return bitmap;
    }


    /**
     * Runs only while the panel is GONE. It compares drawable constant states to hide the preview
     * icon while it still shows the "add" placeholder, hides the delete icon, and grows the panel
     * from 0 to dp_160.
     */
    private void showWatermarkPanel() {
        if (watermarkPanel == null) return;
        if (watermarkPanel.getVisibility() == View.GONE) {
            Drawable myCurrDrawable1 = watermarkImage.getDrawable().getCurrent();
            Drawable myCurrDrawable2 = ContextCompat.getDrawable(PreviewPhotoActivity.this, R.mipmap.watermark_ic_add);
            if (myCurrDrawable1.getConstantState().equals(myCurrDrawable2.getConstantState())) {
                watermarkImage.setVisibility(View.INVISIBLE);
            } else {
                watermarkImage.setVisibility(View.VISIBLE);
            }
            watermarkDeleteView.setVisibility(View.GONE);
            showWithAnimation(watermarkPanel, (int) getResources().getDimension(R.dimen.dp_160));
        }
    }

    /**
     * Runs only while the panel is VISIBLE. It shows the preview icon again, shows the delete icon
     * only when a real watermark is shown rather than the "add" placeholder, and collapses the
     * panel.
     */
    private void hideWatermarkPanel() {
        if (watermarkPanel == null) return;
        if (watermarkPanel.getVisibility() == View.VISIBLE) {
            if (watermarkImage.getVisibility() == View.INVISIBLE) {
                watermarkImage.setVisibility(View.VISIBLE);
            }

            Drawable myCurrDrawable1 = watermarkImage.getDrawable().getCurrent();
            Drawable myCurrDrawable2 = ContextCompat.getDrawable(PreviewPhotoActivity.this, R.mipmap.watermark_ic_add);
            if (myCurrDrawable1.getConstantState().equals(myCurrDrawable2.getConstantState())) {
                watermarkDeleteView.setVisibility(View.GONE);
            } else {
                watermarkDeleteView.setVisibility(View.VISIBLE);
            }
            hideWithAnimation(watermarkPanel, (int) getResources().getDimension(R.dimen.dp_160));
        }
    }




    /**
     * Returns the position of the first item with that name. It returns 0 when the name is null,
     * the list is empty or nothing matches, so an unknown saved name falls back to the first
     * watermark.
     */
    public int findWatermarkIndex(String name) {
        int returnIndex=0;
        if (watermarkItems!=null && watermarkItems.size()>0 && name!=null){
            for (int i = 0; i <watermarkItems.size() ; i++) {
                if (name.equals(watermarkItems.get(i).getName())) {
                    returnIndex =i;
                    break;
                }
            }
        }else{
            return 0;
        }
        return returnIndex;
    }


    /**
     * A zero factor or a null source returns the source unchanged. Otherwise a scaled, filtered
     * copy is made; for example 0.5 turns 200 × 100 into 100 × 50.
     */
    public Bitmap scaleBitmap(Bitmap sourceBitmap, double scaleX, double scaleY) {
        if (scaleX == 0 || scaleY == 0 || sourceBitmap == null) {
            return sourceBitmap;
        }
        int sWidth = sourceBitmap.getWidth();
        int sHeight = sourceBitmap.getHeight();
        Matrix m = new Matrix();
        m.postScale((float)scaleX, (float)scaleY);
        return Bitmap.createBitmap(sourceBitmap, 0, 0, sWidth, sHeight, m, true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets tasks already queued finish but accepts no new ones.
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes a dialog that is still showing when the activity pauses.
        if (dialog != null && dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    /**
     * Animates the height down to 0 and sets GONE only at the end, so the panel gives up its
     * layout space after it has collapsed.
     */
    public void hideWithAnimation(final View view, int maxHeight) {
        if (view == null) return;
        ValueAnimator animator = createHeightAnimator(view, maxHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }


    public void showWithAnimation(View view, int maxHeight) {
        if (view == null) return;
        // Made VISIBLE first so each animation frame is drawn; the height starts from 0.
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = createHeightAnimator(view, 0, maxHeight);
        animator.start();
    }



    /**
     * Each frame writes the animated int into the view's layout height and sets the params again
     * to trigger a relayout; the animator uses the default duration and interpolator.
     */
    private ValueAnimator createHeightAnimator(final View view, int startHeight, int endHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = value;
                view.setLayoutParams(params);
            }
        });
        return animator;
    }

}
