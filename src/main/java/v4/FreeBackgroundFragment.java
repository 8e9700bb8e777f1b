/*
 * Shows the background items in the shop grid and reports a choice to the host activity. A tap on
 * a downloaded item stores its position, sets RESULT_OK with the extra "freePosition" and finishes
 * the activity. A finished download only records its position in freePosition and hasSelection,
 * leaving the result to whoever reads those public fields.
 */
package v4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import database.StickerDatabase;
import entity.DownloadEntity;

/**
 * The free-collage backgrounds. Choosing a downloaded one returns its position as "freePosition" and
 * closes the shop; a finished download selects its background, which back then returns.
 */
public class FreeBackgroundFragment extends ShopFragment {
    /** Whether this fragment has set the host's result already. */
    public boolean resultHandled;
    /**
     * Set once an item is chosen or its download succeeds; freePosition then holds that list
     * position, otherwise it stays -1.
     */
    public boolean hasSelection;
    public int freePosition = -1;

    public static FreeBackgroundFragment newInstance(int backgroundType, int selectPosition, boolean fromEditor,
                                                     int backgroundColor, String styleType, int requestCode,
                                                     boolean immersiveStatusBar, boolean showDownloadIcon) {
        Bundle arguments = new Bundle();
        arguments.putInt("key-background-type", backgroundType);
        // Stored under "selectPosition", which ShopFragment.onCreate reads as the fallback when
        // "shop_select_position" is absent.
        arguments.putInt("selectPosition", selectPosition);
        arguments.putBoolean("key_is_from_editor", fromEditor);
        arguments.putInt("key_background_color", backgroundColor);
        arguments.putString("shop_style_type", styleType);
        arguments.putInt("shop_request_code", requestCode);
        arguments.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        arguments.putBoolean("key_is_show_download_icon", showDownloadIcon);
        FreeBackgroundFragment fragment = new FreeBackgroundFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected List<? extends DownloadEntity> loadItems(StickerDatabase database) {
        return database.getBackgroundItems();
    }

    @Override
    protected void onDownloaded(DownloadEntity item, int position) {
        // Called from ShopFragment.reload only when the work SUCCEEDED and the position was still
        // in range of both lists.
        freePosition = position;
        hasSelection = true;
    }

    @Override
    protected void onItemChosen(DownloadEntity item, int position) {
        Activity activity = getActivity();
        // A detached fragment has no activity to take the result, so the choice is dropped and the
        // fields stay unchanged.
        if (activity == null) {
            return;
        }
        freePosition = position;
        hasSelection = true;
        Intent intent = new Intent();
        intent.putExtra("freePosition", freePosition);
        activity.setResult(Activity.RESULT_OK, intent);
        resultHandled = true;
        activity.finish();
    }
}
