/*
 * A panel that fills its list with fixed background choices immediately, then reads the downloaded
 * materials from the database on a background thread and appends them on the UI thread. Each
 * item's click reports to the BackgroundCallback from provider(): a type code first, usually a
 * BackgroundParam next, then the specific selection. onOpened is sent when the view is built and
 * onClosed when the panel closes.
 */
package panel;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.fenvaro.cutoutbackgroud.R;

import database.StickerDatabase;
import database.StickerDatabaseHolder;
import entity.StencilItem;
import listener.BackgroundCallback;
import model.CutoutBackground;
import param.BackgroundParam;
import param.MaskParam;
import stencil.ImageItem;

import java.util.List;

/**
 * The background panel: the default, colours, a custom colour, the user's photo, a mask, then the
 * shop's downloaded cutout backgrounds and stencils (the sticker database). The shop's choice
 * (key_shop_fileName) is the one selected, and applied when the shop opened the panel.
 */
public class BackgroundFragment extends PanelSupport {
    /**
     * COLORS and COLOR_NAMES are parallel arrays, where index i of each describes the same swatch,
     * so both need the same length and order.
     */
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private static final String[] COLOR_NAMES = {"#000000", "#FF0000", "#00FF00", "#0000FF", "#FFFF00"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePanel(inflater, container);
        BackgroundCallback callback = provider().getBackgroundCallback();
        callback.onOpened();
        addItem(getString(R.string.cutout_background_default), v -> {
            // Type codes used in this panel: 0 default, 1 colour, 2 image (picked photo or
            // downloaded background), 3 mask, 4 stencil.
            callback.onBackgroundTypeChanged(0);
            callback.onBackgroundParamChanged(new BackgroundParam(0, 0, 0, 0, 0));
            callback.onDefaultBackgroundClicked();
        });
        for (int i = 0; i < COLORS.length; i++) {
            // Swatches come after the default item, so their param position starts at 1; for
            // example, red, which is COLORS[1], gets position 2.
            int position = i + 1;
            int color = COLORS[i];
            addItem(COLOR_NAMES[i], v -> {
                callback.onBackgroundTypeChanged(1);
                callback.onBackgroundParamChanged(new BackgroundParam(1, 0, 0, position, 0));
                callback.onColorSelected(color);
            });
        }
        addItem(getString(R.string.cutout_background_custom), v -> {
            callback.onBackgroundTypeChanged(1);
            // Only the type is reported for this item, with no BackgroundParam.
            callback.onCustomColorClicked();
        });
        addItem(getString(R.string.cutout_background_photo), v -> {
            callback.onBackgroundTypeChanged(2);
            callback.onBackgroundParamChanged(new BackgroundParam(2, 0, 0, 0, 0));
            callback.onPickPhotoClicked();
        });
        addItem(getString(R.string.cutout_background_mask), v -> {
            callback.onBackgroundTypeChanged(3);
            // Reports type 3 and a black MaskParam, without a BackgroundParam.
            callback.onMaskSelected(new MaskParam(Color.BLACK, 96));
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Context context = requireContext().getApplicationContext();
        // The database reads run off the main thread, and view.post hands the results back so the
        // items are added on the UI thread.
        new Thread(() -> {
            StickerDatabase database = StickerDatabaseHolder.getInstance(context).getDatabase();
            List<CutoutBackground> backgrounds = database.getDownloadedCutoutBackgrounds();
            List<StencilItem> stencils = database.getDownloadedCutoutStencils();
            view.post(() -> addMaterials(backgrounds, stencils));
        }).start();
    }

    private void addMaterials(List<CutoutBackground> backgrounds, List<StencilItem> stencils) {
        // The posted work can run after the fragment has been removed, and then nothing is added.
        if (!isAdded()) {
            return;
        }
        BackgroundCallback callback = provider().getBackgroundCallback();
        // Missing arguments act as an empty Bundle, so shopFileName is null and no item gets
        // preselected.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String shopFileName = args.getString("key_shop_fileName");
        View shopItem = null;
        for (CutoutBackground background : backgrounds) {
            View item = addItem(background.fileName, v -> {
                // Only downloaded items call select, so taps on the fixed items at the top leave
                // the highlight unchanged.
                select(v);
                callback.onBackgroundTypeChanged(2);
                callback.onBackgroundParamChanged(new BackgroundParam(2, 0, 0, background.position, 0));
                callback.onImageBackgroundSelected(new ImageItem(background.localPath));
            });
            // The last matching item wins, so a stencil with the same file name as a background
            // takes the selection.
            shopItem = background.fileName.equals(shopFileName) ? item : shopItem;
        }
        for (StencilItem stencil : stencils) {
            View item = addItem(stencil.fileName, v -> {
                select(v);
                callback.onBackgroundTypeChanged(4);
                callback.onBackgroundParamChanged(new BackgroundParam(4, stencil.cutoutWidth, stencil.cutoutHeight, stencil.position, 0));
                callback.onStencilSelected(stencil);
            });
            shopItem = stencil.fileName.equals(shopFileName) ? item : shopItem;
        }
        if (shopItem != null) {
            select(shopItem);
            if (args.getBoolean("key_is_show_background_fragment")) {
                // performClick runs the item's own listener, so the shop's choice is applied
                // through the same callbacks as a tap.
                shopItem.performClick();
            }
        }
    }

    private void select(View item) {
        // Afterwards only the passed item is selected, and every other child is cleared.
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setSelected(items.getChildAt(i) == item);
        }
    }

    @Override
    protected void close() {
        // onClosed is sent before the base class closes the panel.
        provider().getBackgroundCallback().onClosed();
        super.close();
    }
}
