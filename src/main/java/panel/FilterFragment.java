/*
 * Builds the filter panel's row from the library's filter list and sends each tap to the host's
 * FilterCallback. Every tap passes the same reduced list, the one shared CutoutImageFilter,
 * strength 1f and a position in which 0 is the none item.
 */
package panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvaro.cutoutbackgroud.R;
import com.fenvaro.cutoutfilterlib.filter.CutoutImageFilter;
import com.fenvaro.cutoutfilterlib.filter.ImageFilter;

import java.util.ArrayList;
import java.util.List;

import cutout.CutoutElement;
import listener.FilterCallback;

/** The filter panel: none, then the cutout filters (the ART ones left out), each at full strength. */
public class FilterFragment extends PanelSupport {
    private CutoutElement element;

    public void setCutoutElement(CutoutElement element) {
        this.element = element;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePanel(inflater, container);
        FilterCallback callback = provider().getFilterCallback();
        CutoutImageFilter cutoutImageFilter = new CutoutImageFilter(requireContext());
        List<ImageFilter.Property> filters = new ArrayList<>();
        for (ImageFilter.Property property : CutoutImageFilter.getFilters()) {
            // A key containing "ART" anywhere, not only as a prefix, removes the filter from the
            // panel and from the list the callback receives.
            if (!property.getKey().contains("ART")) {
                filters.add(property);
            }
        }
        addItem(getString(R.string.cutout_filter_none), v -> callback.onFilterSelected(filters, 0, 1f, cutoutImageFilter, 0));
        for (int i = 0; i < filters.size(); i++) {
            // Entry i of filters is reported as position i + 1, because position 0 belongs to the
            // none item added first. For example, the first kept filter reports 1.
            int position = i + 1;
            addItem(filters.get(i).getName(), v -> callback.onFilterSelected(filters, position, 1f, cutoutImageFilter, 0));
        }
        return view;
    }
}
