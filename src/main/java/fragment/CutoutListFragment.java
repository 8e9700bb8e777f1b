/*
 * Fills a shop page with one group's stencils, observed from the activity-wide CutoutViewModel. A
 * tapped item is cast to a stencil and passed to the registered listener.
 */
package fragment;

import entity.DownloadEntity;
import entity.StencilItem;

import viewmodel.CutoutViewModel;

/**
 * A cutout shop page of one stencil group.
 */
public class CutoutListFragment extends ShopPageFragment {

    public interface OnItemSelectedListener {
        void onFileItemSelected(StencilItem cutoutFileItem);
    }

    private OnItemSelectedListener listener;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void observeItems(CutoutViewModel viewModel) {
        // Observing with the view lifecycle owner stops updates once this page's view is
        // destroyed.
        viewModel.getStencils(getPageName()).observe(getViewLifecycleOwner(), this::setItems);
    }

    @Override
    protected void onItemSelected(DownloadEntity item) {
        if (listener != null) {
            // The cast relies on every item on this page coming from getStencils.
            listener.onFileItemSelected((StencilItem) item);
        }
    }
}
