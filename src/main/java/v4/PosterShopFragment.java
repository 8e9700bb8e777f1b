/*
 * Shows one group's poster templates in the shop grid and can start hidden until AllPosterFragment
 * passes it a group. Visibility is read from "shop_visible" in onCreate, applied to the view in
 * onCreateView, and switched on by showGroup, which also changes the group and reloads. Choosing a
 * template stores its path in localPath and asks the host to close; the host then calls closeShop,
 * which writes the result.
 */
package v4;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

import callback.ShopCallback;
import database.StickerDatabase;
import entity.DownloadEntity;

/**
 * The poster templates of one group (argument "key-group-name"). Choosing a downloaded template asks
 * the host (ShopCallback) to close the shop, which returns it through closeShop. Built hidden, it
 * shows once a group is opened in it (showGroup).
 */
public class PosterShopFragment extends ShopFragment {
    /**
     * Defaults to true, so a fragment created without arguments is shown.
     */
    private boolean visible = true;

    public static PosterShopFragment newInstance(int backgroundType, String styleType, int requestCode, boolean fromEditor,
                                                 boolean immersiveStatusBar, boolean showDownloadIcon, String groupName,
                                                 int imageSize, boolean visible) {
        Bundle arguments = new Bundle();
        arguments.putInt("key-background-type", backgroundType);
        arguments.putString("shop_style_type", styleType);
        arguments.putInt("shop_request_code", requestCode);
        arguments.putBoolean("key_is_from_editor", fromEditor);
        arguments.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        arguments.putBoolean("key_is_show_download_icon", showDownloadIcon);
        arguments.putString("key-group-name", groupName);
        arguments.putInt("shop_image_size", imageSize);
        arguments.putBoolean("shop_visible", visible);
        PosterShopFragment fragment = new PosterShopFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The group name itself is written under "key-group-name", which ShopFragment.onCreate
            // reads as the fallback for "groupName".
            visible = getArguments().getBoolean("shop_visible", true);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // GONE rather than INVISIBLE, so the hidden page takes no room in its container.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    protected List<? extends DownloadEntity> loadItems(StickerDatabase database) {
        // Queries groupName whatever editorType holds, so it lists the group last set by onCreate
        // or showGroup.
        return database.getPosterCollageStickers(groupName);
    }

    /** Opens the group's templates in this fragment and shows it. */
    public void showGroup(String name) {
        groupName = name;
        visible = true;
        // Before the view exists only the fields change; onCreateView later applies visible, and
        // onResume loads the new group.
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
            load();
        }
    }

    @Override
    protected void onItemChosen(DownloadEntity item, int position) {
        // Set before asking the host to close, so finishWithSelection returns this path in
        // preference to the selectPath passed to closeShop. If the activity is not a ShopCallback,
        // nothing further happens.
        localPath = item.localPath;
        Activity activity = getActivity();
        if (activity instanceof ShopCallback) {
            ((ShopCallback) activity).onCloseShop();
        }
    }

    public void closeShop(String selectPath, boolean back) {
        // When nothing was chosen, back only decides the code: true gives RESULT_CANCELED, false
        // gives RESULT_OK, both with selectPath.
        finishWithSelection(selectPath, back);
    }
}
