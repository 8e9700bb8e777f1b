/*
 * Fills a shop page with one album's backgrounds, observed from the activity-wide CutoutViewModel.
 * A tapped item is cast to a background and passed to the registered listener.
 */
package fragment;

import entity.DownloadEntity;

import model.CutoutBackground;

import viewmodel.CutoutViewModel;

/**
 * A cutout shop page of one background album.
 */
public class ClassificationFragment extends ShopPageFragment {

    public interface OnItemSelectedListener {
        void onBackgroundSelected(CutoutBackground cutoutBackground);
    }

    private OnItemSelectedListener listener;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void observeItems(CutoutViewModel viewModel) {
        // Observing with the view lifecycle owner stops updates once this page's view is
        // destroyed.
        viewModel.getBackgrounds(getPageName()).observe(getViewLifecycleOwner(), this::setItems);
    }

    @Override
    protected void onItemSelected(DownloadEntity item) {
        if (listener != null) {
            // The cast relies on every item on this page coming from getBackgrounds.
            listener.onBackgroundSelected((CutoutBackground) item);
        }
    }
}
