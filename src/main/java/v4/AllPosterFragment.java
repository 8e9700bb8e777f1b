/*
 * Lists the poster groups from the sticker database in the shared shop grid. A tap on a group is
 * not downloaded or chosen here; it is handed to each PosterShopFragment in the same fragment
 * manager, which loads and shows that group's templates. The factory writes the keys that
 * ShopFragment.onCreate reads.
 */
package v4;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;

import database.StickerDatabase;
import entity.DownloadEntity;

/**
 * Every poster group; tapping one opens its templates in the PosterShopFragment over this list.
 */
public class AllPosterFragment extends ShopFragment {

    public static AllPosterFragment newInstance(int backgroundType, String styleType, boolean fromEditor,
                                                boolean showDownloadIcon, boolean immersiveStatusBar) {
        Bundle arguments = new Bundle();
        arguments.putInt("key-background-type", backgroundType);
        arguments.putString("shop_style_type", styleType);
        arguments.putBoolean("key_is_from_editor", fromEditor);
        arguments.putBoolean("key_is_show_download_icon", showDownloadIcon);
        arguments.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        AllPosterFragment fragment = new AllPosterFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected List<? extends DownloadEntity> loadItems(StickerDatabase database) {
        // Overrides the base query, so editorType plays no part on this page.
        return database.getPosterCollageGroups();
    }

    @Override
    protected void onItemClick(DownloadEntity group, int position) {
        // Replaces the base click handling entirely, so needPay and the downloaded flag are not
        // checked; the group's fileName is passed on as the group name.
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment instanceof PosterShopFragment) {
                ((PosterShopFragment) fragment).showGroup(group.fileName);
            }
        }
    }
}
