/*
 * Lets the user pick the save path, quality, format, size and style for edited images. onCreate
 * reads the current values from the launching intent's extras, builds one option grid per setting
 * and marks the matching entries; each grid click only updates a field. The storage button starts
 * StorageActivity with request 33, and onActivityResult stores the returned folder in the field
 * and in the default SharedPreferences. Back returns every current value to the caller in a result
 * intent. The save branch of onClick writes to the preferences too, but its button is hidden in
 * onCreate.
 */
package com.fenvaro.lib.photos.editor.activity;

import adapter.OptionAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;
import util.StatusBarUtil;

import java.util.ArrayList;

import model.OptionItem;

public class EditorSettingActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int DEFAULT_ZERO;

    static {
        DEFAULT_ZERO = 0;
    }

    public RecyclerView qualityList;
    public RecyclerView formatList;
    public RecyclerView sizeList;
    public RecyclerView styleList;
    public AppCompatImageView backButton;
    public AppCompatImageView storageButton;
    public AppCompatImageView saveButton;
    public AppCompatTextView savePathView;
    public AppCompatTextView titleView;
    public OptionAdapter qualityAdapter;
    public OptionAdapter formatAdapter;
    public OptionAdapter sizeAdapter;
    public OptionAdapter styleAdapter;
    public String[] qualityTitles;
    /**
     * Raw lists of OptionItem, each filled once in onCreate and handed to its adapter; the size
     * listener reads values back from sizeItems by position.
     */
    public final ArrayList qualityItems = new ArrayList();
    public final ArrayList formatItems = new ArrayList();
    public final ArrayList sizeItems = new ArrayList();
    public final ArrayList styleItems = new ArrayList();
    /**
     * The grid order follows this array, and the format listener indexes it by clicked position,
     * so replacing it with the PNG-only array in onCreate also moves PNG to position 0.
     */
    public String[] formatNames = {"JPEG", "PNG", "WEBP"};

    /**
     * Names and values are parallel: entry i of a names array labels entry i of the matching
     * values array, and onCreate walks both with one index, so each pair must keep the same length
     * and order.
     */
    public final String[] smallSizeNames = {"2048", "1920", "1660", "1080", "1024", "720"};
    public final String[] largeSizeNames = {"4096", "3200", "2048", "1920", "1660", "1080", "1024", "720"};
    public final int[] smallSizeValues = {2048, 1920, 1660, 1080, 1024, 720};
    public final int[] largeSizeValues = {4096, 3200, 2048, 1920, 1660, 1080, 1024, 720};

    /**
     * These defaults match the ones onCreate uses when an extra is missing: 100, JPEG, 1920 and
     * the default style.
     */
    public int quality = 100;
    public String format = "JPEG";
    public int size = 1920;
    /**
     * Set only in onActivityResult when a storage path comes back; the option grids do not touch
     * it.
     */
    public boolean isChanged = false;
    public String settingTitle;
    public String savePath;
    public String styleType = "default";
    /**
     * Filled only for the white style in onCreate and otherwise left at zero; the default style
     * never applies them.
     */
    public int accentColor;
    public int backgroundColor;
    public int lightTheme = 0;
    public LinearLayout topBar;
    public LinearLayout bottomBar;
    public TextView qualityLabel;
    public TextView formatLabel;
    public TextView sizeLabel;
    public TextView sizeHint;
    public TextView styleLabel;
    public LinearLayout styleContainer;
    public boolean showStyle = false;
    public boolean singleEditor = false;
    public boolean followSystem = false;
    /**
     * Read from key_device_level; together with singleEditor, a value above zero picks the
     * eight-entry size list instead of the six-entry one.
     */
    public int deviceLevel = 2;
    public boolean transparentBackground = false;
    public String[] followSystemTitles;
    /**
     * Null until onCreate assigns it, which is why savePreference and the save branch of onClick
     * check it first.
     */
    public SharedPreferences preferences;

    /**
     * Writes one string asynchronously through apply() and does nothing while preferences is null;
     * it persists a picked storage path without the save button.
     */
    public final void savePreference(String key, String value) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value);
                editor.apply();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles only RESULT_OK for request 33, the storage picker started in onClick. A
        // cancelled pick leaves the path as it was.
        if (resultCode == RESULT_OK && requestCode == 33) {
            // StorageActivity's path dialog returns the chosen folder under storagePath; a missing
            // extra changes nothing.
            String storagePath = intent.getStringExtra("storagePath");
            if (storagePath != null) {
                isChanged = true;
                savePath = storagePath;
                savePathView.setText(storagePath);
                savePreference("save_path", storagePath);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Reports every current value with RESULT_OK on each back press, whether or not anything
        // changed; isChange is true only after a storage path was picked. The keys are the ones
        // onCreate reads, so the result can serve as the extras of the next launch.
        Intent intent = new Intent();
        intent.putExtra("isChange", isChanged);
        intent.putExtra("save_path", savePath);
        intent.putExtra("save_image_format", format);
        intent.putExtra("save_image_quality", quality);
        intent.putExtra("save_image_size", size);
        intent.putExtra("key_style_type", styleType);
        // The result must be set before super.onBackPressed finishes the activity, or it would not
        // reach the caller.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Routing through onBackPressed builds the same result intent as the system back action.
        if (id == R.id.editor_setting_back) {
            onBackPressed();
            return;
        }
        if (id == R.id.editor_setting_storage) {
            // Passes the current style so StorageActivity colours itself the same way; 33 is the
            // request code onActivityResult checks.
            Intent intent = new Intent(this, StorageActivity.class);
            intent.putExtra("key_style_type", this.styleType);
            intent.putExtra("key_follow_system", this.followSystem);
            startActivityForResult(intent, 33);
            return;
        }
        if (id == R.id.editor_setting_save) {
            // Stores path, format, quality and size; the style is not written here.
            SharedPreferences preferences = this.preferences;
            if (preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putString("save_path", this.savePath);
                    edit.putString("save_image_format", this.format);
                    edit.putInt("save_image_quality", this.quality);
                    edit.putInt("save_image_size", this.size);
                    edit.apply();
                }
            }
            Toast.makeText(getApplication(), getResources().getString(R.string.editor_settings_saved), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, android.R.color.transparent);
        setContentView(R.layout.editor_activity_setting);
        Intent intent = getIntent();
        if (intent != null) {
            // Extras are read before any view exists; missing string extras get defaults, except
            // save_path, which may stay null until the DCIM fallback further down.
            savePath = intent.getStringExtra("save_path");
            quality = intent.getIntExtra("save_image_quality", 100);
            format = intent.getStringExtra("save_image_format");
            if (format == null) {
                format = "JPEG";
            }
            size = intent.getIntExtra("save_image_size", 1920);
            styleType = intent.getStringExtra("key_style_type");
            if (styleType == null) {
                styleType = "default";
            }
            deviceLevel = intent.getIntExtra("key_device_level", 2);
            showStyle = intent.getBooleanExtra("key_show_style", false);
            singleEditor = intent.getBooleanExtra("key_is_single_editor", false);
            followSystem = intent.getBooleanExtra("key_follow_system", false);
            transparentBackground = intent.getBooleanExtra("isTransparentBackground", false);
            settingTitle = intent.getStringExtra("key_setting_title");
            // Overrides whatever key_style_type carried, so the passed style counts only when
            // followSystem is false.
            if (followSystem) {
                //If the system is in dark mode, use default mode, if it is in light mode, use white mode
                int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                    styleType = "default";
                } else {
                    styleType = "white";
                }
            }
            // Only the white style sets colours: styleType white gives lightTheme 1 plus the white
            // accent and background, which the recolouring block at the end of onCreate applies.
            if ("white".equals(styleType)) {
                lightTheme = 1;
                accentColor = getResources().getColor(R.color.editor_white_accent);
                backgroundColor = getResources().getColor(R.color.editor_white_background);
            }

        }

        this.qualityList = (RecyclerView) findViewById(R.id.editor_setting_quality_list);
        this.formatList = (RecyclerView) findViewById(R.id.editor_setting_format_list);
        this.sizeList = (RecyclerView) findViewById(R.id.editor_setting_size_list);
        this.storageButton = (AppCompatImageView) findViewById(R.id.editor_setting_storage);
        this.savePathView = (AppCompatTextView) findViewById(R.id.editor_setting_save_path);
        this.backButton = (AppCompatImageView) findViewById(R.id.editor_setting_back);
        this.titleView = (AppCompatTextView) findViewById(R.id.editor_setting_title);
        this.saveButton = (AppCompatImageView) findViewById(R.id.editor_setting_save);
        this.topBar = (LinearLayout) findViewById(R.id.editor_setting_top_bar);
        this.bottomBar = (LinearLayout) findViewById(R.id.editor_setting_bottom_bar);
        this.qualityLabel = (TextView) findViewById(R.id.editor_setting_quality_label);
        this.formatLabel = (TextView) findViewById(R.id.editor_setting_format_label);
        this.sizeLabel = (TextView) findViewById(R.id.editor_setting_size_label);
        this.sizeHint = (TextView) findViewById(R.id.editor_setting_size_hint);
        this.styleLabel = (TextView) findViewById(R.id.editor_setting_style_label);
        this.styleList = (RecyclerView) findViewById(R.id.editor_setting_style_list);
        this.styleContainer = (LinearLayout) findViewById(R.id.editor_setting_style_container);
        // Hidden from the start, so changes reach the caller through the back result and the path
        // preference.
        this.saveButton.setVisibility(View.GONE);
        this.backButton.setOnClickListener(this);
        this.storageButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        if(!TextUtils.isEmpty(settingTitle)){
            this.titleView.setText(settingTitle);
        }
        // The size grid is hidden, but it is still built and selected below, so size keeps the
        // value passed in.
        if (singleEditor) {
            sizeLabel.setVisibility(View.GONE);
            sizeList.setVisibility(View.GONE);
        }
        // On API levels above 29 the style container and size hint are hidden whatever showStyle
        // says.
        if (Build.VERSION.SDK_INT > 29) {
            styleContainer.setVisibility(View.GONE);
            sizeHint.setVisibility(View.GONE);
        }

        // Assigned during onCreate, so it is set before any click or activity result can arrive.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!showStyle) {
            styleLabel.setVisibility(View.GONE);
            styleList.setVisibility(View.GONE);
        }
        // The order high, medium, low fixes positions 0, 1 and 2 for the quality listener and the
        // selection switch below.
        this.qualityTitles = new String[]{getString(R.string.editor_quality_high), getString(R.string.editor_quality_medium), getString(R.string.editor_quality_low)};
        this.followSystemTitles = new String[]{getString(R.string.editor_style_dark), getString(R.string.editor_style_light)};
        for (String title : this.qualityTitles) {
            OptionItem option = new OptionItem();
            option.label = title;
            qualityItems.add(option);
        }
        // With a transparent background only PNG is offered, so formatNames[0] becomes PNG for the
        // format listener.
        if (transparentBackground) {
            formatNames = new String[]{"PNG"};
        }
        for (String title : this.formatNames) {
            OptionItem option = new OptionItem();
            option.label = title;
            formatItems.add(option);
        }
        // Uses the same condition as the selection loop below; both must agree or the selected
        // index would point into the other list. For example, singleEditor with deviceLevel 2
        // builds eight items starting at 4096.
        if (singleEditor && deviceLevel > 0) {
            for (int i = 0; i < largeSizeNames.length; i++) {
                OptionItem option = new OptionItem();
                option.label = largeSizeNames[i];
                option.value = largeSizeValues[i];
                sizeItems.add(option);
            }
        } else {
            for (int i = 0; i < smallSizeNames.length; i++) {
                OptionItem option = new OptionItem();
                option.label = smallSizeNames[i];
                option.value = smallSizeValues[i];
                sizeItems.add(option);
            }
        }
        for (String title : this.followSystemTitles) {
            OptionItem option = new OptionItem();
            option.label = title;
            styleItems.add(option);
        }
        this.qualityAdapter = new OptionAdapter(this, this.qualityItems, this.styleType);
        this.qualityList.setLayoutManager(new GridLayoutManager(this, 4));
        this.qualityList.setAdapter(this.qualityAdapter);
        // Positions follow qualityTitles: 100, 60 and 30.
        qualityAdapter.listener = position -> quality = new int[]{100, 60, 30}[position];

        this.formatAdapter = new OptionAdapter(this, this.formatItems, this.styleType);
        this.formatList.setLayoutManager(new GridLayoutManager(this, 4));
        this.formatList.setAdapter(this.formatAdapter);
        // The position indexes formatNames, which already reflects the PNG-only case.
        formatAdapter.listener = position -> format = formatNames[position];

        this.sizeAdapter = new OptionAdapter(this, this.sizeItems, this.styleType);
        this.sizeList.setLayoutManager(new GridLayoutManager(this, 4));
        this.sizeList.setAdapter(this.sizeAdapter);
        // Reads the value from the built item rather than from either array, so it works with
        // whichever size list onCreate chose.
        sizeAdapter.listener = position -> size = ((OptionItem) sizeItems.get(position)).value;

        this.styleAdapter = new OptionAdapter(this, this.styleItems, this.styleType);
        this.styleList.setLayoutManager(new GridLayoutManager(this, 4));
        this.styleList.setAdapter(this.styleAdapter);
        // Position 0, the dark title, gives default and 1, the light title, gives white; the
        // choice is stored and returned, and this screen keeps its current colours.
        styleAdapter.listener = position -> styleType = position == 0 ? "default" : "white";

        // An empty or missing path falls back to the Camera folder inside the public DCIM
        // directory.
        if (TextUtils.isEmpty(this.savePath)) {
            this.savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
        }

        this.savePathView.setText(this.savePath);

        // Reverses the quality listener's mapping; a value not in the table, such as 80, selects
        // nothing, and quality stays 80 until a click.
        switch (this.quality) {
            case 30:
                qualityAdapter.select(2);
                break;
            case 60:
                qualityAdapter.select(1);
                break;
            case 100:
                qualityAdapter.select(0);
                break;

        }


        // Mirrors formatNames: PNG sits at position 0 when it is the only format and at 1
        // otherwise.
        switch (this.format) {
            case "JPEG":
                formatAdapter.select(0);
                break;
            case "PNG":
                formatAdapter.select(transparentBackground ? 0 : 1);
                break;
            case "WEBP":
                formatAdapter.select(2);
                break;
        }


        // Selects the first entry equal to size; 1080 is index 3 in the small list and index 5 in
        // the large one, and a size absent from the list selects nothing.
        if (singleEditor && deviceLevel > 0) {
            for (int i = 0; i < largeSizeValues.length; i++) {
                if (size == largeSizeValues[i]) {
                    sizeAdapter.select(i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < smallSizeValues.length; i++) {
                if (size == smallSizeValues[i]) {
                    sizeAdapter.select(i);
                    break;
                }
            }
        }
        // The content lies behind the system bars: the top bar takes the status bar's inset.
        getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
            topBar.setPadding(topBar.getPaddingLeft(), insets.getSystemWindowInsetTop(), topBar.getPaddingRight(), topBar.getPaddingBottom());
            // Passing the insets on lets the decor view apply them as it would without this
            // listener.
            return v.onApplyWindowInsets(insets);
        });

        // Any style other than default gets dark status bar icons and the colours chosen above,
        // and the style grid is marked at position 1 to match.
        if (!"default".equals(styleType)) {
            StatusBarUtil.setLightStatusBar(this);
            topBar.setBackgroundColor(backgroundColor);
            bottomBar.setBackgroundColor(backgroundColor);
            formatList.setBackgroundColor(backgroundColor);
            qualityList.setBackgroundColor(backgroundColor);
            sizeList.setBackgroundColor(backgroundColor);
            styleList.setBackgroundColor(backgroundColor);
            backButton.setColorFilter(accentColor);
            titleView.setTextColor(accentColor);
            qualityLabel.setTextColor(accentColor);
            formatLabel.setTextColor(accentColor);
            sizeLabel.setTextColor(accentColor);
            sizeHint.setTextColor(accentColor);
            savePathView.setTextColor(accentColor);
            storageButton.setColorFilter(accentColor);
            styleLabel.setTextColor(accentColor);
            styleAdapter.select(1);
        }
    }

}
