/*
 * Camera screen top toolbar that turns button taps into stored preferences, icon changes and
 * callbacks to its host. After inflation it binds its child views, attaches the listeners and
 * restores the grid, touch, HD preview, ratio and countdown state from AppPreferences. Three
 * panels open from the main buttons: the countdown radio group, the "more" panel and the ratio
 * panel, and opening one closes the others. The host must call setCameraCapabilities before flash
 * taps can cycle modes, and it receives camera switch, ratio and settings events through
 * ToolbarCallback.
 */
package beauty.camera.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvaro.lib.cameracompat.AspectRatio;
import com.fenvaro.lib.cameracompat.CameraCapabilities;
import com.fenvaro.lib.cameracompat.CameraSize;

import java.util.ArrayList;
import java.util.List;

import beauty.camera.sticker.photoeditor.R;

import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView;

import preference.AppPreferences;

import util.CameraUtils;

public final class CameraMenuToolbar extends ConstraintLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ImageButton flashBtn, moreBtn, ratioBtn, countdownBtn, cameraSwitchBtn;
    private RadioGroup countdownGroup;
    private RadioButton countdownClose;
    private LinearLayout menuMainCategory;

    private ConstraintLayout topMoreView;
    private AppCompatImageView moreGrid, moreTouch, moreHdPreview, cameraSetting;
    private AppCompatTextView moreGridText, moreTouchText, moreHdPreviewText;
    private GiftBadgeActionView moreAdBadge;

    private ConstraintLayout topRatioLayout;
    private AppCompatImageView ratio11, ratio34, ratio916;

    /**
     * Flash modes the flash button cycles through: only TORCH and OFF, in the order the
     * capabilities list them. The list is refilled by setCameraCapabilities and empty until then.
     */
    private List<CameraCapabilities.FlashMode> modes = new ArrayList<>();
    private AppPreferences prefs;

    /**
     * Events forwarded to the host. Each call site checks for a null callback, so without one the
     * toolbar still updates prefs and icons.
     */
    public interface ToolbarCallback {

        void onCameraSwitch();

        /**
         * newRatio is the stored ratio code: 1 for 1:1, 2 for 3:4, 3 for 9:16.
         */
        void onRatioChanged(int newRatio);

        void onSettingsClick();
    }

    private ToolbarCallback callback;

    public CameraMenuToolbar(Context context) {
        super(context);
        initPrefs(context);
    }

    public CameraMenuToolbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPrefs(context);
    }

    public CameraMenuToolbar(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initPrefs(context);
    }

    private void initPrefs(Context context) {
        // Runs in every constructor, so prefs is set before onFinishInflate reads saved settings
        // from it.
        prefs = AppPreferences.getInstance(context);
    }

    private void showCountdownGroup() {
        countdownGroup.setVisibility(View.VISIBLE);
        fadeIn(countdownGroup);
    }

    /**
     * Maps countdown seconds to the button icon. Only 3, 6 and 9 have selected icons; 0 or any
     * other value shows the off icon.
     */
    private void setCountdownBtn(int seconds) {
        if (seconds != 3) {
            if (seconds != 6) {
                if (seconds != 9) {
                    countdownBtn.setImageResource(R.mipmap.ic_shoot_04_countdown_off);
                } else {
                    countdownBtn.setImageResource(R.mipmap.ic_shoot_04_countdown_9_selected);
                }
            } else {
                countdownBtn.setImageResource(R.mipmap.ic_shoot_04_countdown_6_selected);
            }
        } else {
            countdownBtn.setImageResource(R.mipmap.ic_shoot_04_countdown_3_selected);
        }
    }

    public void fadeIn(View view) {
        // Fades the view from transparent to opaque over 500 ms.
        AlphaAnimation shoot_alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        shoot_alphaAnimation.setRepeatMode(2);
        shoot_alphaAnimation.setDuration(500L);
        view.startAnimation(shoot_alphaAnimation);
    }

    public void slideOut(View view) {
        // Type 1 is RELATIVE_TO_SELF, so the view slides up by its own full height, from y offset
        // 0 to -1, over 500 ms.
        TranslateAnimation shoot_translateAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, -1.0f);
        shoot_translateAnimation.setDuration(500L);
        view.startAnimation(shoot_translateAnimation);
    }

    public void hideCountdownGroup() {
        if (countdownGroup.getVisibility() == View.VISIBLE) {
            countdownGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the countdown and ratio panels and brings back the main category row if it was
     * hidden. The more panel is left as it is.
     */
    public void hideSubMenus() {
        if (countdownGroup.getVisibility() == View.VISIBLE) {
            countdownGroup.setVisibility(View.GONE);
        }
        if (topRatioLayout.getVisibility() == View.VISIBLE) {
            topRatioLayout.setVisibility(View.GONE);
        }
        if (menuMainCategory.getVisibility() == View.GONE) {
            fadeIn(menuMainCategory);
            menuMainCategory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-reads only the HD preview pref, for when it may have changed outside this view, and
     * refreshes the gift badge.
     */
    public void refreshMenuState() {
        boolean onUsePreView = prefs.getBoolean("pref_preview", false);
        moreHdPreview.setSelected(onUsePreView);
        moreHdPreviewText.setTextColor(onUsePreView ? getResources().getColor(R.color.colorToolbarMenuItemSelected) : getResources().getColor(R.color.white));
        moreAdBadge.refresh();
    }

    /**
     * Closes one open panel per back press, checking countdown first, then more, then ratio. It
     * returns true when a panel was closed, so the host skips its own back handling.
     */
    public boolean handleBackPress() {
        if (countdownGroup.getVisibility() == View.VISIBLE) {
            hideSubMenus();
            return true;
        }
        if (topMoreView.getVisibility() == View.VISIBLE) {
            topMoreView.setVisibility(View.GONE);
            return true;
        }
        if (topRatioLayout.getVisibility() == View.VISIBLE) {
            topRatioLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Only the settings, countdown and camera switch controls are affected; flash, more and ratio
     * buttons keep their enabled state.
     */
    public void setControlsEnabled(boolean enabled) {
        if (!enabled) {
            cameraSetting.setEnabled(false);
            countdownBtn.setEnabled(false);
            cameraSwitchBtn.setEnabled(false);
        } else {
            cameraSetting.setEnabled(true);
            countdownBtn.setEnabled(true);
            cameraSwitchBtn.setEnabled(true);
        }
    }

    /**
     * Unlike hideSubMenus, this also hides the main category row and the more panel. The row
     * slides out while being set to GONE.
     */
    public void hideAllPanels() {
        if (countdownGroup.getVisibility() == View.VISIBLE) {
            countdownGroup.setVisibility(View.GONE);
        }
        if (menuMainCategory.getVisibility() == View.VISIBLE) {
            slideOut(menuMainCategory);
            menuMainCategory.setVisibility(View.GONE);
        }
        if (topMoreView.getVisibility() == View.VISIBLE) {
            topMoreView.setVisibility(View.GONE);
        }
        if (topRatioLayout.getVisibility() == View.VISIBLE) {
            topRatioLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles taps on the three ratio options. Each stores its ratio code under
     * "key_preview_ratio", shows the matching icon on the ratio button, then reports the same code
     * to the callback.
     */
    class RatioClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ratio_1_1:
                    prefs.putInt("key_preview_ratio", 1);
                    ratioBtn.setImageResource(R.mipmap.ic_shoot_10_proportion_1_1);
                    // The callback gets the code only after the pref is written, so the host can
                    // read either one.
                    if (callback != null) callback.onRatioChanged(1);
                    break;

                case R.id.ratio_3_4:
                    prefs.putInt("key_preview_ratio", 2);
                    ratioBtn.setImageResource(R.mipmap.ic_shoot_10_proportion_3_4);
                    if (callback != null) callback.onRatioChanged(2);
                    break;

                case R.id.ratio_9_16:
                    prefs.putInt("key_preview_ratio", 3);
                    ratioBtn.setImageResource(R.mipmap.ic_shoot_10_proportion_9_16);
                    if (callback != null) callback.onRatioChanged(3);
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any id other than the three countdown buttons, including -1 when the group is cleared,
        // maps to 0 seconds, which stores the countdown as off.
        int newSecs = 0;
        int id_r = checkedId;

        if (id_r == R.id.countdown3) {
            newSecs = 3;
        } else if (id_r == R.id.countdown6) {
            newSecs = 6;
        } else if (id_r == R.id.countdown9) {
            newSecs = 9;
        }

        prefs.setCountdown(newSecs);
        setCountdownBtn(newSecs);

        // Closes the picker after a choice and restores the main category row.
        if (countdownGroup.getVisibility() == View.VISIBLE) {
            hideSubMenus();
        }
    }

    /**
     * Handles the more panel's toggles and the settings icon. Each toggle reads its boolean pref,
     * flips it and applies the new value to the icon's selected state, the label colour and the
     * pref.
     */
    class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int clickedId = view.getId();
            if (clickedId == R.id.more_grid) {
                // For example, if "pref_grid" is false, the icon becomes selected, the label turns
                // the selected colour and true is written back.
                boolean isSelected = prefs.getBoolean("pref_grid", false);
                moreGrid.setSelected(!isSelected);
                moreGridText.setTextColor(!isSelected ? getResources().getColor(R.color.colorToolbarMenuItemSelected) : getResources().getColor(R.color.white));
                prefs.putBoolean("pref_grid", !isSelected);

            } else if (clickedId == R.id.more_hd_preview) {
                boolean isSelected2 = prefs.getBoolean("pref_preview", false);
                moreHdPreview.setSelected(!isSelected2);
                moreHdPreviewText.setTextColor(!isSelected2 ? getResources().getColor(R.color.colorToolbarMenuItemSelected) : getResources().getColor(R.color.white));
                prefs.putBoolean("pref_preview", !isSelected2);

            } else if (clickedId == R.id.more_touch) {
                boolean isSelected3 = prefs.getBoolean("pref_touch", false);
                moreTouch.setSelected(!isSelected3);
                moreTouchText.setTextColor(!isSelected3 ? getResources().getColor(R.color.colorToolbarMenuItemSelected) : getResources().getColor(R.color.white));
                prefs.putBoolean("pref_touch", !isSelected3);

            } else if (clickedId == R.id.camera_setting) {
                // The settings icon only forwards to the host and changes no local state.
                if (callback != null) callback.onSettingsClick();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // The views are looked up here rather than in the constructors because the children exist
        // only once inflation has finished.
        super.onFinishInflate();

        // BIND VIEW REFERENCES
        countdownGroup = (RadioGroup) findViewById(R.id.countdownRadioGroup);
        countdownClose = (RadioButton) findViewById(R.id.countdownClose);
        menuMainCategory = (LinearLayout) findViewById(R.id.menuMainCategory);

        flashBtn = (ImageButton) findViewById(R.id.flashBtn);
        moreBtn = (ImageButton) findViewById(R.id.moreBtn);
        countdownBtn = (ImageButton) findViewById(R.id.countdownBtn);
        cameraSwitchBtn = (ImageButton) findViewById(R.id.cameraSwitchBtn);
        ratioBtn = (ImageButton) findViewById(R.id.ratio_Btn);

        topMoreView = (ConstraintLayout) findViewById(R.id.top_more_view);
        moreGrid = (AppCompatImageView) findViewById(R.id.more_grid);
        moreGridText = (AppCompatTextView) findViewById(R.id.more_grid_text);
        moreTouch = (AppCompatImageView) findViewById(R.id.more_touch);
        moreTouchText = (AppCompatTextView) findViewById(R.id.more_touch_text);
        moreHdPreview = (AppCompatImageView) findViewById(R.id.more_hd_preview);
        moreHdPreviewText = (AppCompatTextView) findViewById(R.id.more_hd_preview_text);
        moreAdBadge = (GiftBadgeActionView) findViewById(R.id.more_ad_GiftBadgeActionView);
        cameraSetting = (AppCompatImageView) findViewById(R.id.camera_setting);

        topRatioLayout = (ConstraintLayout) findViewById(R.id.top_ratio_layout);
        ratio11 = (AppCompatImageView) findViewById(R.id.ratio_1_1);
        ratio34 = (AppCompatImageView) findViewById(R.id.ratio_3_4);
        ratio916 = (AppCompatImageView) findViewById(R.id.ratio_9_16);

        // SET CLICK LISTENERS
        RatioClickListener rListener = new RatioClickListener();
        ratio11.setOnClickListener(rListener);
        ratio34.setOnClickListener(rListener);
        ratio916.setOnClickListener(rListener);

        // The top buttons and the countdown close button share this class's onClick, which
        // branches on the view id.
        flashBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        ratioBtn.setOnClickListener(this);
        countdownBtn.setOnClickListener(this);
        cameraSwitchBtn.setOnClickListener(this);
        countdownClose.setOnClickListener(this);

        MenuClickListener mListener = new MenuClickListener();
        moreGrid.setOnClickListener(mListener);
        moreTouch.setOnClickListener(mListener);
        moreHdPreview.setOnClickListener(mListener);
        cameraSetting.setOnClickListener(mListener);

        // The listener is attached before the saved countdown is restored below, so the restore
        // passes through onCheckedChanged.
        countdownGroup.setOnCheckedChangeListener(this);

        // RESTORE SAVED SETTINGS FROM PREFS
        boolean onShowGrid = prefs.getBoolean("pref_grid", false);
        moreGrid.setSelected(onShowGrid);
        moreGridText.setTextColor(onShowGrid ? getResources().getColor(R.color.colorToolbarMenuItemSelected) : getResources().getColor(R.color.white));

        boolean onUseTouch = prefs.getBoolean("pref_touch", false);
        moreTouch.setSelected(onUseTouch);
        moreTouchText.setTextColor(onUseTouch ? getResources().getColor(R.color.colorToolbarMenuItemSelected) : getResources().getColor(R.color.white));

        boolean onUsePreView = prefs.getBoolean("pref_preview", false);
        moreHdPreview.setSelected(onUsePreView);
        moreHdPreviewText.setTextColor(onUsePreView ? getResources().getColor(R.color.colorToolbarMenuItemSelected) : getResources().getColor(R.color.white));

        // INITIALIZE RATIO ICON
        int ratio = prefs.getInt("key_preview_ratio", 2);
        int ratioIcon;
        if (ratio == 1) {
            ratioIcon = R.mipmap.ic_shoot_10_proportion_1_1;
        } else if (ratio == 2) {
            ratioIcon = R.mipmap.ic_shoot_10_proportion_3_4;
        } else {
            ratioIcon = R.mipmap.ic_shoot_10_proportion_9_16;
        }
        ratioBtn.setImageResource(ratioIcon);

        // INITIALIZE COUNTDOWN STATE FROM PREFS
        int savedSecs = prefs.getCountdown();
        setCountdownBtn(savedSecs);

        // -1 means no radio button is checked, which is the case when the saved countdown is 0 or
        // anything other than 3, 6 or 9.
        int checkId = -1;
        if (savedSecs == 3) {
            checkId = R.id.countdown3;
        } else if (savedSecs == 6) {
            checkId = R.id.countdown6;
        } else if (savedSecs == 9) {
            checkId = R.id.countdown9;
        }

        if (checkId != -1) {
            View radioBtn = findViewById(checkId);
            // Checking the button makes the group call onCheckedChanged, which writes the same
            // seconds back to prefs and sets the same icon again.
            if (radioBtn instanceof RadioButton) {
                ((RadioButton) radioBtn).setChecked(true);
            }
        }
    }

    /**
     * Sets the listener notified of toolbar actions.
     */
    public void setCallback(ToolbarCallback callback) {
        this.callback = callback;
    }

    /**
     * Updates the flash button state and the 1:1 ratio option from the camera capabilities.
     */
    public void setCameraCapabilities(CameraCapabilities capabilities) {
        // Clears the list so modes from a previously bound camera do not linger. Must be called
        // after inflation, since it uses flashBtn and ratio11.
        modes.clear();

        boolean available = CameraUtils.isFlashSupported(capabilities);
        flashBtn.setEnabled(available);

        if (available) {
            for (CameraCapabilities.FlashMode flashMode : capabilities.getSupportedFlashModes()) {
                if (flashMode == CameraCapabilities.FlashMode.TORCH || flashMode == CameraCapabilities.FlashMode.OFF) {
                    modes.add(flashMode);
                }
            }

            // The stored flash mode is an enum ordinal. Only TORCH shows the on icon, and every
            // other stored value shows off.
            if (prefs.getFlashMode() == CameraCapabilities.FlashMode.TORCH.ordinal()) {
                flashBtn.setImageResource(R.mipmap.ic_shoot_03_flash_on);
            } else {
                flashBtn.setImageResource(R.mipmap.ic_shoot_03_flash_off);
            }
        } else {
            flashBtn.setImageResource(R.mipmap.ic_shoot_03_flash_disable);
        }

        // Check if camera supports a 1:1 size no larger than 1920x1080
        boolean showOneRatio = false;
        // The 1:1 option stays visible only if at least one 1:1 photo size fits within 1920 wide
        // and 1080 tall. For example, 1080x1080 qualifies but 2048x2048 does not. With no such
        // size, the option is hidden.
        for (CameraSize size : capabilities.getSupportedPhotoSizes()) {
            if (size.aspectRatio == AspectRatio.OneOne
                    && size.getWidth() <= 1920
                    && size.getHeight() <= 1080) {
                showOneRatio = true;
                break;
            }
        }
        ratio11.setVisibility(showOneRatio ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the tint color of the toolbar buttons.
     */
    public void setColorFilter(int color) {
        // Only the five top buttons are tinted, not the items inside the panels.
        flashBtn.setColorFilter(color);
        moreBtn.setColorFilter(color);
        countdownBtn.setColorFilter(color);
        ratioBtn.setColorFilter(color);
        cameraSwitchBtn.setColorFilter(color);
    }

    public void setMenuMainCategoryHeight(int height) {
        // The cast requires the main category row's parent to be a ConstraintLayout, otherwise it
        // throws ClassCastException.
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) menuMainCategory.getLayoutParams();
        params.height = height;
        menuMainCategory.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.flashBtn) {
            // Finds the saved mode's position in modes and moves to the next one, wrapping to the
            // start. If the saved mode is not in the list, nextIndex stays 0 and the first mode is
            // chosen.
            int currentMode = prefs.getFlashMode();
            int nextIndex = 0;

            for (int j = 0; j < modes.size(); j++) {
                if (modes.get(j).ordinal() == currentMode) {
                    nextIndex = j + 1;
                }
            }

            // With modes [OFF, TORCH] and TORCH saved: j = 1 matches, nextIndex = 2 equals the
            // size and wraps to 0, giving OFF. With OFF saved, nextIndex = 1, giving TORCH.
            nextIndex = nextIndex == modes.size() ? 0 : nextIndex;

            // Fails only when modes is empty, as before setCameraCapabilities or when flash is
            // unsupported, so the tap changes nothing.
            if (nextIndex < modes.size()) {
                CameraCapabilities.FlashMode nextMode = modes.get(nextIndex);
                currentMode = nextMode.ordinal();

                if (nextMode == CameraCapabilities.FlashMode.OFF) {
                    flashBtn.setImageResource(R.mipmap.ic_shoot_03_flash_off);
                } else if (nextMode == CameraCapabilities.FlashMode.TORCH) {
                    flashBtn.setImageResource(R.mipmap.ic_shoot_03_flash_on);
                }

                prefs.setFlashMode(currentMode);
            }

        } else if (id == R.id.moreBtn) {
            // Closes the countdown or ratio panel before toggling the more panel, so only one
            // panel is shown at a time.
            if (countdownGroup.getVisibility() == View.VISIBLE || topRatioLayout.getVisibility() == View.VISIBLE) {
                hideSubMenus();
            }

            topMoreView.setVisibility(topMoreView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        } else if (id == R.id.ratio_Btn) {
            // The countdown group is hidden directly rather than through hideSubMenus, so the main
            // category row is not brought back here.
            countdownGroup.setVisibility(View.GONE);
            topMoreView.setVisibility(View.GONE);

            topRatioLayout.setVisibility(
                    topRatioLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        } else if (id == R.id.countdownBtn) {
            // The other two panels are closed first, so the countdown picker opens alone.
            topMoreView.setVisibility(View.GONE);
            topRatioLayout.setVisibility(View.GONE);

            if (countdownGroup.getVisibility() == View.VISIBLE) {
                hideSubMenus();
            } else {
                // The group fades in. Closing it goes through hideSubMenus, which also restores
                // the main category row.
                showCountdownGroup();
            }

        } else if (id == R.id.countdownClose) {
            if (countdownGroup.getVisibility() == View.VISIBLE) {
                hideSubMenus();
            }

        } else if (id == R.id.cameraSwitchBtn) {
            // The toolbar changes no state of its own on a camera switch; refreshing flash and
            // ratio for the new camera is left to the host through setCameraCapabilities.
            if (callback != null) callback.onCameraSwitch();
        }
    }
}
