/*
 * A panel for a camera beauty screen lets the user tune skin and face-shape levels, choose filters
 * and makeup presets, and sends each chosen value to a FaceUnityControlListener. The constructor
 * only inflates the layout. initWithMode must run before the panel is used: it creates the
 * BeautyParamManager, wires the views, pushes the stored levels and filter, and opens the starting
 * tab. The filter list and the makeup list clear each other's selection through shared outer
 * fields (selectedFilterIndex, selectedMakeupIndex, selectedFilterCategory) and through the
 * selected effect held by BeautyStateManager. Seek-bar drags become levels that are stored in the
 * manager and then forwarded, while holding the compare button swaps in neutral values until
 * release.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import beauty.camera.sticker.BeautyStateManager;
import beauty.camera.sticker.data.BeautyParamManager;
import beauty.camera.sticker.data.FilterRepository;
import beauty.camera.sticker.data.MakeupConfig;
import beauty.camera.sticker.photoeditor.R;
import beauty.camera.sticker.ui.adapter.SelectableItemAdapter;
import beauty.camera.sticker.ui.dialog.ConfirmDialog;
import beauty.camera.sticker.ui.dialog.callback.ConfirmCallback;
import beauty.camera.sticker.ui.seekbar.DiscreteSeekBar;
import com.faceunity.entity.Filter;
import com.faceunity.entity.Makeup;
import com.faceunity.entity.MakeupItem;
import face.control.FaceUnityControlListener;

import java.util.Collections;
import java.util.List;

/**
 * Only context and filterList are set by the constructor; beautyManager and every view field stay
 * null until initWithMode runs, so public methods that touch views need that call first.
 */
public class BeautyCameraControlView extends FrameLayout {
    private Context context;

    /**
     * The checked box in beautyGroup decides which radio group the beauty seek bar writes to, and
     * the checked box in filterGroup decides whether the filter seek bar drives a filter or a
     * makeup preset.
     */
    private CheckGroup beautyGroup, filterGroup;
    private RadioGroup skinRadioGroup, faceShapeRadioGroup;

    /**
     * setSeekBarRange writes to only one of these, chosen by filterMode, and the visibility of
     * each is reset on nearly every selection change.
     */
    private DiscreteSeekBar beautySeekBar, filterSeekBar;
    /**
     * Shown only while beautySeekBar is visible; that rule is re-applied after every change to
     * seek-bar visibility.
     */
    private ImageView compareButton;

    private LinearLayout beautySkinLayout, faceShapeLayout;
    private AppCompatCheckBox filterCheckBox, textureBeautyCheckBox, beautySkinCheckBox, beautyFaceShapeCheckBox;
    private ConstraintLayout faceShapeRecoverLayout, skinRecoverLayout;
    private ImageView skinRecoverIcon, faceShapeRecoverIcon;
    private TextView skinRecoverText, faceShapeRecoverText;
    private ConstraintLayout beautyMainLayout, filterMainLayout, filterBottomLayout;
    private ImageView filterBackButton;

    /**
     * Holds per-item beauty levels, per-filter levels, per-makeup levels and currentFilter. It is
     * created in initWithMode, and getBeautyLevel and updateSeekBarForBeauty fall back to 0 or do
     * nothing while it is null.
     */
    private BeautyParamManager beautyManager;
    /**
     * Picks which seek bar setSeekBarRange shows and moves; only setFilterMode assigns it.
     */
    private boolean filterMode;
    private boolean ready = true;
    /**
     * Position in filterList of the highlighted filter: 0 is the first entry and -1 means none,
     * which is set when a makeup preset is picked. FilterAdapter reads it while binding.
     */
    private int selectedFilterIndex = 0;
    /**
     * -1 means no makeup, 0 means the "none" entry, and a value above 0 is a preset position;
     * showControlGroup shows the filter seek bar for the makeup tab only when it is above 0.
     */
    private int selectedMakeupIndex = -1;
    /**
     * Category of the filter that was last clicked; a row shows its selected mark only when this
     * equals the adapter's current category.
     */
    private int selectedFilterCategory;
    /**
     * Resolved label string of the clicked makeup, used both as the key into makeupLevels and as
     * the selected effect in BeautyStateManager.
     */
    private String selectedMakeupName;
    private Float makeupLevel;
    /**
     * Loaded once in the constructor; FilterAdapter keeps this same list object.
     */
    private List<Filter> filterList;
    private RecyclerView filterRecyclerView, makeupRecyclerView;
    private FilterAdapter filterAdapter;
    private MakeupAdapter makeupAdapter;

    /**
     * Receives every level, filter and makeup change. applyBeautyLevel and applyCurrentFilter send
     * nothing while it is null, so it should be set before initWithMode for the initial values to
     * reach it.
     */
    private FaceUnityControlListener faceUnityListener;
    private BottomAnimatorListener bottomAnimatorListener;
    private CameraUiListener cameraUiListener;

    public interface BottomAnimatorListener {
    }

    /**
     * Called by BackClickListener when the filter panel's back button is clicked.
     */
    public interface CameraUiListener {
        void onBackRequested();
    }

    public void setCameraUiListener(CameraUiListener cameraUiListener) {
        this.cameraUiListener = cameraUiListener;
    }

    public void setOnBottomAnimatorChangeListener(BottomAnimatorListener listener) {
        this.bottomAnimatorListener = listener;
    }

    public void setOnFUControlListener(FaceUnityControlListener listener) {
        this.faceUnityListener = listener;
    }

    public BeautyCameraControlView(final Context context) {
        this(context, null);
    }

    public BeautyCameraControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only loads the filter list and inflates the layout; no view lookups happen here, because
     * initWithMode does them after the manager exists.
     */
    public BeautyCameraControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Loaded before inflation so that initFilterList can build its adapter from it later.
        filterList = FilterRepository.getFiltersByFilterType(0);

        // With this view as root and attachment on, the inflated children become children of this
        // FrameLayout, so later findViewById calls on this view find them.
        LayoutInflater.from(context).inflate(R.layout.layout_beauty_camera_control, this);
    }

    /**
     * The skin reset control is enabled only while the manager reports a changed skin value; this
     * runs at init and after each skin seek-bar drag.
     */
    private void refreshSkinRecoverState() {
        if (beautyManager.isFaceSkinChanged()) {
            setRecoverFaceSkinEnable(true);
        } else {
            setRecoverFaceSkinEnable(false);
        }
    }

    /**
     * Same rule as the skin version, applied to face-shape values.
     */
    private void refreshFaceShapeRecoverState() {
        if (beautyManager.isFaceShapeChanged()) {
            setRecoverFaceShapeEnable(true);
        } else {
            setRecoverFaceShapeEnable(false);
        }
    }

    /**
     * Returns 0 when no manager exists, so applyBeautyLevel then sends a neutral 0 instead of
     * failing.
     */
    private float getBeautyLevel(int id) {
        if (beautyManager == null) {
            return 0.0F;
        }
        return beautyManager.getValue(id);
    }

    /**
     * Builds a new makeup adapter from MakeupConfig on every call, at init and from resetBeauty,
     * which drops any selection held by the old adapter; selectedMakeupIndex goes back to -1 to
     * match.
     */
    private void initMakeupList() {
        selectedMakeupIndex = -1;
        makeupRecyclerView = findViewById(R.id.rv_face_makeup);
        ((SimpleItemAnimator) makeupRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        makeupRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // resetBeauty calls this again on the same RecyclerView, and this guard stops a second
        // spacing decoration from stacking on the first.
        if (makeupRecyclerView.getItemDecorationCount() <= 0) {
            makeupRecyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.dp_10), 0));
        }
        makeupAdapter = new MakeupAdapter(MakeupConfig.getBeautyFaceMakeup());
        MakeupItemClickListener makeupItemClickListener = new MakeupItemClickListener();
        makeupAdapter.setOnItemClickListener(makeupItemClickListener);
        makeupRecyclerView.setAdapter(makeupAdapter);
    }

    /**
     * initWithMode creates beautyManager before calling this, which matters because both
     * init*Controls methods end by reading it to set the reset controls. The seek bars are looked
     * up last, which works only because the radio listeners that use them fire later, on user
     * input.
     */
    private void initViews() {
        beautyGroup = findViewById(R.id.beauty_group);
        // Each anonymous listener keeps its own lastCheckedId, starting at -1, so the first check
        // in each group always shows its panel. The beauty group and the filter group track their
        // last tab separately.
        beautyGroup.setOnCheckedChangeListener(new CheckGroup.CheckedChangeListener() {
            int lastCheckedId = -1;

            @Override
            public void onCheckedChanged(CheckGroup group, int checkedId) {
                if (checkedId == lastCheckedId) { // 防止重复点击
                    return;
                }
                showControlGroup(checkedId);
                lastCheckedId = checkedId;//记录上一次的缓存
            }
        });

        beautySkinCheckBox = findViewById(R.id.beauty_skin_box);
        beautyFaceShapeCheckBox = findViewById(R.id.beauty_face_shape_box);

        filterGroup = findViewById(R.id.filter_group);
        filterGroup.setOnCheckedChangeListener(new CheckGroup.CheckedChangeListener() {
            int lastCheckedId = -1;

            @Override
            public void onCheckedChanged(CheckGroup group, int checkedId) {
                if (checkedId == lastCheckedId) { // 防止重复点击
                    return;
                }
                showControlGroup(checkedId);
                lastCheckedId = checkedId;//记录上一次的缓存
            }
        });

        filterCheckBox = findViewById(R.id.filter_box);
        textureBeautyCheckBox = findViewById(R.id.texture_beauty_box);
        beautyMainLayout = findViewById(R.id.beauty_main_layout);
        filterMainLayout = findViewById(R.id.filter_main_layout);

        // ConsumeTouchListener returns true, so touches on these panels stop here and never reach
        // the views underneath.
        beautyMainLayout.setOnTouchListener(new ConsumeTouchListener());
        filterMainLayout.setOnTouchListener(new ConsumeTouchListener());

        filterBottomLayout = findViewById(R.id.beauty_bottom);
        filterBottomLayout.setOnTouchListener(new ConsumeTouchListener());

        filterBackButton = findViewById(R.id.filter_bottom_back);
        filterBackButton.setOnClickListener(new BackClickListener());

        initSkinControls();
        initFaceShapeControls();

        initFilterList();
        initMakeupList();
        initSeekBars();

    }

    /**
     * Wires the face-shape panel, its reset control and its radio group, then sets the reset
     * control's enabled state from the manager.
     */
    private void initFaceShapeControls() {
        faceShapeLayout = findViewById(R.id.beauty_face_shape_layout);

        faceShapeRecoverLayout = findViewById(R.id.face_shape_recover_layout);
        faceShapeRecoverIcon = findViewById(R.id.iv_recover_beauty_face_shape);
        // The reset control asks for confirmation in a dialog before clearing any values.
        faceShapeRecoverLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onSingleClick(View v) {
                ConfirmDialog.newInstance(context.getString(R.string.dialog_reset_avatar_model),
                        new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // The values are reset first so that applyFaceLevels and
                                // updateSeekBarForBeauty read the reset values. The control is
                                // then disabled, because nothing differs from the defaults any
                                // more.
                                beautyManager.resetFaceShape();
                                applyFaceLevels();
                                // RadioGroup returns -1 when nothing is checked, and
                                // updateSeekBarForBeauty then returns without showing a bar.
                                int faceShapeId = faceShapeRadioGroup.getCheckedRadioButtonId();
                                updateSeekBarForBeauty(faceShapeId);
                                setRecoverFaceShapeEnable(false);
                                // onDialogDismissed runs after both confirm and cancel.
                                onDialogDismissed();
                            }

                            @Override
                            public void onCancel() {
                                onDialogDismissed();
                            }
                        }).show(((FragmentActivity) context).getSupportFragmentManager(), "ConfirmDialogFragmentReset");
            }
        });

        faceShapeRecoverText = findViewById(R.id.tv_recover_face_shape);

        faceShapeRadioGroup = findViewById(R.id.beauty_group_face_shape);
        // Both bars and the compare button are hidden first; updateSeekBarForBeauty then shows the
        // right bar again if a level is available. RadioGroup.clearCheck (see resetBeauty) also
        // lands here with -1: the two update calls return early, and -1 is still stored as the
        // checked beauty id.
        faceShapeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                beautySeekBar.setVisibility(INVISIBLE);
                filterSeekBar.setVisibility(INVISIBLE);
                compareButton.setVisibility(INVISIBLE);
                updateSeekBarForBeauty(checkedId);
                applyBeautyLevel(checkedId);
                // setFilterMode reads this stored id to decide whether the beauty bar shows when
                // it switches back to beauty mode.
                BeautyStateManager.getInstance().setCheckedBeautyId(checkedId);
            }
        });

        refreshFaceShapeRecoverState();
    }

    /**
     * Mirrors initFaceShapeControls for the skin panel. The difference is the skin-detect item,
     * which never gets a seek bar.
     */
    private void initSkinControls() {
        beautySkinLayout = findViewById(R.id.beauty_skin_layout);

        skinRecoverLayout = findViewById(R.id.skin_recover_layout);
        skinRecoverIcon = findViewById(R.id.iv_recover_beauty_skin);
        skinRecoverText = findViewById(R.id.tv_recover_face_skin);
        skinRecoverLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onSingleClick(View v) {
                ConfirmDialog.newInstance(context.getString(R.string.dialog_reset_avatar_model),
                        new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                beautyManager.resetFaceSkin();
                                applySkinLevels();
                                int skinId = skinRadioGroup.getCheckedRadioButtonId();
                                // Skin detect has no seek bar, but applySkinLevels has already
                                // re-sent its value above.
                                if (skinId != R.id.beauty_box_skin_detect) {
                                    updateSeekBarForBeauty(skinId);
                                }
                                setRecoverFaceSkinEnable(false);
                                onDialogDismissed();
                            }

                            @Override
                            public void onCancel() {
                                onDialogDismissed();
                            }
                        }).show(((FragmentActivity) context).getSupportFragmentManager(), "ConfirmDialogFragmentReset");
            }
        });

        skinRadioGroup = findViewById(R.id.beauty_group_skin_beauty);
        // Same flow as the face-shape listener, except that selecting skin detect only re-applies
        // its value and leaves both bars hidden.
        skinRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                beautySeekBar.setVisibility(INVISIBLE);
                filterSeekBar.setVisibility(INVISIBLE);
                compareButton.setVisibility(INVISIBLE);
                if (checkedId != R.id.beauty_box_skin_detect) {
                    updateSeekBarForBeauty(checkedId);
                }
                applyBeautyLevel(checkedId);
                BeautyStateManager.getInstance().setCheckedBeautyId(checkedId);
            }
        });

        refreshSkinRecoverState();
    }

    /**
     * Resets the highlight to the first filter; with both categories at their default 0, that row
     * shows the selected mark.
     */
    private void initFilterList() {
        selectedFilterIndex = 0;
        filterRecyclerView = findViewById(R.id.filter_recycle_view);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(filterList);
        filterRecyclerView.setAdapter(filterAdapter);
        ((SimpleItemAnimator) filterRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void initSeekBars() {
        compareButton = findViewById(R.id.camera_compare_btn);
        // The empty click listener makes the button clickable. Because onTouch returns false, the
        // view's own touch handling then takes the gesture, so the later ACTION_UP and
        // ACTION_CANCEL events still reach onTouch.
        compareButton.setOnClickListener(new CompareTouchListener());
        compareButton.setOnTouchListener(new CompareTouchListener());

        beautySeekBar = findViewById(R.id.beauty_seek_bar);
        beautySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.ProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                // Changes not flagged as coming from the user are ignored, so only user drags
                // write into the manager.
                if (!fromUser) {
                    return;
                }
                int min = seekBar.getMin();
                // Reverses the mapping in setSeekBarRange, because both ranges span 100 steps. On
                // 0..100, progress 30 gives 0.3; on -50..50, progress -30 gives (-30 + 50) / 100 =
                // 0.2.
                float level = 1.0F * (progress - min) / 100;
                // The checked tab decides which radio group's item receives the level. When
                // neither tab matches, the drag is dropped.
                int checkedId = beautyGroup.getCheckedCheckBoxId();
                if (checkedId == R.id.beauty_skin_box) {
                    int radioId = skinRadioGroup.getCheckedRadioButtonId();
                    beautyManager.setValue(radioId, level);
                    applyBeautyLevel(radioId);
                    // Refreshed after every drag, so the reset control turns on as soon as a value
                    // leaves its default.
                    refreshSkinRecoverState();
                } else if (checkedId == R.id.beauty_face_shape_box) {
                    beautyManager.setValue(faceShapeRadioGroup.getCheckedRadioButtonId(), level);
                    applyBeautyLevel(faceShapeRadioGroup.getCheckedRadioButtonId());
                    refreshFaceShapeRecoverState();
                }
            }
        });

        filterSeekBar = findViewById(R.id.filter_seek_bar);
        filterSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.ProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    return;
                }

                // Same conversion as the beauty bar; the filter bar is always given 0..100 by
                // setSeekBarLevel, so here the level is simply progress / 100.
                float level = 1.0F * (progress - seekBar.getMin()) / 100;
                int checkedId = filterGroup.getCheckedCheckBoxId();
                if (checkedId == R.id.filter_box) {
                    // Stores the level under the highlighted filter's name and sends it; nothing
                    // is sent while selectedFilterIndex is -1.
                    filterAdapter.applyCurrentFilterLevel(level);
                } else if (checkedId == R.id.texture_beauty_box) {
                    float intensity = progress * 1.0F / 100;
                    // Uses the first of the adapter's selected items and stops if there is none.
                    Makeup makeup = (Makeup) makeupAdapter.getSelectedItems().valueAt(0);
                    if (makeup == null) {
                        return;
                    }

                    String makeupName = getResources().getString(makeup.getNameId());
                    // Saved per preset name, so selecting the same preset again later restores
                    // this intensity.
                    beautyManager.makeupLevels.put(makeupName, intensity);

                    List<MakeupItem> makeupParams = makeup.getItems();
                    if (makeupParams != null) {
                        for (MakeupItem makeupParam : makeupParams) {
                            // Scales each part by the bar value relative to the preset's overall
                            // level. For example, a part with level 0.6 in a preset whose overall
                            // level is 0.8, with the bar at 0.4, gets 0.6 * 0.4 / 0.8 = 0.3; at
                            // the overall level each part keeps its own level.
                            makeupParam.setIntensity(makeupParam.getLevel() * intensity / MakeupConfig.MAKEUP_OVERALL_LEVEL.get(makeup.getNameId()));
                        }
                    }

                    // The same intensity is sent both as the makeup intensity and as the filter
                    // level.
                    faceUnityListener.setMakeupIntensity(intensity);
                    faceUnityListener.setFilterLevel(intensity);
                }
            }
        });
    }

    /**
     * Given a radio id, marks the button as selected when the manager reports a changed value,
     * then sends that item's level through the matching listener setter. An id with no case sends
     * nothing.
     */
    private void applyBeautyLevel(int radioId) {
        if (radioId == -1)
            return;
        View radioButton = findViewById(radioId);
        // Only radio-button views get the changed-value mark; a null lookup or another view type
        // skips marking but still dispatches.
        if ((radioButton instanceof AppCompatRadioButton) && beautyManager != null) {
            radioButton.setSelected(beautyManager.isValueChanged(radioId));
        }

        if (faceUnityListener == null)
            return;
        switch (radioId) {
            case R.id.beauty_box_blur_level:
                faceUnityListener.setBlurLevel(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_canthus:
                faceUnityListener.setCanthusIntensity(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_cheek_narrow:
                faceUnityListener.setCheekNarrow(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_cheek_small:
                faceUnityListener.setCheekSmall(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_cheek_thinning:
                faceUnityListener.setCheekThinning(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_cheek_v:
                faceUnityListener.setCheekV(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_color_level:
                faceUnityListener.setColorLevel(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_eye_bright:
                faceUnityListener.setEyeBright(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_eye_enlarge:
                faceUnityListener.setEyeEnlarging(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_eye_rotate:
                faceUnityListener.setEyeRotate(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_eye_space:
                faceUnityListener.setEyeSpace(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_intensity_chin:
                faceUnityListener.setChinIntensity(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_intensity_forehead:
                faceUnityListener.setForeheadIntensity(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_intensity_mouth:
                faceUnityListener.setMouthIntensity(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_intensity_nose:
                faceUnityListener.setNoseIntensity(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_long_nose:
                faceUnityListener.setLongNose(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_nasolabial:
                faceUnityListener.setNasolabialFolds(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_philtrum:
                faceUnityListener.setPhiltrum(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_pouch:
                faceUnityListener.setRemovePouch(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_red_level:
                faceUnityListener.setRedLevel(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_skin_detect:
                // Unlike the other cases this does not use getBeautyLevel, so with no manager
                // nothing is sent rather than 0.
                if (beautyManager != null) {
                    faceUnityListener.setSkinDetect(beautyManager.getValue(radioId));
                }
                break;
            case R.id.beauty_box_smile:
                faceUnityListener.setSmile(getBeautyLevel(radioId));
                break;
            case R.id.beauty_box_tooth_whiten:
                faceUnityListener.setToothWhiten(getBeautyLevel(radioId));
                break;
        }
    }

    /**
     * Hides both bars, shows the panel for the chosen tab, and re-syncs the seek bar for whatever
     * is checked there. An unknown id only hides the bars.
     */
    private void showControlGroup(int checkedId) {
        beautySeekBar.setVisibility(INVISIBLE);
        filterSeekBar.setVisibility(INVISIBLE);
        if (checkedId == R.id.beauty_skin_box) {
            beautySkinLayout.setVisibility(VISIBLE);
            skinRecoverLayout.setVisibility(VISIBLE);
            faceShapeLayout.setVisibility(INVISIBLE);
            faceShapeRecoverLayout.setVisibility(INVISIBLE);

            int skinId = skinRadioGroup.getCheckedRadioButtonId();
            if (skinId != R.id.beauty_box_skin_detect) {
                updateSeekBarForBeauty(skinId);
            }
        } else if (checkedId == R.id.beauty_face_shape_box) {
            faceShapeLayout.setVisibility(VISIBLE);
            faceShapeRecoverLayout.setVisibility(VISIBLE);

            beautySkinLayout.setVisibility(INVISIBLE);
            skinRecoverLayout.setVisibility(GONE);

            int faceShapeId = faceShapeRadioGroup.getCheckedRadioButtonId();
            updateSeekBarForBeauty(faceShapeId);
        } else if (checkedId == R.id.filter_box) {
            filterRecyclerView.setVisibility(VISIBLE);
            makeupRecyclerView.setVisibility(GONE);

            // Switching to the filter tab forces category 0 and rebinds. The bar is synced only if
            // the highlighted filter came from that category.
            filterAdapter.setFilterCategory(0);
            if (selectedFilterCategory == 0) {
                filterAdapter.syncFilterSeekBar();
            }
        } else if (checkedId == R.id.texture_beauty_box) {
            makeupRecyclerView.setVisibility(VISIBLE);
            filterRecyclerView.setVisibility(GONE);

            beautySeekBar.setVisibility(INVISIBLE);
            filterSeekBar.setVisibility(INVISIBLE);

            // The filter bar shows only for a real preset above 0; both "none" (0) and no makeup
            // (-1) leave both bars hidden.
            if (selectedMakeupIndex > 0) {
                filterSeekBar.setVisibility(VISIBLE);
                beautySeekBar.setVisibility(INVISIBLE);
            } else {
                beautySeekBar.setVisibility(INVISIBLE);
                filterSeekBar.setVisibility(INVISIBLE);
            }

        }

        // The compare button follows the beauty bar, so it stays hidden on the filter and makeup
        // tabs.
        compareButton.setVisibility(beautySeekBar.getVisibility() == VISIBLE ? VISIBLE : INVISIBLE);
    }

    // Neutral face-shape values, shown while the compare button is held
    private void applyFaceShapeOriginal() {
        faceUnityListener.setCheekThinning(0);
        faceUnityListener.setCheekV(0);
        faceUnityListener.setCheekNarrow(0);
        faceUnityListener.setCheekSmall(0);
        faceUnityListener.setEyeEnlarging(0);

        // -0.5 goes exactly to the items that updateSeekBarForBeauty shows on a -50..50 range;
        // every other face item gets 0.
        faceUnityListener.setChinIntensity(-0.5F);
        faceUnityListener.setForeheadIntensity(-0.5F);
        faceUnityListener.setNoseIntensity(0);
        faceUnityListener.setMouthIntensity(-0.5F);
        faceUnityListener.setCanthusIntensity(0);

        faceUnityListener.setEyeSpace(-0.5F);
        faceUnityListener.setEyeRotate(-0.5F);

        faceUnityListener.setLongNose(-0.5F);
        faceUnityListener.setPhiltrum(-0.5F);
        faceUnityListener.setSmile(0);
    }

    // Neutral skin values, shown while the compare button is held
    private void applySkinOriginal() {
        // Skin detect is left alone while comparing; only these seven skin items are set to 0.
        faceUnityListener.setBlurLevel(0);
        faceUnityListener.setColorLevel(0);
        faceUnityListener.setRedLevel(0);
        faceUnityListener.setEyeBright(0);
        faceUnityListener.setToothWhiten(0);
        faceUnityListener.setRemovePouch(0);
        faceUnityListener.setNasolabialFolds(0);
    }

    /**
     * Fixed 0..100 range, used for filter and makeup levels.
     */
    private void setSeekBarLevel(float level) {
        setSeekBarRange(level, 0, 100);
    }

    /**
     * Maps a level to progress as (max - min) * level + min, truncated to an int: on 0..100, 0.375
     * gives 37; on -50..50, 0.2 gives -30. The bar chosen by filterMode is made visible.
     */
    private void setSeekBarRange(float level, int min, int max) {
        if (!filterMode) {
            beautySeekBar.setVisibility(VISIBLE);
            beautySeekBar.setMin(min);
            beautySeekBar.setMax(max);
            beautySeekBar.setProgress((int) ((max - min) * level + min));
        } else {
            filterSeekBar.setVisibility(VISIBLE);
            filterSeekBar.setMin(min);
            filterSeekBar.setMax(max);
            filterSeekBar.setProgress((int) ((max - min) * level + min));
        }
        compareButton.setVisibility(beautySeekBar.getVisibility() == VISIBLE ? VISIBLE : INVISIBLE);
    }

    /**
     * Shows the stored level of one beauty item on a bar. With an id of -1 or no manager nothing
     * is shown, and the bars stay hidden because callers hide them first.
     */
    private void updateSeekBarForBeauty(int checkId) {
        if (checkId == -1) {
            return;
        }
        if (beautyManager == null) {
            return;
        }

        float level = beautyManager.getValue(checkId);

        int id = checkId;
        int min = 0, max = 100;
        // These seven items use a centred -50..50 range; all others use 0..100.
        if (id == R.id.beauty_box_intensity_chin || id == R.id.beauty_box_intensity_forehead ||
                id == R.id.beauty_box_intensity_mouth || id == R.id.beauty_box_long_nose ||
                id == R.id.beauty_box_eye_space || id == R.id.beauty_box_eye_rotate
                || id == R.id.beauty_box_philtrum) {
            min = -50;
            max = 50;
        }

        setSeekBarRange(level, min, max);
    }

    /**
     * A showType of 2 opens the skin tab and 3 opens the filter tab; any other value changes
     * nothing. showControlGroup is also called directly, so the panel appears whether or not
     * check() notifies the group listener.
     */
    private void showInitialGroup(int showType) {
        if (showType == 2) {
            setVisibility(VISIBLE);
            beautyGroup.check(R.id.beauty_skin_box);
            showControlGroup(R.id.beauty_skin_box);
        } else if (showType == 3) {
            setVisibility(VISIBLE);
            filterGroup.check(R.id.filter_box);
            showControlGroup(R.id.filter_box);
        }
    }

    /**
     * Re-sends all fifteen face-shape items from the manager's current values. It is used at init,
     * after a face reset and when the compare button is released.
     */
    private void applyFaceLevels() {
        applyBeautyLevel(R.id.beauty_box_eye_enlarge);
        applyBeautyLevel(R.id.beauty_box_cheek_thinning);
        applyBeautyLevel(R.id.beauty_box_cheek_v);
        applyBeautyLevel(R.id.beauty_box_cheek_narrow);
        applyBeautyLevel(R.id.beauty_box_cheek_small);
        applyBeautyLevel(R.id.beauty_box_intensity_chin);
        applyBeautyLevel(R.id.beauty_box_intensity_forehead);
        applyBeautyLevel(R.id.beauty_box_intensity_nose);
        applyBeautyLevel(R.id.beauty_box_intensity_mouth);
        applyBeautyLevel(R.id.beauty_box_canthus);
        applyBeautyLevel(R.id.beauty_box_eye_space);
        applyBeautyLevel(R.id.beauty_box_eye_rotate);
        applyBeautyLevel(R.id.beauty_box_long_nose);
        applyBeautyLevel(R.id.beauty_box_philtrum);
        applyBeautyLevel(R.id.beauty_box_smile);
    }

    /**
     * Sends nothing unless the listener, the manager, a current filter and its name are all
     * present. Otherwise it selects that filter by name and applies its stored level.
     */
    private void applyCurrentFilter() {
        if (faceUnityListener != null) {
            if (beautyManager != null && beautyManager.currentFilter != null && beautyManager.currentFilter.getName() != null) {
                faceUnityListener.selectFilter(beautyManager.currentFilter.getName());

                float filterLevel = getFilterLevel(beautyManager.currentFilter.getName());
                faceUnityListener.setFilterLevel(filterLevel);
            }
        }
    }

    /**
     * Re-sends the eight skin items, skin detect included.
     */
    private void applySkinLevels() {
        applyBeautyLevel(R.id.beauty_box_color_level);
        applyBeautyLevel(R.id.beauty_box_blur_level);
        applyBeautyLevel(R.id.beauty_box_red_level);
        applyBeautyLevel(R.id.beauty_box_eye_bright);
        applyBeautyLevel(R.id.beauty_box_tooth_whiten);
        applyBeautyLevel(R.id.beauty_box_pouch);
        applyBeautyLevel(R.id.beauty_box_nasolabial);
        applyBeautyLevel(R.id.beauty_box_skin_detect);
    }

    /**
     * At 0.6 alpha the control looks dimmed, and setEnabled(false) keeps its click listener from
     * firing while there is nothing to reset.
     */
    private void setRecoverFaceShapeEnable(boolean enabled) {
        if (enabled) {
            faceShapeRecoverLayout.setAlpha(1.0F);
        } else {
            faceShapeRecoverLayout.setAlpha(0.6F);
        }
        faceShapeRecoverLayout.setEnabled(enabled);
    }

    private void setRecoverFaceSkinEnable(boolean enabled) {
        if (enabled) {
            skinRecoverLayout.setAlpha(1.0F);
        } else {
            skinRecoverLayout.setAlpha(0.6F);
        }
        skinRecoverLayout.setEnabled(enabled);
    }

    /**
     * Re-sends the manager's current values without changing them, then rebuilds the makeup list.
     * clearCheck fires each radio listener with -1, which hides the bars and stores -1 as the
     * checked beauty id.
     */
    public void resetBeauty() {

        applySkinLevels();
        applyFaceLevels();

        applyCurrentFilter();

        initMakeupList();

        if (skinRadioGroup != null) {
            skinRadioGroup.clearCheck();
        }
        if (faceShapeRadioGroup != null) {
            faceShapeRadioGroup.clearCheck();
        }
    }

    /**
     * Delegates to the manager, so it needs initWithMode to have run.
     */
    public float getFilterLevel(String filterName) {
        return beautyManager.getFilterLevel(filterName);
    }

    /**
     * Switches between the beauty panel and the filter panel. The beauty bar returns only if a
     * positive beauty id was stored (clearCheck leaves -1), and the filter bar shows only while
     * BeautyStateManager holds a selected effect. Each reset control follows the visibility of its
     * own panel.
     */
    public void setFilterMode(boolean mode) {
        this.filterMode = mode;
        if (!mode) {
            if (BeautyStateManager.getInstance().getCheckedBeautyId() > 0) {
                beautySeekBar.setVisibility(VISIBLE);
            } else {
                beautySeekBar.setVisibility(INVISIBLE);
            }
            filterSeekBar.setVisibility(INVISIBLE);
            beautyMainLayout.setVisibility(VISIBLE);
            skinRecoverLayout.setVisibility(beautySkinLayout.getVisibility() == VISIBLE ? VISIBLE : GONE);
            faceShapeRecoverLayout.setVisibility(faceShapeLayout.getVisibility() == VISIBLE ? VISIBLE : GONE);
            filterMainLayout.setVisibility(INVISIBLE);
            beautyGroup.setVisibility(VISIBLE);
            filterGroup.setVisibility(GONE);
        } else {
            beautySeekBar.setVisibility(INVISIBLE);
            if (BeautyStateManager.getInstance().getSelectedEffect() != null) {
                filterSeekBar.setVisibility(VISIBLE);
            } else {
                filterSeekBar.setVisibility(INVISIBLE);
            }

            filterMainLayout.setVisibility(VISIBLE);
            beautyMainLayout.setVisibility(INVISIBLE);
            skinRecoverLayout.setVisibility(GONE);
            faceShapeRecoverLayout.setVisibility(GONE);
            beautyGroup.setVisibility(GONE);
            filterGroup.setVisibility(VISIBLE);
        }
        compareButton.setVisibility(beautySeekBar.getVisibility() == VISIBLE ? VISIBLE : INVISIBLE);
    }

    /**
     * The manager is created before initViews because the reset-state checks inside read it.
     * Levels and the filter are applied before the starting tab is shown.
     */
    public void initWithMode(final int showType, int mode) {
        beautyManager = new BeautyParamManager(mode);

        initViews();
        applySkinLevels();
        applyFaceLevels();

        applyCurrentFilter();

        // 初始化默认状态

        showInitialGroup(showType);

        // Cleared after the tab is shown, so the setFilterMode call below hides the filter bar.
        // Only mode 0 calls setFilterMode here.
        BeautyStateManager.getInstance().setSelectedEffect(null);

        if (mode == 0) {
            if (showType == 2) {
                setFilterMode(false);
            } else if (showType == 3) {
                setFilterMode(true);
            }
        }
    }

    /** A reset confirmation was answered and closed. */
    protected void onDialogDismissed() {
    }

    /**
     * The level is stored even without a listener and is sent only when one is attached.
     */
    public void applyFilterLevel(String filterName, float level) {
        beautyManager.setFilterLevel(filterName, level);
        if (faceUnityListener != null) {
            faceUnityListener.setFilterLevel(level);
        }
    }

    /**
     * Forwards clicks on the filter panel's back button to the CameraUiListener, if one is set.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (cameraUiListener != null) {
                cameraUiListener.onBackRequested();
            }
        }
    }

    /**
     * Pressing the button puts neutral values on the face for the current tab, and releasing it
     * restores the stored ones. Any beauty tab other than skin, including none, is treated as face
     * shape. Returning false leaves the click handling intact.
     */
    class CompareTouchListener implements View.OnTouchListener, View.OnClickListener {
        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int checkedId = beautyGroup.getCheckedCheckBoxId();
            // A cancelled gesture is handled like a release, so the user's levels come back.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (checkedId == R.id.beauty_skin_box) {
                    applySkinLevels();
                } else {
                    applyFaceLevels();
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (checkedId == R.id.beauty_skin_box) {
                    applySkinOriginal();
                } else {
                    applyFaceShapeOriginal();
                }
            }

            return false;
        }
    }

    /**
     * Binds each preset's label and icon. Its selection mark is drawn from the outer
     * selectedMakeupIndex rather than from the adapter's own selected flag.
     */
    private class MakeupAdapter extends SelectableItemAdapter<Makeup> {
        MakeupAdapter(List<Makeup> data) {
            super(data, R.layout.layout_rv_makeup);
        }

        @Override
        protected void bindItem(SelectableItemAdapter.SelectableItemViewHolder holder, Makeup item) {
            holder.setText(R.id.tv_makeup, getResources().getString(item.getNameId()))
                    .setImageResource(R.id.iv_makeup, item.getIconId());
        }

        @Override
        protected void updateItemState(SelectableItemAdapter.SelectableItemViewHolder holder, Makeup item, boolean selected, int selectedItemPosition) {
            // Position 0 never shows the mark, even when selectedMakeupIndex is 0.
            if (selectedMakeupIndex == selectedItemPosition && selectedItemPosition != 0) {
                holder.setVisibility(R.id.iv_makeup_selected_img, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.iv_makeup_selected_img, View.GONE);
            }
            TextView btn = (TextView) holder.getView(R.id.tv_makeup);
            // The first entry, "none", gets its own text background.
            btn.setBackgroundResource(selectedItemPosition == 0 ? R.color.mark_up_text_none_background : R.color.mark_up_text_normal_background);
        }
    }

    // 美妆Item点击事件
    private class MakeupItemClickListener implements SelectableItemAdapter.OnItemClickListener<Makeup> {

        @Override
        public void onItemClick(SelectableItemAdapter<Makeup> adapter, View view, int position) {

            // Picking any makeup entry first clears the filter highlight by setting -1 and
            // rebinding the filter list.
            Makeup item = adapter.getItem(position);
            selectedFilterIndex = -1;
            filterAdapter.notifyDataSetChanged();

            // The "none" entry clears all makeup, falls back to the "origin" filter and clears the
            // selected effect, which leaves no bar showing.
            if (position == 0) {// none
                selectedMakeupIndex = 0;
                beautySeekBar.setVisibility(INVISIBLE);
                filterSeekBar.setVisibility(INVISIBLE);
                faceUnityListener.selectMakeup(Collections.<MakeupItem>emptyList());
                faceUnityListener.selectFilter("origin");
                BeautyStateManager.getInstance().setSelectedEffect(null);
            } else {
                selectedMakeupName = getResources().getString(item.getNameId());
                // Tapping the preset that is already the selected effect toggles it off. This
                // works like "none", except that selectedMakeupIndex becomes -1.
                if (BeautyStateManager.getInstance().getSelectedEffect() != null && BeautyStateManager.getInstance().getSelectedEffect().equals(selectedMakeupName)) {
                    selectedMakeupIndex = -1;
                    beautySeekBar.setVisibility(INVISIBLE);
                    filterSeekBar.setVisibility(INVISIBLE);
                    faceUnityListener.selectMakeup(Collections.<MakeupItem>emptyList());
                    faceUnityListener.selectFilter("origin");
                    BeautyStateManager.getInstance().setSelectedEffect(null);
                } else {
                    BeautyStateManager.getInstance().setSelectedEffect(selectedMakeupName);

                    if (position != 0) {
                        beautySeekBar.setVisibility(INVISIBLE);
                        filterSeekBar.setVisibility(VISIBLE);
                    } else {
                        beautySeekBar.setVisibility(INVISIBLE);
                        filterSeekBar.setVisibility(INVISIBLE);
                    }

                    selectedMakeupIndex = position;
                    // On first use, the preset's level is seeded from MAKEUP_OVERALL_LEVEL and
                    // stored. Later selections restore the stored value, including any change made
                    // by dragging the bar.
                    Float value = beautyManager.makeupLevels.get(selectedMakeupName);
                    boolean isFirst = value == null;
                    if (isFirst) {
                        value = MakeupConfig.MAKEUP_OVERALL_LEVEL.get(item.getNameId());
                        beautyManager.makeupLevels.put(selectedMakeupName, value);
                    }

                    // setSeekBarLevel moves the bar chosen by filterMode.
                    setSeekBarLevel(value);
                    faceUnityListener.selectMakeup(item.getItems());
                    faceUnityListener.setMakeupIntensity(value);

                    // A preset may carry a paired filter. If that filter is in the list it is
                    // highlighted and scrolled to; otherwise the highlight is cleared. Either way
                    // the filter is applied.
                    Pair<Filter, Float> pair = MakeupConfig.MAKEUP_FILTERS.get(item.getNameId());
                    if (pair != null) {
                        Filter filter = pair.first;
                        int index = filterAdapter.indexOfFilter(filter);
                        if (index >= 0) {
                            selectedFilterIndex = index;
                            filterAdapter.notifyItemChanged(index);
                            filterRecyclerView.smoothScrollToPosition(index);
                        } else {
                            int oldSelectedFilterIndex = selectedFilterIndex;
                            selectedFilterIndex = -1;
                            filterAdapter.notifyItemChanged(oldSelectedFilterIndex);
                        }
                        faceUnityListener.selectFilter(filter.getName());

                        // The first time, the filter level comes from the pair's second value;
                        // later it reuses the stored makeup value.
                        float level = 0;
                        if (isFirst) {
                            level = pair.second;
                        } else {
                            level = value;
                        }
                        makeupLevel = level;

                        // Recorded as the current filter so that applyCurrentFilter re-selects it,
                        // for example from resetBeauty.
                        beautyManager.currentFilter = filter;
                        applyFilterLevel(filter.getName(), level);
                    }
                }
                compareButton.setVisibility(beautySeekBar.getVisibility() == VISIBLE ? VISIBLE : INVISIBLE);
            }
        }
    }

    /**
     * Shows the filters in a row and reads and writes the outer selection fields directly.
     * category only limits which row may show the selection mark.
     */
    class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

        List<Filter> filters;
        int category;

        public FilterAdapter(List<Filter> filters) {
            this.filters = filters;
        }

        /**
         * Matches by name rather than by object identity and returns -1 when no entry has that
         * name.
         */
        public int indexOfFilter(Filter filter) {
            for (int i = 0; i < filters.size(); i++) {
                if (filter.getName().equals(filters.get(i).getName())) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_beauty_control_recycler, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, final int position) {
            // Holds the same list reference, which the click listener below captures.
            final List<Filter> copy = filters;

            holder.imageView.setImageResource(copy.get(position).getIconId());
            holder.nameView.setText(copy.get(position).getLabelId());
            // The mark needs both the position and the category to match the last click.
            if (selectedFilterIndex == position && category == selectedFilterCategory) {
                holder.selectedView.setVisibility(VISIBLE);
            } else {
                holder.selectedView.setVisibility(GONE);
            }
            holder.itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    // Clicking any filter clears the makeup selection mark.
                    selectedMakeupIndex = -1;
                    makeupAdapter.notifyDataSetChanged();

                    Filter filterName = copy.get(position);

                    // Tapping the filter that is already the selected effect toggles it off: the
                    // highlight moves to the first entry and both bars hide.
                    if (BeautyStateManager.getInstance().getSelectedEffect() != null && BeautyStateManager.getInstance().getSelectedEffect().equals(filterName.getName())) {
                        selectedFilterIndex = 0;
                        BeautyStateManager.getInstance().setSelectedEffect(null);
                        beautySeekBar.setVisibility(INVISIBLE);
                        filterSeekBar.setVisibility(INVISIBLE);
                        //只点击当前按钮时  刷新选中状态
                        notifyDataSetChanged();
                    } else {
                        // The "origin" entry is never recorded as an effect, so setFilterMode will
                        // not show the filter bar for it.
                        if (!filterName.getName().equals("origin")) {
                            BeautyStateManager.getInstance().setSelectedEffect(filterName.getName());
                        } else {
                            BeautyStateManager.getInstance().setSelectedEffect(null);
                        }
                        selectedFilterIndex = position;

                        // The category is recorded before the sync; syncFilterSeekBar then shows
                        // the level only when the index is above 0.
                        selectedFilterCategory = category;

                        syncFilterSeekBar();

                        // The first entry hides both bars; any other entry shows the filter bar.
                        if (position != 0) {
                            beautySeekBar.setVisibility(INVISIBLE);
                            filterSeekBar.setVisibility(VISIBLE);
                        } else {
                            beautySeekBar.setVisibility(INVISIBLE);
                            filterSeekBar.setVisibility(INVISIBLE);
                        }
                    }
                    compareButton.setVisibility(beautySeekBar.getVisibility() == VISIBLE ? VISIBLE : INVISIBLE);

                    int realFilter = selectedFilterIndex == 0 ? 0 : selectedFilterIndex;
                    if (faceUnityListener != null) {
                        // The highlighted entry, which after a toggle-off is the first one,
                        // becomes the manager's current filter and is sent by name.
                        beautyManager.currentFilter = copy.get(realFilter);
                    }
                    faceUnityListener.selectFilter(copy.get(realFilter).getName());
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Stores the level under the highlighted filter and sends it. Nothing happens while the
         * index is -1, which is the case after a makeup pick.
         */
        public void applyCurrentFilterLevel(float level) {
            if (selectedFilterIndex >= 0) {
                applyFilterLevel(filters.get(selectedFilterIndex).getName(), level);
            }
        }

        /**
         * Shows a filter's stored level only for entries above 0; for the first entry or no
         * selection the bar is left as it is.
         */
        public void syncFilterSeekBar() {
            if (selectedFilterIndex > 0) {
                float filterLevel = getFilterLevel(filters.get(selectedFilterIndex).getName());
                setSeekBarLevel(filterLevel);
            }
        }

        /**
         * Rebinds every row, because the selection mark depends on the category.
         */
        public void setFilterCategory(int category) {
            this.category = category;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }

        class FilterViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            ImageView selectedView;
            TextView nameView;

            public FilterViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.control_recycler_img);
                selectedView = itemView.findViewById(R.id.control_recycler_selected_img);
                nameView = itemView.findViewById(R.id.control_recycler_text);
            }
        }
    }

    /**
     * Consumes every touch by returning true, so the panels it is attached to block touches from
     * passing through to views behind them.
     */
    class ConsumeTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }
}
