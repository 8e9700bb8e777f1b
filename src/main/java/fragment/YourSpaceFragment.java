/*
 * Builds the user's space page from two separately observed view model lists, downloaded stencils
 * and downloaded backgrounds. It keeps the latest value of each and rebuilds the combined list
 * whenever either one changes. A tapped item goes to one of the listener's two callbacks, chosen
 * by the item's type.
 */
package fragment;

import entity.DownloadEntity;
import entity.StencilItem;

import java.util.ArrayList;
import java.util.List;

import model.CutoutBackground;

import viewmodel.CutoutViewModel;

/**
 * The cutout shop's first page, the user's own space: every downloaded stencil, then every downloaded
 * background.
 */
public class YourSpaceFragment extends ShopPageFragment {

    public interface OnItemSelectedListener {
        void onSpaceBackgroundSelected(CutoutBackground cutoutBackground);

        void onSpaceFileItemSelected(StencilItem cutoutFileItem);
    }

    private OnItemSelectedListener listener;
    /**
     * Null until its source first delivers, so one kind can appear before the other has arrived.
     */
    private List<StencilItem> stencils;
    private List<CutoutBackground> backgrounds;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void observeItems(CutoutViewModel viewModel) {
        viewModel.getDownloadedStencils().observe(getViewLifecycleOwner(), list -> {
            stencils = list;
            showItems();
        });
        viewModel.getDownloadedBackgrounds().observe(getViewLifecycleOwner(), list -> {
            backgrounds = list;
            showItems();
        });
    }

    private void showItems() {
        // A new list is built on every change. For example, 2 stencils and 3 backgrounds give 5
        // items, with the stencils at positions 0 and 1.
        List<DownloadEntity> items = new ArrayList<>();
        if (stencils != null) {
            items.addAll(stencils);
        }
        if (backgrounds != null) {
            items.addAll(backgrounds);
        }
        setItems(items);
    }

    @Override
    protected void onItemSelected(DownloadEntity item) {
        if (listener == null) {
            // With no listener, the selection is only dropped here; ShopPageFragment's click
            // handling still goes on to the picker or detail screen.
            return;
        }
        if (item instanceof StencilItem) {
            listener.onSpaceFileItemSelected((StencilItem) item);
        } else {
            listener.onSpaceBackgroundSelected((CutoutBackground) item);
        }
    }
}
