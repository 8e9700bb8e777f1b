package com.fenvaro.lib.photos.editor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.fenvaro.aicutoutlib.AiCutoutLibraryActivity;
import com.fenvaro.aicutoutlib.view.MyAiCutoutView;
import com.fenvaro.lib.cameracompat.MediaViewModel;
import com.fenvaro.cutout.model.CutoutData;
import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;
import com.fenvaro.lib.photos.editor.view.ColorChangeCallback;
import com.fenvaro.lib.photos.editor.view.ColorPickerController;
import com.fenvaro.lib.photos.editor.view.ColorWheelOwner;
import com.fenvaro.lib.photos.editor.view.EditorPanel;
import com.fenvaro.lib.photos.editor.widget.CircleColorView;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorColorPickerView;
import com.fenvaro.lib.photos.editor.widget.EditorColorWheelView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.EditorLayerView;
import com.fenvaro.lib.photos.editor.widget.EnergyCurveView;
import com.fenvaro.lib.photos.stickershop.activity.FreeBackgroundActivity;
import com.fenvaro.photos.imagefilters.FilterRegistry;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterRosy;
import com.fenvaro.photos.imagefilters.ImageFilterSketch;
import com.fenvaro.photos.imagefilters.ImageFilterSkinWhiten;
import com.fenvaro.photos.imagefilters.params.FilterParams;
import com.fenvaro.photos.imagefilters.params.ValueParams;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.lib.photos.stickershop.activity.PosterShopActivity;
import com.fenvaro.lib.photos.stickershop.activity.ShopActivity;
import com.fenvaro.lib.photos.stickershop.activity.SplicingShopActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import buffer.Buffer;
import callbacks.PhotoEditorScrollCallback;
import edit.CurvesEdit;
import edit.EditResult;
import editor.CropEditor;
import editor.EditorController;
import processing.ImageTask;
import processing.ProcessingBinder;

import color.CustomColorItem;
import crop.CropRatio;
import layers.ImageLayer;
import editor.EditorHelper;
import manager.EditorManager;
import types.EditorType;

/**
 * The photo editor on the image that PhotoEditor's builder names. It saves the image with the save
 * settings (folder, format, quality, longest side), which EditorSettingActivity changes; the saved file
 * opens full screen in ZoomImageActivity. Under the photo, its colour histogram; the colour tool picks a
 * colour (hue bar and saturation-value square) into its swatch; the crop tool keeps, on save, what lies
 * in its frame (free or at a ratio). The shop button opens the shop of the editor type. While open,
 * it is the EditorHelper that the shops read from EditorManager.
 * The photo is the first layer of the editor's engine (CropEditor), shown by EditorView. The curves tool
 * (EditorCurvesView) maps the colours through its tone curves; the filter tool applies one filter of
 * FilterRegistry at the value on its slider, shown through the processing service; the cutout tool
 * erases parts of the photo with a brush (MyAiCutoutView over the tiled EditorCutoutBgView). A save
 * applies filter, curves, cutout and crop.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorHelper, EditorController, ColorPickerController, View.OnClickListener {
    public static final int REQUEST_SETTINGS = 34;
    public static final int REQUEST_SHOP = 35;

    public EditorType editorType = EditorType.Single;
    public Uri imageUri;
    public String styleType;
    public String savePath;
    public String saveFormat = "JPEG";
    public int saveQuality = 100;
    public int saveSize = 1920;
    /** The file (or MediaStore Uri) of the last save, null before one. */
    public String savedPath;
    public SharedPreferences preferences;
    public EditorView imageView;
    /** The editor's engine: its layer stack holds the photo as shown. */
    public CropEditor editor;
    public boolean hasScrolled;
    public boolean skipScrollUpdate;
    public EditorPanel editorPanel;
    public final EditHelper editHelper = new EditHelper();
    /** The curves edits in force, none at first. */
    public List<CurvesEdit> edits = new ArrayList<>();
    public EditorCurvesView curvesView;
    /** The filter tool: its list of filters, the one chosen (null for none) and the slider of its value. */
    public View filterPanel;
    public FilterParams filterParams;
    public SeekBar filterSlider;
    public ProcessingService processingService;
    /** The photo with the filter applied, from the processing service; null without a filter. */
    public Bitmap filteredPreview;
    public Bitmap preview;
    /** The cutout tool: the brush over the photo. */
    public View cutoutPanel;
    public MyAiCutoutView cutoutView;
    public View viewButton;
    /** The photo's red, green and blue histogram. */
    public EnergyCurveView histogramView;
    /** The colour tool: saturation-value square, hue bar and the swatch of the picked colour. */
    public View colorPanel;
    public EditorColorPickerView colorPicker;
    public EditorColorWheelView colorWheel;
    public CircleColorView colorSwatch;
    public int pickedColor;
    /** The crop tool: the frame over the photo and its ratios; a save keeps what lies in the frame. */
    public CropControllerView cropView;
    public View cropPanel;
    /** The picture's layers as thumbnails; the photo is the first. */
    public ViewGroup layerStrip;
    public int imageWidth;
    public int imageHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity_photo_editor);
        Intent intent = getIntent();
        imageUri = intent.getParcelableExtra(PhotoEditor.KEY_IMAGE_URI);
        editorType = EditorType.fromMode(intent.getStringExtra(PhotoEditor.KEY_EDIT_MODE));
        styleType = intent.getStringExtra(PhotoEditor.KEY_STYLE);
        if (styleType == null) {
            styleType = "default";
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        savePath = preferences.getString("save_path", intent.getStringExtra(PhotoEditor.KEY_SAVE_PATH));
        if (TextUtils.isEmpty(savePath)) {
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
        }
        saveFormat = preferences.getString("save_image_format", saveFormat);
        saveQuality = preferences.getInt("save_image_quality", saveQuality);
        saveSize = preferences.getInt("save_image_size", saveSize);
        EditorManager.instance().editorHelper = this;

        imageView = findViewById(R.id.editor_image);
        EditorScrollView toolScroll = findViewById(R.id.editor_tool_scroll);
        toolScroll.setOnScrollChangedListener(new PhotoEditorScrollCallback(this));
        curvesView = findViewById(R.id.editor_curves_view);
        curvesView.setController(this);
        findViewById(R.id.editor_curves).setOnClickListener(this);
        filterPanel = findViewById(R.id.editor_filter_panel);
        ViewGroup filters = findViewById(R.id.editor_filter_list);
        for (ImageFilter.FilterDescriptor<?> descriptor : FilterRegistry.getDescriptors()) {
            Button button = new Button(this);
            button.setText(descriptor.getKey());
            button.setTag(descriptor.getKey());
            button.setOnClickListener(v -> selectFilter((String) v.getTag()));
            filters.addView(button);
        }
        filterSlider = findViewById(R.id.editor_filter_value);
        filterSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setFilterValue(progress + filterRange()[0]);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                previewFilter();
            }
        });
        findViewById(R.id.editor_filter).setOnClickListener(this);
        cutoutPanel = findViewById(R.id.editor_cutout_panel);
        cutoutView = findViewById(R.id.editor_cutout_view);
        findViewById(R.id.editor_cutout).setOnClickListener(this);
        bindService(new Intent(this, ProcessingService.class), serviceConnection, BIND_AUTO_CREATE);
        viewButton = findViewById(R.id.editor_view);
        histogramView = findViewById(R.id.editor_histogram);
        colorPanel = findViewById(R.id.editor_color_panel);
        colorPicker = findViewById(R.id.editor_color_picker);
        colorWheel = findViewById(R.id.editor_color_wheel);
        colorSwatch = findViewById(R.id.editor_color_swatch);
        ColorWheelOwner colorOwner = new ColorWheelOwner(this, this);
        colorWheel.setOnEditorColorChangedListener(colorOwner);
        colorPicker.setOnEditorColorChangedListener(new ColorChangeCallback(colorOwner));
        findViewById(R.id.editor_color).setOnClickListener(this);
        cropView = findViewById(R.id.editor_crop);
        cropPanel = findViewById(R.id.editor_crop_panel);
        findViewById(R.id.editor_crop_button).setOnClickListener(this);
        ViewGroup ratios = findViewById(R.id.editor_crop_ratios);
        for (CropRatio ratio : CropRatio.values()) {
            Button button = new Button(this);
            button.setText(ratio.name().replace("Ratio", ""));
            button.setTag(ratio);
            button.setOnClickListener(v -> cropView.setCropRatio((CropRatio) v.getTag()));
            ratios.addView(button);
        }
        findViewById(R.id.editor_back).setOnClickListener(this);
        findViewById(R.id.editor_settings).setOnClickListener(this);
        findViewById(R.id.editor_shop).setOnClickListener(this);
        findViewById(R.id.editor_save).setOnClickListener(this);
        viewButton.setOnClickListener(this);
        viewButton.setVisibility(View.GONE);
        preview = decode(imageUri, 1080);
        editor = new CropEditor(this, this);
        editor.view = imageView;
        imageView.setTypeOfEditor(editorType);
        if (preview != null) {
            imageWidth = preview.getWidth();
            imageHeight = preview.getHeight();
            editor.layerStack.add(new ImageLayer(preview));
            RectF source = new RectF(0f, 0f, imageWidth, imageHeight);
            imageView.setRadio(imageWidth / (float) imageHeight);
            imageView.setCropRects(source, source, false);
            layerStrip = findViewById(R.id.editor_layers);
            EditorLayerView photoLayer = new EditorLayerView(this);
            photoLayer.setLayer(new ImageLayer(preview));
            layerStrip.addView(photoLayer);
            histogramView.setBitmap(preview);
            curvesView.setBitmap(preview);
        }
        imageView.setEditor(editor);
    }

    @Override
    protected void onDestroy() {
        if (EditorManager.instance().editorHelper == this) {
            EditorManager.instance().editorHelper = null;
        }
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_back) {
            finish();
        } else if (id == R.id.editor_settings) {
            openSettings();
        } else if (id == R.id.editor_shop) {
            openShop();
        } else if (id == R.id.editor_crop_button) {
            toggleCrop();
        } else if (id == R.id.editor_color) {
            colorPanel.setVisibility(colorPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.editor_curves) {
            curvesView.setVisibility(curvesView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.editor_filter) {
            filterPanel.setVisibility(filterPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.editor_cutout) {
            toggleCutout();
        } else if (id == R.id.editor_save) {
            save();
        } else if (id == R.id.editor_view && savedPath != null) {
            Intent intent = new Intent(this, ZoomImageActivity.class);
            intent.putExtra("savePath", savedPath);
            startActivity(intent);
        }
    }

    @Override
    public void onPickTempColor(int color, CustomColorItem item) {
        pickedColor = color;
        colorSwatch.setBackgroundColor(color);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Robolectric connects a service that no test registered with a null binder.
            processingService = service == null ? null : ((ProcessingBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            processingService = null;
        }
    };

    public EditHelper getEditHelper() {
        return editHelper;
    }

    /** The curves edits to apply from now on; the photo is shown with them. */
    public void applyEdits(List<CurvesEdit> list) {
        edits = new ArrayList<>(list);
        showEdited();
    }

    /** Back to the given edits (the defaults: none). */
    public void restoreEdits(List<CurvesEdit> list, boolean refresh) {
        edits = new ArrayList<>(list);
        if (refresh) {
            showEdited();
        }
    }

    /** A layer's edit goes to the processing service. */
    public void applyEditResult(EditResult result) {
        if (result != null && processingService != null) {
            processingService.dispatch(result);
        }
    }

    /** Chooses the filter of the key, puts its value on the slider and shows the photo with it. */
    public void selectFilter(String key) {
        filterParams = FilterRegistry.createParams(key);
        int[] range = filterRange();
        filterSlider.setVisibility(range == null ? View.GONE : View.VISIBLE);
        if (range != null) {
            filterSlider.setMax(range[1] - range[0]);
            filterSlider.setProgress(filterValue() - range[0]);
        }
        previewFilter();
    }

    /** The chosen filter's value range: its params' own, or what its kernel takes; null for a filter without one. */
    private int[] filterRange() {
        if (filterParams instanceof ValueParams) {
            return new int[]{((ValueParams) filterParams).getMinValue(), ((ValueParams) filterParams).getMaxValue()};
        } else if (filterParams instanceof ImageFilterSketch.SketchParams) {
            return new int[]{0, 40};
        } else if (filterParams instanceof ImageFilterRosy.RosyParams || filterParams instanceof ImageFilterSkinWhiten.SkinWhitenParams) {
            return new int[]{0, 100};
        }
        return null;
    }

    private int filterValue() {
        if (filterParams instanceof ValueParams) {
            return ((ValueParams) filterParams).getValue();
        } else if (filterParams instanceof ImageFilterSketch.SketchParams) {
            return Math.round(((ImageFilterSketch.SketchParams) filterParams).getValue());
        } else if (filterParams instanceof ImageFilterRosy.RosyParams) {
            return Math.round(((ImageFilterRosy.RosyParams) filterParams).getValue());
        }
        return Math.round(((ImageFilterSkinWhiten.SkinWhitenParams) filterParams).getValue());
    }

    private void setFilterValue(int value) {
        if (filterParams instanceof ValueParams) {
            ((ValueParams) filterParams).setValue(value);
        } else if (filterParams instanceof ImageFilterSketch.SketchParams) {
            ((ImageFilterSketch.SketchParams) filterParams).setValue(value);
        } else if (filterParams instanceof ImageFilterRosy.RosyParams) {
            ((ImageFilterRosy.RosyParams) filterParams).setValue(value);
        } else {
            ((ImageFilterSkinWhiten.SkinWhitenParams) filterParams).setValue(value);
        }
    }

    /** Shows the photo with the chosen filter at its value, as the processing service makes it. */
    public void previewFilter() {
        if (processingService == null || filterParams == null) {
            return;
        }
        processingService.dispatch(new ImageTask(imageUri, result -> {
            filteredPreview = ((Buffer) result).bitmap;
            showEdited();
        }, Collections.singletonList(filterParams)));
    }

    /** Shows the photo (filtered, if a filter is chosen) through the curves as the engine's photo layer. */
    public void showEdited() {
        Bitmap base = filterParams != null && filteredPreview != null ? filteredPreview : preview;
        if (base == null) {
            return;
        }
        Bitmap shown = applyCurves(base);
        editor.layerStack.layers.set(0, new ImageLayer(shown));
        editor.invalidateLayers();
        histogramView.setBitmap(shown);
    }

    /** A copy of bitmap mapped through the curves edits; bitmap itself without any. */
    private Bitmap applyCurves(Bitmap bitmap) {
        if (edits.isEmpty()) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (CurvesEdit edit : edits) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = edit.curvesData.map(pixels[i]);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Shows the brush over the photo (erasing), or hides it; strokes made stay for the save. */
    public void toggleCutout() {
        if (cutoutPanel.getVisibility() == View.VISIBLE) {
            cutoutPanel.setVisibility(View.GONE);
            return;
        }
        cutoutPanel.setVisibility(View.VISIBLE);
        if (preview == null || cutoutView.sourceBitmap != null) {
            return;
        }
        cutoutView.setDrawMode(true);
        cutoutView.setOperateMode(1);
        cutoutView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right > left && bottom > top) {
                    cutoutView.removeOnLayoutChangeListener(this);
                    cutoutView.setBitmap(preview);
                }
            }
        });
    }

    /** Clears from bitmap what the cutout brush erased on the photo (its strokes are in the photo's pixels). */
    private Bitmap applyCutout(Bitmap bitmap) {
        if (cutoutView.sourceBitmap == null || !cutoutView.hasCutouts()) {
            return bitmap;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        float scale = result.getWidth() / (float) cutoutView.sourceBitmap.getWidth();
        canvas.scale(scale, scale);
        Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeJoin(Paint.Join.ROUND);
        for (CutoutData data : cutoutView.cutoutList) {
            if (data.getMode() == 1 && data.getBitmapPath() != null) {
                eraser.setStrokeWidth(data.getBitmapStrokeWidth());
                canvas.drawPath(data.getBitmapPath(), eraser);
            }
        }
        return result;
    }

    /** Shows the crop frame over the photo as the image view shows it, or hides it and drops the crop. */
    public void toggleCrop() {
        if (cropView.cropEnabled) {
            cropView.cropEnabled = false;
            cropView.setVisibility(View.GONE);
            cropPanel.setVisibility(View.GONE);
            return;
        }
        if (imageWidth <= 0 || imageView.getWidth() <= 0) {
            return;
        }
        imageView.setLayerOverEditor(cropView);
        float scale = Math.min(imageView.getWidth() / (float) imageWidth, imageView.getHeight() / (float) imageHeight);
        RectF shown = new RectF(0f, 0f, imageWidth * scale, imageHeight * scale);
        cropView.imageRect.set(shown);
        cropView.cropState.setBounds(shown);
        cropView.updateMatrices();
        cropView.setSaveImageSize(saveSize);
        cropView.enableCrop();
        cropPanel.setVisibility(View.VISIBLE);
    }

    public void openSettings() {
        Intent intent = new Intent(this, EditorSettingActivity.class);
        intent.putExtra("save_path", savePath);
        intent.putExtra("save_image_format", saveFormat);
        intent.putExtra("save_image_quality", saveQuality);
        intent.putExtra("save_image_size", saveSize);
        intent.putExtra("key_style_type", styleType);
        intent.putExtra("key_is_single_editor", editorType == EditorType.Single);
        startActivityForResult(intent, REQUEST_SETTINGS);
    }

    /** Opens the shop of the editor type: stickers for a single photo, templates or backgrounds for the collages. */
    public void openShop() {
        Intent intent = new Intent();
        switch (editorType) {
            case Poster:
                intent.setClass(this, PosterShopActivity.class);
                break;
            case Splicing:
                intent.setClass(this, SplicingShopActivity.class);
                break;
            case Free:
                intent.setClass(this, FreeBackgroundActivity.class);
                break;
            case Cutout:
                intent.setClassName(this, "com.fenvaro.cutoutbackgroud.activity.ShopActivity");
                break;
            default:
                intent.setClass(this, ShopActivity.class);
                break;
        }
        intent.putExtra("key_is_from_editor", true);
        intent.putExtra("key_shop_style_type", styleType);
        intent.putExtra("shop_style_type", styleType);
        intent.putExtra("shop_request_code", REQUEST_SHOP);
        intent.putExtra("key_shop_request_code", REQUEST_SHOP);
        startActivityForResult(intent, REQUEST_SHOP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK && data != null) {
            savePath = data.getStringExtra("save_path");
            saveFormat = data.getStringExtra("save_image_format");
            saveQuality = data.getIntExtra("save_image_quality", saveQuality);
            saveSize = data.getIntExtra("save_image_size", saveSize);
            String style = data.getStringExtra("key_style_type");
            if (style != null) {
                styleType = style;
            }
            preferences.edit()
                    .putString("save_path", savePath)
                    .putString("save_image_format", saveFormat)
                    .putInt("save_image_quality", saveQuality)
                    .putInt("save_image_size", saveSize)
                    .apply();
        } else if (requestCode == REQUEST_SHOP && resultCode == RESULT_OK && data != null && editorType == EditorType.Cutout) {
            // The cutout shop's pick: the photo goes to the AI cutout, whose save opens the background
            // editor with the chosen background.
            startActivity(new Intent(this, AiCutoutLibraryActivity.class)
                    .putExtra("imagePath", data.getStringExtra("key_shop_image_uri"))
                    .putExtra("key_shop_fileName", data.getStringExtra("key_shop_fileName"))
                    .putExtra("key_background_title", data.getStringExtra("key_background_title"))
                    .putExtra("key_stencil_background_position", data.getIntExtra("key_stencil_background_position", 0))
                    .putExtra("key_background_radio", data.getFloatExtra("key_radio_size", 0.5625f))
                    .putExtra("key_is_show_background_fragment", true)
                    .putExtra("key_background_default_set_background", true));
        }
    }

    /**
     * Writes the image to the save folder in the save format and quality, its longer side scaled down to
     * the save size. Returns the file; null when the image can't be read or written, or when it goes to
     * MediaStore (a relative save path; savedPath is then its Uri, set once written).
     */
    public File save() {
        Bitmap bitmap = decode(imageUri, saveSize);
        if (bitmap == null) {
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return null;
        }
        if (filterParams != null) {
            ImageFilter filter = FilterRegistry.createFilter(filterParams.getKey(), this);
            bitmap = filter.apply(bitmap.copy(Bitmap.Config.ARGB_8888, true), filterParams);
        }
        bitmap = applyCutout(applyCurves(bitmap));
        if (cropView.cropEnabled) {
            RectF frame = cropView.getCropRectF();
            RectF shown = cropView.cropState.bounds;
            int x = Math.max(0, Math.round(frame.left / shown.width() * bitmap.getWidth()));
            int y = Math.max(0, Math.round(frame.top / shown.height() * bitmap.getHeight()));
            int width = Math.min(bitmap.getWidth() - x, Math.round(frame.width() / shown.width() * bitmap.getWidth()));
            int height = Math.min(bitmap.getHeight() - y, Math.round(frame.height() / shown.height() * bitmap.getHeight()));
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
            }
        }
        if (!savePath.startsWith("/")) {
            // A relative path (the callers' DCIM/Camera/) is MediaStore's: saved into shared storage as
            // PreviewPhotoActivity saves, the photo shows in the gallery. A folder from StorageActivity is absolute.
            long time = System.currentTimeMillis();
            new ViewModelProvider(this).get(MediaViewModel.class).savePhoto(bitmap, savePath, "IMG_" + time, time, null, 0, uri -> {
                if (uri == null) {
                    Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
                } else {
                    showSaved(uri.toString());
                }
            }, getContentResolver(), saveFormat, saveQuality);
            return null;
        }
        Bitmap.CompressFormat format;
        String extension;
        if ("PNG".equals(saveFormat)) {
            format = Bitmap.CompressFormat.PNG;
            extension = ".png";
        } else if ("WEBP".equals(saveFormat)) {
            format = Bitmap.CompressFormat.WEBP;
            extension = ".webp";
        } else {
            format = Bitmap.CompressFormat.JPEG;
            extension = ".jpg";
        }
        File dir = new File(savePath);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + extension);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, saveQuality, out);
        } catch (IOException e) {
            file.delete();
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return null;
        }
        showSaved(file.getAbsolutePath());
        return file;
    }

    private void showSaved(String path) {
        savedPath = path;
        viewButton.setVisibility(View.VISIBLE);
        Toast.makeText(this, R.string.editor_saved, Toast.LENGTH_SHORT).show();
    }

    /** The image at uri with its longer side at most maxSide, or null when it can't be read. */
    private Bitmap decode(Uri uri, int maxSide) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        while (longer / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > maxSide) {
            float scale = maxSide / (float) side;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }
}
