/*
 * Builds an editor where a cut-out subject image sits over a replaceable background and can then
 * be given outline strokes, a canvas shape or ratio, and filters before being rendered to an
 * image. onCreate reads intent extras, finds views, binds the processing service and starts
 * loading stroke and filter styles. Only after the service connects does the handler build the
 * background layer, the cutout controller (which loads the image) and the effect layer. All image
 * work goes to that service as EditTask objects through submitTask. Tab panels report back through
 * the callback objects returned by the EditCallbackProvider getters, and the one shared seek bar
 * is read according to editMode.
 */
package com.fenvaro.cutoutbackgroud;

import ads.AdCallback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import background.BackgroundTask;

import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutoutfilterlib.filter.CutoutImageFilter;
import com.fenvaro.cutoutfilterlib.filter.ImageFilter;
import com.fenvaro.cutoutfilterlib.filter.ImageFilterFx;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import core.SaveLayoutHelper;

import cutout.CutoutElement;

import com.fenvaro.aicutoutlib.AiCutoutDialogFragment;

import dialog.ExitDialog;

import editor.Editor;
import editor.EditorImpl;
import editor.LayerManager;

import edittask.EffectTask;
import edittask.ImageFilterTask;

import element.BaseElement;

import event.PanelListener;

import feature.FeatureHelper;
import feature.FeatureManager;
import feature.FeatureProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import layer.CutoutController;
import layer.CutoutControllerListeners;
import layer.EffectLayer;
import layer.PhotoBackgroundLayer;

import com.fenvaro.photos.imageprocs.ProcessingService;

import listener.BackgroundCallback;
import listener.BackgroundCallbacks;
import listener.EditCallbackProvider;
import listener.FilterCallback;
import listener.MaskCallback;
import listener.SaveCallback;
import listener.ShapeCallback;
import listener.StrokeCallback;
import listener.StrokeCallbacks;
import listener.TextCallback;
import listener.ToolCallback;

import panel.BackgroundFragment;
import panel.ColorPickerDialog;
import panel.CutoutSaveFragment;
import panel.FilterFragment;
import panel.ShapeFragment;
import panel.StrokeFragment;

import param.BackgroundParam;
import param.CustomSizeParam;
import param.FilterRequest;
import param.MaskParam;
import param.RatioParam;
import param.RatioSizes;
import param.SaveParam;
import param.ShapeParam;
import param.StrokeItem;

import save.SaveTask;

import stencil.ImageItem;
import entity.StencilItem;

import task.EditTask;
import task.ProgressListener;
import task.ResultListener;
import task.TaskInput;

import util.CutoutUtils;
import util.DeviceUtils;
import util.ScreenUtils;

/**
 * The activity is its own click listener, its own layout listener for the editor container, its
 * own seek bar listener and its own CutoutController listener. That is why the methods below rely
 * on shared fields such as editMode, currentFragment and layerController rather than on local
 * state.
 */
public class CutoutBackgroundActivity extends AppCompatActivity implements View.OnClickListener, View.OnLayoutChangeListener, EditCallbackProvider, PanelListener, SeekBar.OnSeekBarChangeListener, CutoutController.Listener {

    private final String tag = "CutoutBackgroundAiActivity";

    /**
     * View fields are filled by findViews. Tabs and buttons route to onClick, and the editor
     * container routes its layout changes to onLayoutChange.
     */
    private EditorView editorView;
    private FrameLayout editorContainer;
    private AppCompatRadioButton backgroundTab, strokeTab, filterTab, shapeTab;
    private FrameLayout maskFrame, fragmentFrame;
    private LinearLayout toolbar;
    private AppCompatImageView backButton, saveButton, cutoutButton;
    /**
     * A single seek bar is shared by the background blur, stroke width and filter strength. Its
     * range is reset to 25, 15 or 100 depending on which of those it is serving.
     */
    private LinearLayout seekBarContainer;
    private AppCompatTextView titleText;
    private AppCompatSeekBar seekBar;
    private FrameLayout maskContainer, panelContainer;

    /**
     * Taken from the FeatureManager provider in initEditor. It stays null when there is no
     * provider, and then picker and feature requests are skipped.
     */
    private FeatureHelper adHelper;

    /**
     * Set to the save fragment in openCutoutMask. It receives save progress and the saved Uri from
     * SaveResultListener.
     */
    private SaveCallback saveCallback;
    /**
     * Output size and quality computed in prepareEditorLayout. The save layout listener also reads
     * it to tell when the editor has been laid out at exactly this size.
     */
    private SaveParam editorSize;
    /**
     * Rebuilt for each save. Its result is handed to SaveTask once the editor reaches the output
     * size.
     */
    private SaveLayoutHelper renderHelper;

    private FragmentManager fragmentManager;
    /**
     * The panel currently in fragment_frame, or null when the toolbar is showing. onBackPressed
     * closes it before offering to exit, and showFragment reads it, so callers assign it before
     * calling showFragment.
     */
    private Fragment currentFragment;

    private BackgroundFragment backgroundFragment;
    private StrokeFragment strokeFragment;
    private ShapeFragment shapeFragment;
    private CutoutSaveFragment maskFragment;
    private FilterFragment filterFragment;
    private String saveFormat = "JPEG";

    private LayerManager layerManager;
    private Editor editorController;
    /**
     * Taken from CutoutUtils rather than from the intent. It is replaced by the parameter returned
     * from the AI cutout dialog and is pushed to the controller and to the selected element.
     */
    private CutoutParameter cutoutParameter;
    /**
     * Created lazily by the first loadImage call, which only happens after the service connects.
     * Until then it is null, and every callback that needs it checks for null and does nothing.
     */
    private CutoutController layerController;
    /**
     * The bottom layer. It is created in initLayers, or in onActivityResult if a background photo
     * arrives first, and is selected as layer 0 when the layer manager accepts it.
     */
    private PhotoBackgroundLayer photoBackground;
    /**
     * Overlay layer for stencil effect images. setLoadingVisible toggles its mode, so stencil
     * selection shows it and the other background choices hide it.
     */
    private EffectLayer effectPlugin;
    /**
     * Created in initEditor. The filter callback adopts the panel's instance only while this is
     * null, so normally the instance made here stays in use.
     */
    private CutoutImageFilter cutoutFilter;
    private String imagePath;

    /**
     * The value 3 is replaced by DeviceUtils in initEditor. It scales the maximum bitmap size and
     * save size, and live filter preview while dragging needs a level of at least 1.
     */
    private int deviceLevel = 3;
    /**
     * Display sizes are overwritten by readScreenMetrics and passed to the shape panel. They also
     * feed the maximum bitmap size.
     */
    private int screenWidth = 720;
    private int screenHeight = 1280;
    private int pendingState = 0;
    /**
     * Recomputed in initLayers before the controller is created, because loadImage passes it to
     * the controller only when creating it.
     */
    private int maxBitmapSize = 1440;

    /**
     * 编辑类型：0为背景模式，1为形态模式，2为描边模式，3为滤镜模式
     */
    private int editMode = 0;


    /**
     * Non-null only while the service is connected. submitTask drops tasks when it is null.
     */
    private ProcessingService processingService;
    /**
     * pendingLayer and pendingLayerApply link onCopyLayer to the next onLoadFinished. The first
     * holds the element being copied, and the flag says that the next load result is the copy.
     */
    private CutoutElement pendingLayer;
    private boolean pendingLayerApply = false;
    /**
     * Passed to the SaveParam constructor in prepareEditorLayout.
     */
    private String editorSource;
    /**
     * Width divided by height, so 0.5625 is 9:16 portrait. The intent may override it, and a value
     * of 0 falls back to 0.5625.
     */
    private float backgroundRadio = 0.5625f;
    /**
     * Arms the save layout listener. It is set true just before the editor is resized and cleared
     * on the first layout that matches the output size, so a save is submitted at most once per
     * arming.
     */
    private boolean awaitingLayout = false;
    private String backgroundTitle = "";
    private int saveQuality = 100;
    private int stencilBackgroundPosition;
    /**
     * When true the shape tab is hidden, the background panel opens by itself after the first
     * load, and that panel's ratio comes from backgroundRadio. onLoadFinished clears it after the
     * panel opens.
     */
    private boolean showBackgroundFragment = false;
    private SaveResultListener saveListener = new SaveResultListener();
    private String shopFileName;
    /**
     * canSeek and savedSeekProgress are decided in onStartTrackingTouch. If the selected element
     * cannot be edited, onStopTrackingTouch puts the bar back to savedSeekProgress.
     */
    private boolean canSeek = true;
    private int savedSeekProgress = 0;
    /**
     * The binding is asynchronous. The connection only stores the service and posts message 1, so
     * initLayers runs from the main-looper handler rather than inside the binder callback.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder works only for the in-process ProcessingService binder.
            ProcessingService.LocalBinder binder = (ProcessingService.LocalBinder) service;
            processingService = binder.getService();
            // Message what 1 is the one code ServiceMessageHandler reacts to, by calling
            // initLayers.
            serviceHandler.obtainMessage(1).sendToTarget();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Tasks submitted after a disconnect are dropped until a new connection sets this
            // again.
            processingService = null;
        }
    };

    private Handler serviceHandler;

    /**
     * 编辑工具栏回调
     */
    private BackgroundCallback editorCallback = new BackgroundCallback() {
        @Override
        public void onOpened() {
            BackgroundCallbacks.onOpened(this);
        }

        @Override
        public void onBackgroundTypeChanged(int type) {
            hideSeekBar();
            // Background types 4 and above hide the shape tab. Type 4 is also the case where
            // prepareEditorLayout takes the output size from the BackgroundParam rather than from
            // the shape.
            if (type >= 4) {
                shapeTab.setVisibility(View.GONE);
            } else {
                shapeTab.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRatioChanged(float radio, boolean scanned) {
            // The element is recentred and selection frames are hidden only when the controller
            // exists and scanned is true. The ratio itself is always applied.
            if (layerController != null && scanned) {
                layerController.resetElementPosition();
                editorController.setSelectionVisible(false);
                layerController.setSelectionVisible(false);
            }
            editorView.setRadio(radio);
        }

        @Override
        public void onTabSelected(int editIndex) {
        }

        @Override
        public void onBackgroundParamChanged(BackgroundParam param) {
            if (layerController != null) {
                layerController.setBackgroundParam(param);
            }
        }

        @Override
        public void onColorSelected(int stencilPosition) {
            hideSeekBar();
            setLoadingVisible(false);
            if (photoBackground != null) {
                // The int received here is passed unchanged to setBackgroundColor.
                photoBackground.setBackgroundColor(stencilPosition);
            }
        }

        @Override
        public void onCustomColorClicked() {
            hideSeekBar();
            setLoadingVisible(false);
            if (photoBackground != null) {
                // The picker opens on the current background color. onColorChanged is ignored, so
                // only a confirmed pick changes the background.
                ColorPickerDialog colorChooser = new ColorPickerDialog(CutoutBackgroundActivity.this, photoBackground.getBackgroundColor());
                colorChooser.setOnColorPickListener(new ColorPickerDialog.OnColorPickListener() {
                    @Override
                    public void onColorChanged(int i) {

                    }

                    @Override
                    public void onColorPicked(int color) {
                        // Checked again because the pick arrives later, after the dialog is
                        // dismissed.
                        if (photoBackground != null) {
                            photoBackground.setBackgroundColor(color);
                        }
                    }
                });
                colorChooser.showPicker();
            }
        }

        @Override
        public void onStencilSelected(StencilItem backgroundItem) {
            hideSeekBar();
            if (photoBackground == null || backgroundItem == null) {
                return;
            }
            if (layerManager != null) {
                setLoadingVisible(true);
                // A stencil fixes the canvas ratio from its own size. For example, 1080 × 1920
                // gives 1080 / 1920 = 0.5625.
                float radio = backgroundItem.getWidth() * 1.0f / backgroundItem.getHeight();
                editorView.setRadio(radio);
                BackgroundTask backgroundTask = photoBackground.createBackgroundTask(backgroundItem.getBackgroundPath());
                submitTask(backgroundTask);

                // The effect layer is created on first use. Its effect task is queued before the
                // layer is added to the layer manager, while later stencils just queue a new
                // effect task on the existing layer.
                if (effectPlugin == null) {
                    effectPlugin = new EffectLayer(CutoutBackgroundActivity.this, editorController, CutoutBackgroundActivity.this);
                    EffectTask transformTag = effectPlugin.createEffectTask(backgroundItem.getEffectPath());
                    submitTask(transformTag);
                    layerManager.addPlugin(effectPlugin);
                } else {
                    EffectTask transformTag = effectPlugin.createEffectTask(backgroundItem.getEffectPath());
                    submitTask(transformTag);
                }
                if (layerController != null) {
                    editorController.setSelectionVisible(false);
                    layerController.setSelectionVisible(false);
                    // A stencil either recentres the element or places it at the stencil's own
                    // layer coordinates.
                    if (backgroundItem.isDefaultPosition()) {
                        layerController.resetElementPosition();
                    } else {
                        layerController.applyStencilPosition(backgroundItem, backgroundItem.getLayerX(), backgroundItem.getLayerY());
                    }

                    int strokeIndex = backgroundItem.getStrokeIndex();
                    // The stroke is looked up by the stencil's index in strokeItems, which
                    // LoadStylesTask fills. The item is the shared list entry, so a colour
                    // override stays on that entry.
                    StrokeItem strokeItem = strokeItems.get(strokeIndex);

                    if (!TextUtils.isEmpty(backgroundItem.getStrokeColor())) {
                        // The stencil colour string must be in a form Color.parseColor accepts,
                        // such as #RRGGBB.
                        strokeItem.setColor(Color.parseColor(backgroundItem.getStrokeColor()));
                    }
                    layerController.setStroke(strokeItem, strokeIndex);

                    // The stencil's filter key is applied to every element, not only the selected
                    // one.
                    applyFilter(backgroundItem.getFilterKey());
                }
            }
        }

        @Override
        public void onPickPhotoClicked() {
            // Asks the feature helper to start its picker with 2 as the source value.
            // onActivityResult treats request code 2 as a chosen background photo.
            showInterstitial(2);
        }

        @Override
        public void onImageBackgroundSelected(ImageItem backgroundItem) {
            hideSeekBar();
            setLoadingVisible(false);
            if (photoBackground != null) {
                // Image backgrounds always reset the canvas to 0.5625 (9:16), whatever the size of
                // the picked image.
                editorView.setRadio(0.5625f);
                BackgroundTask backgroundTask = photoBackground.createBackgroundTask(backgroundItem.getPath());
                submitTask(backgroundTask);
            }
        }

        @Override
        public void onDefaultBackgroundClicked() {
            hideSeekBar();
            setLoadingVisible(false);
            if (photoBackground != null) {
                photoBackground.setDefaultBackground(true);
            }

        }

        @Override
        public void onMaskSelected(MaskParam maskParam) {
            hideSeekBar();
            setLoadingVisible(false);
            if (photoBackground != null) {
                photoBackground.setMask(maskParam);
            }
        }

        @Override
        public void onClosed() {
        }
    };
    /**
     * 编辑背景比例的和图形比例的回调
     */
    private ShapeCallback radioListener = new ShapeCallback() {
        @Override
        public void onRatioSelected(float radio) {
            if (layerController != null) {
                layerController.resetElementPosition();
            }
            editorView.setRadio(radio);
        }

        @Override
        public void onShapeSelected(ShapeParam shapeParam) {
            if (layerController != null) {
                layerController.setShapeParam(shapeParam);
            }
        }
    };
    /**
     * 描边item点击回调
     */
    private StrokeCallback itemClickListener = new StrokeCallback() {
        @Override
        public void onStrokeClicked(StrokeItem strokeItem, int position) {
            if (layerController != null) {
                CutoutElement layer = (CutoutElement) layerController.getSelectedElement();
                if (layer != null && layer.getState() == 8) {
                    layer.setStroke(strokeItem);
                } else {
                    Toast.makeText(CutoutBackgroundActivity.this, getResources().getString(R.string.layer_not_editable), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onStrokeLongClicked(StrokeItem strokeItem, int textAdapterPosition) {
            StrokeCallbacks.onStrokeLongClicked(this, strokeItem, textAdapterPosition);
        }

        @Override
        public boolean onStrokeSelected(StrokeItem strokeItem, int textAdapterPosition) {
            if (layerController != null) {
                CutoutElement layer = (CutoutElement) layerController.getSelectedElement();
                if (layer != null && layer.getState() == 8) {
                    layer.setStrokePosition(textAdapterPosition);
                    layer.setStroke(strokeItem);
                    // Stroke positions 0 and 5 or higher hide the width bar, while positions 1 to
                    // 4 show it. For example, position 3 shows the bar set to that item's stroke
                    // width.
                    if (textAdapterPosition == 0 || textAdapterPosition >= 5) {
                        seekBarContainer.setVisibility(View.GONE);
                    } else {
                        seekBarContainer.setVisibility(View.VISIBLE);
                        seekBar.setProgress(strokeItem.getStrokeWidth());
                    }
                    // Returning true tells the panel that the selection was applied. False means
                    // there is no controller, no element, or an element that cannot be edited.
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }

        @Override
        public StrokeItem onStrokeColorClicked(StrokeItem strokeItem) {
            if (strokeItem != null) {
                if (layerController != null) {
                    CutoutElement layer = (CutoutElement) layerController.getSelectedElement();
                    if (layer != null && layer.getState() == 8) {
                        // The picker opens on the item's stored colour string, so that string must
                        // be parseable by Color.parseColor.
                        ColorPickerDialog colorChooser = new ColorPickerDialog(CutoutBackgroundActivity.this, Color.parseColor(strokeItem.getColorString()));
                        colorChooser.setOnColorPickListener(new ColorPickerDialog.OnColorPickListener() {
                            @Override
                            public void onColorChanged(int i) {

                            }

                            @Override
                            public void onColorPicked(int color) {
                                // The pick arrives after the dialog closes, so the element's state
                                // is checked again. An empty colour string from CutoutUtils leaves
                                // the stroke unchanged.
                                String colorStr = CutoutUtils.toColorString(color);
                                if (layer != null && !TextUtils.isEmpty(colorStr) && layer.getState() == 8) {
                                    strokeItem.setColor(color);
                                    strokeItem.setColorString(colorStr);
                                    layer.setStroke(strokeItem);
                                }
                            }
                        });
                        colorChooser.showPicker();
                    } else {
                        Toast.makeText(CutoutBackgroundActivity.this, getResources().getString(R.string.layer_not_editable), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // The same item is returned at once. A later colour pick mutates this object after the
            // method has already returned.
            return strokeItem;
        }
    };
    /**
     * 滤镜回调
     */
    private FilterCallback filterListener = new FilterCallback() {
        @Override
        public boolean onFilterSelected(List<ImageFilter.Property> filterItems, int filterPosition, float defaultStrength, CutoutImageFilter cutoutImageFilter, int filterTitlePosition) {
            if (layerController == null) {
                return false;
            }
            CutoutElement layer = (CutoutElement) layerController.getSelectedElement();
            if (layer == null || layer.getState() != 8) {
                return false;
            }
            if (cutoutFilter == null) {
                cutoutFilter = cutoutImageFilter;
            }
            layer.setFilterTitlePosition(filterTitlePosition);
            layer.setFilterPosition(filterPosition);
            layer.setFilterStrength(defaultStrength);
            // Position 0 means no filter and shows the source bitmap. Any other position p uses
            // filterItems[p - 1], so position 3 uses filterItems.get(2).
            if (filterPosition == 0) {
                layer.setDisplayBitmap(layer.getSourceBitmap());
            } else {
                ImageFilter.Property filterProperty = filterItems.get(filterPosition - 1);
                layer.setFilter(filterProperty);
                ImageFilterFx.FxProperty item = (ImageFilterFx.FxProperty) filterProperty;
                item.setStrength(defaultStrength);
                // The filter class and name together tell ImageFilterTask which filter to run.
                Pair classStringDuo = new Pair<>(ImageFilterFx.class, filterProperty.getName());
                FilterRequest request = new FilterRequest(layer.getSourceBitmap(), layer.getImagePath());
                // The element is flagged as filtering before the task is queued. The result is
                // delivered to the element itself through setResultListener.
                layer.setFiltering(true);
                EditTask<TaskInput, Bitmap, Void> imageFilterTask = new ImageFilterTask(request,
                        cutoutImageFilter, classStringDuo);
                imageFilterTask.setResultListener(layer);
                submitTask(imageFilterTask);
            }
            if (filterPosition == 0) {
                seekBarContainer.setVisibility(View.GONE);
            } else {
                seekBarContainer.setVisibility(View.VISIBLE);
            }
            // Strength in 0..1 becomes bar progress in 0..100, so 0.75 gives 75. The filter tab
            // sets the bar maximum to 100.
            seekBar.setProgress((int) (100 * defaultStrength));
            return true;
        }

        @Override
        public void onFilterPositionChanged(int filterPosition, int filterTitlePosition) {
            if (layerController != null) {
                CutoutElement layer = (CutoutElement) layerController.getSelectedElement();
                if (layer != null) {
                    layer.setFilterPosition(filterPosition);
                    layer.setFilterTitlePosition(filterTitlePosition);
                }

            }
        }
    };
    /**
     * 抠图保存页面的回调
     */
    private MaskCallback fragmentListener = new MaskCallback() {
        @Override
        public void onMaskClosed() {
            if (photoBackground != null) {
                // Leaves save mode and redraws, so the background goes back to its editing look
                // when the save panel closes.
                photoBackground.setSaveMode(false);
                photoBackground.refresh();
            }
            removeFragment(maskFragment);
            maskFragment = null;

        }

        @Override
        public void onSaveDone() {
            //设置结果并退出页面
            final Intent intent = new Intent();
            // The result intent carries no extras. The caller only learns that the save finished.
            setResult(RESULT_OK, intent);
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CutoutUtils.setupSystemBars(this, -1, -1);
        setContentView(R.layout.activity_cutout_background);
        readIntentExtras();
        findViews();
        initEditor();
    }

    /**
     * imagePath is replaced only by a non-empty extra. The radio extra defaults to the current
     * field value, and an explicit 0 is turned back into 0.5625.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            String path = intent.getStringExtra("imagePath");
            if (!TextUtils.isEmpty(path)) {
                imagePath = path;
            }
            cutoutParameter = CutoutUtils.getCutoutParameter();
            backgroundTitle = intent.getStringExtra("key_background_title");
            showBackgroundFragment = intent.getBooleanExtra("key_is_show_background_fragment", false);
            backgroundRadio = intent.getFloatExtra("key_background_radio", backgroundRadio);
            shopFileName = intent.getStringExtra("key_shop_fileName");
            stencilBackgroundPosition = intent.getIntExtra("key_stencil_background_position", 0);
            if (backgroundRadio == 0) {
                backgroundRadio = 0.5625f;
            }
        }
    }

    /**
     * Besides finding views, this registers the activity as the editor container's layout listener
     * and as the handler for every tab and button.
     */
    private void findViews() {
        editorView = findViewById(R.id.editor_view);
        editorContainer = findViewById(R.id.editor_container);
        editorContainer.addOnLayoutChangeListener(this);
        saveButton = findViewById(R.id.save_button);
        seekBarContainer = findViewById(R.id.seek_bar_container);
        titleText = findViewById(R.id.title_text);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        maskFrame = findViewById(R.id.mask_frame);
        fragmentFrame = findViewById(R.id.fragment_frame);
        toolbar = findViewById(R.id.toolbar);
        backgroundTab = findViewById(R.id.background_tab);
        strokeTab = findViewById(R.id.stroke_tab);
        filterTab = findViewById(R.id.filter_tab);
        shapeTab = findViewById(R.id.shape_tab);
        backButton = findViewById(R.id.back_button);
        cutoutButton = findViewById(R.id.cutout_button);
        maskContainer = findViewById(R.id.mask_container);
        panelContainer = findViewById(R.id.panel_container);
        backgroundTab.setOnClickListener(this);
        strokeTab.setOnClickListener(this);
        filterTab.setOnClickListener(this);
        shapeTab.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cutoutButton.setOnClickListener(this);
    }

    /**
     * Everything that does not need the service is set up here. The layers wait for the bind
     * started below to call initLayers through the handler.
     */
    private void initEditor() {
        FeatureProvider adsListener = FeatureManager.getProvider();
        if (adsListener != null) {
            adHelper = adsListener.getHelper();
        }
        cutoutFilter = new CutoutImageFilter(CutoutBackgroundActivity.this);
        serviceHandler = new ServiceMessageHandler(CutoutBackgroundActivity.this);
        Intent service = new Intent(this, ProcessingService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The connection callback
        // arrives later on the main thread.
        bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        deviceLevel = DeviceUtils.getDeviceLevel(this);
        editorController = new EditorImpl(this, this);
        layerManager = editorController.getLayerManager();
        editorController.attachView(editorView);
        editorView.setEditor(editorController);
        editorView.setRadio(backgroundRadio);

        fragmentManager = getSupportFragmentManager();
        readScreenMetrics();
        // When the background panel is opened by itself, the shape tab is hidden from the start.
        if (showBackgroundFragment) {
            shapeTab.setVisibility(View.GONE);
        }
        // Fills strokeItems and filterItems off the main thread. Callbacks that index these lists
        // depend on it having finished.
        new LoadStylesTask().execute();
    }

    private void readScreenMetrics() {
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a finished activity alive.
     * Messages that arrive after it is collected are dropped.
     */
    private static class ServiceMessageHandler extends Handler {

        private final WeakReference<CutoutBackgroundActivity> activityWeakReference;

        public ServiceMessageHandler(CutoutBackgroundActivity activity) {
            super(Looper.getMainLooper());
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CutoutBackgroundActivity activity = activityWeakReference.get();
            if (activity != null) {
                if (msg.what == 1) {
                    // A failure while building layers is logged instead of crashing the app.
                    try {
                        activity.initLayers();
                    } catch (Exception e) {
                        Log.e("TAG", "handleMessage service conn e=" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Builds the layers in a fixed order: the background first (selected as layer 0), then the
     * cutout controller through loadImage, then the effect layer. The null checks let a repeated
     * connection reuse existing layers, but imagePath is loaded again each time.
     */
    public void initLayers() {

        // Must run before loadImage, because the controller takes the maximum bitmap size only
        // when it is first created.
        maxBitmapSize = CutoutUtils.getMaxBitmapSize(deviceLevel, screenWidth);
        if (photoBackground == null) {
            photoBackground = new PhotoBackgroundLayer(CutoutBackgroundActivity.this,
                    editorController, this);
            photoBackground.setDefaultBackground(true);
            // Layer 0 is selected only if the layer manager accepted the plugin.
            if (layerManager.addPlugin(photoBackground)) {
                layerManager.select(0);
            }
        }
        loadImage(imagePath, false);

        // The cutout parameter is applied only if the controller already has a selected element.
        if (layerController != null) {
            CutoutElement layer = (CutoutElement) layerController.getSelectedElement();
            if (layer != null) {
                layer.setCutoutParameter(cutoutParameter);
            }
        }
        if (effectPlugin == null) {
            effectPlugin = new EffectLayer(CutoutBackgroundActivity.this,
                    editorController, CutoutBackgroundActivity.this);
            layerManager.addPlugin(effectPlugin);
            // effectPlugin is non-null at this point, so this call hides the new effect layer
            // until a stencil shows it.
            setLoadingVisible(false);
        }
    }

    /**
     * Shows a panel in fragment_frame and hides the tool row and toolbar. commitAllowingStateLoss
     * lets the transaction go through even after the activity state has been saved.
     */
    private void showFragment(Fragment fragment) {
        if (!currentFragment.isAdded() && !currentFragment.isRemoving()) {
            panelContainer.setVisibility(View.GONE);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_frame, fragment);
            transaction.commitAllowingStateLoss();
            toolbar.setVisibility(View.GONE);
            fragmentFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when given null or when there is no fragment manager.
     */
    private void removeFragment(Fragment fragment) {
        if (fragment != null) {
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(maskFragment);
                transaction.commit();
            }
        }
    }


    /**
     * Opens the save fragment in mask_container and makes it the save callback.
     * prepareEditorLayout then resizes the editor, and the resulting layout starts the save task.
     */
    private void openCutoutMask() {
        maskFragment = CutoutSaveFragment.newInstance(false);
        saveCallback = maskFragment;
        maskContainer.setVisibility(View.VISIBLE);
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.mask_container, maskFragment);
            transaction.commit();
        }
        prepareEditorLayout();
    }

    /**
     * Works out the output size and starts the save. A type 4 background wins first, then shape
     * style 1 uses its ratio size, and otherwise a custom size or the scaled editor size is used.
     */
    private void prepareEditorLayout() {
        if (layerController == null) {
            return;
        }
        // Selection is cleared so that handles and frames are not drawn into the saved image.
        layerController.clearSelection();
        if (photoBackground != null) {
            photoBackground.setSaveMode(true);
        }

        editorSize = new SaveParam(editorSource);

        editorSize.setQuality(saveQuality);
        ShapeParam shapeParam = layerController.getShapeParam();
        BackgroundParam backgroundParam = layerController.getBackgroundParam();
        // The background's own size is scaled by CutoutUtils.getSaveScale. For example, with a
        // scale of 1.5, 1000 × 1500 becomes 1500 × 2250, with fractions dropped by the int cast.
        if (backgroundParam != null && backgroundParam.getType() == 4) {
            int level = ScreenUtils.getScreenLevel(CutoutBackgroundActivity.this);
            float screenRadio = CutoutUtils.getSaveScale(deviceLevel, level);
            float width = backgroundParam.getWidth();
            float height = backgroundParam.getHeight();
            editorSize.setWidth((int) (width * screenRadio));
            editorSize.setHeight((int) (height * screenRadio));
        } else if (shapeParam.getStyle() == 1) {
            RatioParam ratioParam = shapeParam.getRatioParam();
            if (ratioParam != null) {
                editorSize.setWidth((int) ratioParam.getWidth());
                editorSize.setHeight((int) ratioParam.getHeight());
            } else {
                // With no ratio parameter, the first entries of the RatioSizes width and height
                // tables are used.
                float[] ratioArray = RatioSizes.WIDTHS;
                float[] ratioHArray = RatioSizes.HEIGHTS;
                editorSize.setWidth((int) ratioArray[0]);
                editorSize.setHeight((int) ratioHArray[0]);
            }
        } else {
            CustomSizeParam customParam = shapeParam.getCustomParam();
            // Custom types 1 and 2 give an exact pixel size. Any other case scales the current
            // editor view size by the save scale.
            if (customParam != null && (customParam.getType() == 1 || customParam.getType() == 2)) {
                editorSize.setWidth((int) customParam.getWidth());
                editorSize.setHeight((int) customParam.getHeight());
            } else {
                int level = ScreenUtils.getScreenLevel(CutoutBackgroundActivity.this);
                float screenRadio = CutoutUtils.getSaveScale(deviceLevel, level);
                float width = editorView.getEditorWidth();
                float height = editorView.getEditorHeight();
                editorSize.setWidth((int) (width * screenRadio));
                editorSize.setHeight((int) (height * screenRadio));
            }
        }

        editorController.setSelectionVisible(false);
        layerController.setSelectionVisible(false);
        // Resizing the editor forces a new layout pass, and the listener added below waits for
        // that pass.
        editorView.setEditorSize(editorSize.getWidth(), editorSize.getHeight());

        renderHelper = new SaveLayoutHelper();
        renderHelper.setMaxSize(editorView.getMaxWidth(), editorView.getMaxHeight());
        renderHelper.setSaveParam(editorSize);
        renderHelper.setEditor(editorController);
        renderHelper.prepare();

        // The save starts only on a layout whose bounds equal the output width and height exactly.
        // The flag is cleared on that first match, so later layouts do not save again.
        awaitingLayout = true;
        editorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                if (awaitingLayout) {
                    RectF bound = new RectF(left, top, right, bottom);
                    if (bound.width() == editorSize.getWidth() && bound.height() == editorSize.getHeight()) {
                        awaitingLayout = false;
                        // The save is skipped if the render helper produced no result.
                        if (renderHelper.getResult() != null && editorSize != null) {
                            //编辑区域已布局，开始保存图片
                            EditTask saveTask = new SaveTask(editorController, editorView, editorSize, renderHelper.getResult());
                            saveTask.setProgressListener(saveListener);
                            saveTask.setResultListener(saveListener);
                            submitTask(saveTask);
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts the feature helper's picker with the given source value and a trailing 1. Nothing
     * happens when no helper is available.
     */
    private void showInterstitial(int from) {
        if (adHelper != null) {
            adHelper.startPicker(this, null, from, 1);
        }
    }

    /**
     * Arguments are filled only when the controller and its background parameter exist. The ratio
     * comes from backgroundRadio when the panel opens by itself, and from the current shape
     * otherwise.
     */
    private void openBackgroundPanel() {
        editMode = 0;
        backgroundFragment = new BackgroundFragment();

        if (layerController != null && layerController.getBackgroundParam() != null) {
            BackgroundParam backgroundParam = layerController.getBackgroundParam();
            float ratio;
            if (showBackgroundFragment) {
                ratio = backgroundRadio;
            } else {
                ratio = layerController.getShapeParam().getRatio();
            }
            Bundle args = new Bundle();
            args.putBoolean("key_is_show_background_fragment", showBackgroundFragment);
            args.putString("key_shop_fileName", shopFileName);
            args.putString("key_background_title", backgroundTitle);
            args.putInt("key_stencil_background_position", stencilBackgroundPosition);
            args.putInt("key_background_position", backgroundParam.getPosition());
            args.putInt("key_background_title_position", backgroundParam.getTitlePosition());
            args.putFloat("key_radio_size", ratio);
            backgroundFragment.setArguments(args);
        }
        currentFragment = backgroundFragment;
        showFragment(currentFragment);
    }

    private void showExitDialog() {
        ExitDialog dialog = new ExitDialog(this);
        dialog.setOnConfirmListener(new ExitDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Opens the AI cutout dialog for a picked Uri. The Uri is set after show is called. A save
     * with a non-empty path replaces the cutout parameter, marks the cutout changed, and loads the
     * new image without undo.
     */
    private void showAiCutoutDialog(Uri uri) {
        AiCutoutDialogFragment aiCutoutDialog = new AiCutoutDialogFragment();
        Bundle args = new Bundle();
        args.putInt("SaveType", 3);
        args.putBoolean("isUri", true);
        aiCutoutDialog.setArguments(args);
        aiCutoutDialog.show(getSupportFragmentManager(), "AiCutoutDialogFragment");
        aiCutoutDialog.setImageUri(uri);
        aiCutoutDialog.setOnCutoutListener(new AiCutoutDialogFragment.OnCutoutListener() {
            @Override
            public void onCutoutSaved(Bitmap trueBitmap, String newImagePath, CutoutParameter par) {
                if (!TextUtils.isEmpty(newImagePath)) {
                    cutoutParameter = par;
                    if (layerController != null) {
                        layerController.setCutoutChanged(true);
                        layerController.setCutoutParameter(cutoutParameter);
                    }
                    loadImage(newImagePath, false);

                }
            }

            @Override
            public void onFeatureRequested() {
                if (adHelper != null) {
                    adHelper.requestFeature(CutoutBackgroundActivity.this);
                }
            }

            @Override
            public void onCutoutCreated(Bitmap trueBitmap, String newImagePath, CutoutParameter par) {

            }

            @Override
            public void onBitmapsCreated(Bitmap trueBitmap, Bitmap thumbBitmap, CutoutParameter par) {

            }
        });
    }

    /**
     * The first call creates the controller with the maximum bitmap size, a listener and auto-fit,
     * then queues the load and adds the controller as a plugin. Later calls only queue a load. The
     * load is lost if the service is not connected.
     */
    public void loadImage(String imagePath, boolean canUndo) {
        if (layerController == null) {
            layerController = new CutoutController(CutoutBackgroundActivity.this, editorController);
            layerController.setMaxBitmapSize(maxBitmapSize);
            layerController.setListener(this);
            layerController.setAutoFit(true);
            EditTask loadTask = layerController.createLoadTask(imagePath, canUndo);
            submitTask(loadTask);
            layerManager.addPlugin(layerController);
        } else {
            EditTask loadTask = layerController.createLoadTask(imagePath, canUndo);
            submitTask(loadTask);
        }
    }

    /**
     * This screen provides no tool callback or text callback, so those getters return null.
     */
    @Override
    public ToolCallback getToolCallback() {
        return null;
    }

    @Override
    public BackgroundCallback getBackgroundCallback() {
        return editorCallback;
    }

    @Override
    public MaskCallback getMaskCallback() {
        return fragmentListener;
    }

    @Override
    public ShapeCallback getShapeCallback() {
        return radioListener;
    }

    @Override
    public StrokeCallback getStrokeCallback() {
        return itemClickListener;
    }

    @Override
    public FilterCallback getFilterCallback() {
        return filterListener;
    }

    @Override
    public TextCallback getTextCallback() {
        return null;
    }

    /**
     * Open stroke and filter panels are pointed at the newly selected element so they show its
     * settings.
     */
    @Override
    public void onElementSelected(CutoutElement layer) {
        if (strokeFragment != null) {
            strokeFragment.setCutoutElement(layer);
        }
        if (filterFragment != null) {
            filterFragment.setCutoutElement(layer);
        }
    }

    /**
     * Finds the filter whose key equals activeSlug and applies it at full strength to every
     * element. For a match at filterItems[4], each element gets filter position 5. An empty or
     * unmatched key gives position 0 and the source bitmap.
     */
    public void applyFilter(String activeSlug) {
        if (layerController != null) {
            List filterLayers = layerController.getElements();
            int filterPosition = -1;
            ImageFilterFx.FxProperty filterProperty = null;
            // If filterItems is still empty, no key matches and every element falls back to its
            // source bitmap.
            for (int i = 0; i < filterItems.size(); i++) {
                ImageFilterFx.FxProperty item = (ImageFilterFx.FxProperty) filterItems.get(i);
                if (!TextUtils.isEmpty(activeSlug) && activeSlug.equals(item.getKey())) {
                    filterProperty = item;
                    filterPosition = i;
                    break;
                }
            }

            for (CutoutElement l : (List<CutoutElement>) filterLayers) {
                if (l != null) {
                    l.setFilterPosition(filterPosition + 1);
                    l.setFilterStrength(1.0f);
                    if (filterProperty == null) {
                        if (l.getSourceBitmap() != null) {
                            l.setDisplayBitmap(l.getSourceBitmap());
                        }
                    } else {
                        l.setFilter(filterProperty);
                        filterProperty.setStrength(1.0f);
                        // Every element gets its own task, but they share the same property
                        // object, set to strength 1.
                        Pair classStringDuo = new Pair<>(ImageFilterFx.class, filterProperty.getName());
                        l.setFiltering(true);
                        FilterRequest request = new FilterRequest(l.getSourceBitmap(), l.getImagePath());
                        EditTask<TaskInput, Bitmap, Void> imageFilterTask = new ImageFilterTask(request,
                                cutoutFilter, classStringDuo);
                        imageFilterTask.setResultListener(l);
                        submitTask(imageFilterTask);
                    }
                }
            }
        }
    }

    /**
     * 提交编辑任务
     */
    public void submitTask(EditTask editTask) {
        // Tasks submitted before the service connects, or after it disconnects, are not queued.
        if (processingService != null) {
            processingService.submit(editTask);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            // Unbinding lets the bound service stop once this was its only client.
            unbindService(serviceConnection);
        }
    }

    @Override
    public void removePanel(Fragment fragment) {
        if (seekBarContainer.getVisibility() == View.VISIBLE) {
            seekBarContainer.setVisibility(View.GONE);
        }
        if (currentFragment != null) {
            currentFragment = null;
        }
        panelContainer.setVisibility(View.VISIBLE);
        fragmentFrame.setVisibility(View.GONE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEditIndexChanged(int editIndex) {
        CutoutControllerListeners.onEditIndexChanged(this, editIndex);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (editMode == 2) {
            //edit stroke
            if (layerController != null) {
                CutoutElement l = (CutoutElement) layerController.getSelectedElement();
                if (l != null) {
                    if (l.getState() == 8) {
                        l.updateStroke(progress, l.getStrokePosition());
                    }
                }
            }
        } else if (editMode == 3) {
            //edit filter
            float strength = progress / 100.0f;
            if (deviceLevel >= 1) {
                applyFilterStrength(strength);
            }
        }
    }

    /**
     * Re-runs the selected element's current filter at the given strength. Position 0 just shows
     * the source bitmap, and each call queues a new filter task.
     */
    private void applyFilterStrength(float strength) {
        if (layerController != null) {
            CutoutElement l = (CutoutElement) layerController.getSelectedElement();
            if (l != null && cutoutFilter != null) {
                if (l.getState() == 8) {
                    l.setFilterStrength(strength);
                    if (l.getFilterPosition() == 0) {
                        l.setDisplayBitmap(l.getSourceBitmap());
                    } else {
                        ImageFilter.Property filterProperty = l.getFilter();
                        if (filterProperty != null) {
                            ImageFilterFx.FxProperty item = (ImageFilterFx.FxProperty) filterProperty;
                            item.setStrength(strength);
                            Pair classStringDuo = new Pair<>(ImageFilterFx.class, filterProperty.getName());
                            FilterRequest request = new FilterRequest(l.getSourceBitmap(), l.getImagePath());
                            l.setFiltering(true);
                            EditTask<TaskInput, Bitmap, Void> imageFilterTask = new ImageFilterTask(request,
                                    cutoutFilter, classStringDuo);
                            imageFilterTask.setResultListener(l);
                            submitTask(imageFilterTask);
                        }
                    }
                }
            }
        }
    }

    /**
     * In stroke and filter modes the touch is refused for an element whose state is not 8, and the
     * current progress is saved so it can be restored. With no selected element, canSeek keeps its
     * previous value.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //seekBar的状态判断，包括Filter和Stroke
        if (editMode == 3 || editMode == 2) {
            if (layerController != null) {
                BaseElement l = (CutoutElement) layerController.getSelectedElement();
                if (l != null) {
                    if (l.getState() != 8) {
                        savedSeekProgress = seekBar.getProgress();
                        canSeek = false;
                        Toast.makeText(this, getResources().getString(R.string.layer_not_editable), Toast.LENGTH_SHORT).show();
                    } else {
                        canSeek = true;
                    }
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (editMode == 0) {
            //photo background seekBar stop action
            if (photoBackground != null && !TextUtils.isEmpty(photoBackground.getPhotoPath())) {
                int progress = seekBar.getProgress();
                photoBackground.setBlurRadius(progress);
                EditTask backgroundTask = photoBackground.createPhotoTask(photoBackground.getPhotoUri());
                submitTask(backgroundTask);
            }
        } else if (editMode == 3) {
            if (!canSeek) {
                this.seekBar.setProgress(savedSeekProgress);
            } else {
                float strength = seekBar.getProgress() / 100.0f;
                applyFilterStrength(strength);
            }
        } else if (editMode == 2) {
            if (!canSeek) {
                this.seekBar.setProgress(savedSeekProgress);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {
                ArrayList<Uri> uris = data.getParcelableArrayListExtra("key-select-uris");
                if (uris != null && uris.size() > 0) {
                    showAiCutoutDialog(uris.get(0));
                }
            } else if (requestCode == 2) {
                ArrayList<Uri> uris = data.getParcelableArrayListExtra("key-select-uris");
                if (uris != null && uris.size() > 0) {
                    Uri uri = uris.get(0);
                    setLoadingVisible(false);
                    // A photo can arrive before initLayers has run, so the background layer is
                    // created here if it does not exist yet.
                    if (photoBackground == null) {
                        photoBackground = new PhotoBackgroundLayer(CutoutBackgroundActivity.this,
                                editorController, CutoutBackgroundActivity.this);
                        if (layerManager.addPlugin(photoBackground)) {
                            layerManager.select(0);
                        }
                    }
                    EditTask backgroundTask = photoBackground.createPhotoTask(uri);
                    submitTask(backgroundTask);
                    // The blur bar is shown with a range of 0 to 25.
                    seekBarContainer.setVisibility(View.VISIBLE);
                    int progress = photoBackground.getBlurRadius();
                    seekBar.setProgress(progress);
                    seekBar.setMax(25);
                }
            }
        }
    }

    @Override
    public void onCopyLayer() {
        if (layerController != null) {
            CutoutElement l = (CutoutElement) layerController.getSelectedElement();
            if (l != null) {
                if (l.getStroke() == null) {
                    if (strokeItems != null && strokeItems.size() > 0) {
                        l.setStroke(strokeItems.get(0));
                    }
                }

                pendingLayerApply = true;
                pendingLayer = l;
                layerController.setSourceElement(l);
                loadImage(l.getImagePath(), true);
            }
        }
    }

    @Override
    public void onLoadFinished() {
        if (layerController != null) {
            CutoutElement l = layerController.getLoadedElement();
            if (pendingLayer != null && l != null && pendingLayerApply) {
                if (pendingLayer.getState() == 8) {
                    pendingLayer.setState(16);
                }

                l.copyFrom(pendingLayer);
                BaseElement cl = (CutoutElement) layerController.getSelectedElement();
                if (cl != null && cl.getState() != 8) {
                    layerController.clearSelection();
                    cl.setState(8);
                }

                pendingLayerApply = false;
                pendingLayer = null;
                Toast.makeText(this, getResources().getString(R.string.layer_copied), Toast.LENGTH_SHORT).show();
            }

            if (layerController != null) {
                int state = layerController.getMode();
                if (state != 8) {
                    layerController.setMode(8);
                }
            }
        }

        if (showBackgroundFragment && layerController != null) {
            openBackgroundPanel();
            showBackgroundFragment = false;
        }
    }

    @Override
    public void onElementCleared() {
        if (strokeFragment != null && strokeFragment == currentFragment) {
            removePanel(strokeFragment);
            strokeFragment = null;
        }
        if (filterFragment != null && filterFragment == currentFragment) {
            removePanel(filterFragment);
            filterFragment = null;
        }
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onUndoStateChanged(boolean canUndo) {
        CutoutControllerListeners.onUndoStateChanged(this, canUndo);
    }

    @Override
    public void onRedoStateChanged(boolean b) {

    }

    private void hideSeekBar() {
        if (seekBarContainer.getVisibility() == View.VISIBLE) {
            seekBarContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the effect layer between VISIBLE and INVISIBLE. It does nothing until the effect
     * layer exists.
     */
    private void setLoadingVisible(boolean isVisible) {
        if (effectPlugin != null) {
            if (isVisible) {
                effectPlugin.setMode(View.VISIBLE);
            } else {
                effectPlugin.setMode(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v.getId() == R.id.editor_container) {
            //编辑容器被移出屏幕顶部时，恢复原位置并让编辑区垂直居中
            if (top < 0) {
                editorContainer.setTop(oldTop);
                editorContainer.setBottom(oldBottom);
                int topMargin = (oldBottom - oldTop) / 2 - editorView.getHeight() / 2;
                int bottomMargin = editorView.getHeight() + topMargin;
                editorView.setTop(topMargin);
                editorView.setBottom(bottomMargin);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.background_tab) {
            openBackgroundPanel();
        } else if (viewId == R.id.shape_tab) {
            editMode = 1;
            shapeFragment = new ShapeFragment();
            Bundle args = new Bundle();
            args.putInt("key_screen_width", screenWidth);
            args.putInt("key_screen_height", screenHeight);
            args.putInt("key_device_level", deviceLevel);
            // Shape arguments are added only when a shape parameter exists. Without them the panel
            // receives only the screen size and device level.
            if (layerController != null && layerController.getShapeParam() != null) {
                args.putInt("key_radio_position", layerController.getShapeParam().getPosition());
                args.putInt("key_radio_id_position", layerController.getShapeParam().getIdPosition());
                args.putInt("key_radio_style", layerController.getShapeParam().getStyle());
            }
            shapeFragment.setArguments(args);
            currentFragment = shapeFragment;
            showFragment(currentFragment);
        } else if (viewId == R.id.stroke_tab) {
            editMode = 2;
            strokeFragment = new StrokeFragment();
            currentFragment = strokeFragment;
            if (layerController != null) {
                CutoutElement layer = (CutoutElement) layerController.getSelectedElement();
                if (layer != null) {
                    int strokePosition = layer.getStrokePosition();
                    seekBar.setMax(15);
                    seekBar.setProgress(layer.getStrokeWidth());
                    Bundle args = new Bundle();
                    args.putInt("key_stroke_color", layer.getStrokeColor());
                    args.putInt("key_stroke_width", layer.getStrokeWidth());
                    args.putInt("key_stroke_position", strokePosition);
                    strokeFragment.setArguments(args);
                    // Stroke position 0 hides the width bar. In onStrokeSelected, positions 5 and
                    // above hide it too.
                    if (strokePosition == 0) {
                        seekBarContainer.setVisibility(View.GONE);
                    } else {
                        seekBarContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
            showFragment(strokeFragment);

        } else if (viewId == R.id.filter_tab) {
            editMode = 3;
            filterFragment = new FilterFragment();
            currentFragment = filterFragment;
            if (layerController != null) {
                CutoutElement layer = (CutoutElement) layerController.getSelectedElement();
                if (layer != null) {
                    int filterPosition = layer.getFilterPosition();
                    seekBar.setMax(100);
                    seekBar.setProgress((int) (layer.getFilterStrength() * 100));
                    Bundle args = new Bundle();
                    args.putInt("key_filter_position", filterPosition);
                    args.putInt("key_filter_title_position", layer.getFilterTitlePosition());

                    filterFragment.setArguments(args);
                    if (filterPosition == 0) {
                        seekBarContainer.setVisibility(View.GONE);
                    } else {
                        seekBarContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
            showFragment(filterFragment);
        } else if (viewId == R.id.save_button) {
            // Tries to show an interstitial ad. The picker with source 1 then starts when the ad
            // closes, or at once if no ad was shown.
            boolean status = AdsHelper.getInstance(getApplication()).showInterstitialAd(CutoutBackgroundActivity.this, "", new AdCallback() {
                @Override
                public void onAdShown() {

                }

                @Override
                public void onAdClosed() {
                    showInterstitial(1);
                }
            });
            if (!status) {
                showInterstitial(1);
            }

        } else if (viewId == R.id.back_button) {
            showExitDialog();
        } else if (viewId == R.id.cutout_button) {
            // Same ad gate as above, but this path opens the save fragment, which starts the
            // render.
            boolean status = AdsHelper.getInstance(getApplication()).showInterstitialAd(CutoutBackgroundActivity.this, "", new AdCallback() {
                @Override
                public void onAdShown() {

                }

                @Override
                public void onAdClosed() {
                    openCutoutMask();
                }
            });
            if (!status) {
                openCutoutMask();
            }
        }
    }


    /**
     * Runs on a background thread. It builds one stroke item per entry of the eight parallel
     * arrays, then copies every filter whose key does not contain "ART" into filterItems.
     */
    class LoadStylesTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // strokeItems is emptied before being rebuilt.
            strokeItems.clear();
            int[] iconArray = new int[]{
                    R.drawable.ic_stroke_color,
                    R.drawable.ic_stroke_mirror,
                    R.drawable.ic_stroke_spiral,
                    R.drawable.ic_stroke_pulverize,
                    R.drawable.ic_stroke_dash,
                    R.drawable.ic_stroke_double,
                    R.drawable.ic_stroke_dots,
                    R.drawable.ic_stroke_points,
            };
            Paint.Style m_color = Paint.Style.STROKE;
            Paint.Style m_mirror = Paint.Style.STROKE;
            Paint.Style m_spiral = Paint.Style.STROKE;
            Paint.Style m_pulverize = Paint.Style.STROKE;
            Paint.Style m_dash = Paint.Style.STROKE;
            Paint.Style m_double = Paint.Style.FILL;
            Paint.Style m_dots = Paint.Style.FILL;
            Paint.Style m_points = Paint.Style.FILL;
            Paint.Style[] styleArray = {m_color, m_mirror, m_spiral, m_pulverize, m_dash, m_double, m_dots, m_points};
            // Default widths by index. For example, index 7 (points) starts at 15 and index 1 at
            // 5.
            int[] strokeWidthArray = {1, 5, 5, 5, 5, 1, 1, 15};
            // Both resource arrays are read by the same index as the icons, so each needs at least
            // eight entries.
            String[] colorNameArray = getResources().getStringArray(R.array.stroke_color_strings);
            int[] strokeColorArray = getResources().getIntArray(R.array.stroke_default_colors);
            for (int i = 0; i < iconArray.length; i++) {
                StrokeItem item = new StrokeItem();
                item.setIconRes(iconArray[i]);
                item.setColor(Color.WHITE);
                item.setPaintStyle(styleArray[i]);
                item.setIndex(i);
                item.setColorString(colorNameArray[i]);
                item.setSelected(false);
                item.setStrokeWidth(strokeWidthArray[i]);
                item.setDefaultColor(strokeColorArray[i]);
                // Only index 2 is marked as the default item.
                if (i == 2) {
                    item.setDefaultItem(true);
                } else {
                    item.setDefaultItem(false);
                }
                strokeItems.add(item);
            }
            List<ImageFilter.Property> getAllFilter = CutoutImageFilter.getFilters();
            for (int i = 0; i < getAllFilter.size(); i++) {
                ImageFilter.Property filledQueue = getAllFilter.get(i);
                // Skipping these filters means positions in filterItems can differ from positions
                // in getFilters. Filter positions in this class always refer to filterItems.
                if (!filledQueue.getKey().contains("ART")) {
                    filterItems.add(filledQueue);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * These lists are set up by field initializers, so they exist before onCreate. LoadStylesTask
     * fills them, and the stencil, filter and copy paths read them.
     */
    private List<StrokeItem> strokeItems = new ArrayList<>();
    private List<ImageFilter.Property> filterItems = new ArrayList<>();

    @Override
    public void onBackPressed() {
        if (maskFragment != null) {
            //退出抠图编辑页
            if (photoBackground != null) {
                photoBackground.setSaveMode(false);
                photoBackground.refresh();
            }
            removeFragment(maskFragment);
            maskFragment = null;
        } else if (currentFragment != null) {
            //退出背景、形态、或描边
            removePanel(currentFragment);
            currentFragment = null;
        } else {
            //退出edit页面
            showExitDialog();
        }
    }


    /**
     * Sends save progress and the saved Uri to the save fragment unless the activity is already
     * destroyed. On both success and failure the editor's final-save flag is cleared, and a
     * failure also shows a fixed toast.
     */
    private class SaveResultListener implements ProgressListener, ResultListener<Uri> {
        @Override
        public void onProgress(EditTask task, int progress) {
            //保存任务进度回调
            if (saveCallback != null && !isDestroyed()) {
                saveCallback.onSaveProgress(progress);
            }
        }

        @Override
        public void onSuccess(Uri result) {
            //保存任务成功的路径回调
            if (saveCallback != null && !isDestroyed()) {
                saveCallback.onSaveSuccess(result);
            }
            if (editorView != null) {
                editorView.setFinalSave(false);
            }

        }

        @Override
        public void onFailure() {
            if (editorView != null) {
                editorView.setFinalSave(false);
            }
            Toast.makeText(getApplication(), "Saved Image failed.", Toast.LENGTH_SHORT).show();
        }
    }
}
