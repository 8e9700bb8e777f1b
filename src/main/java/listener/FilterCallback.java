package listener;

import com.fenvaro.cutoutfilterlib.filter.CutoutImageFilter;
import com.fenvaro.cutoutfilterlib.filter.ImageFilter;

import java.util.List;

/** What the filter panel tells the editor; position 0 is no filter. */
public interface FilterCallback {
    boolean onFilterSelected(List<ImageFilter.Property> filterItems, int filterPosition, float defaultStrength,
                             CutoutImageFilter cutoutImageFilter, int filterTitlePosition);

    void onFilterPositionChanged(int filterPosition, int filterTitlePosition);
}
