/*
 * Adds one item per RatioSizes entry. A tap reports the width-to-height ratio first and then a
 * ShapeParam with style 1, the entry's index and its saved size.
 */
package panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import listener.ShapeCallback;
import param.RatioParam;
import param.RatioSizes;
import param.ShapeParam;

/** The shape panel: the canvas ratios of RatioSizes. */
public class ShapeFragment extends PanelSupport {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePanel(inflater, container);
        ShapeCallback callback = provider().getShapeCallback();
        for (int i = 0; i < RatioSizes.NAMES.length; i++) {
            int position = i;
            // For example, entry 1 (3:4) gives 1080 / 1440 = 0.75 to onRatioSelected, and
            // ShapeParam derives the same 0.75 from its RatioParam.
            float width = RatioSizes.WIDTHS[i], height = RatioSizes.HEIGHTS[i];
            addItem(RatioSizes.NAMES[i], v -> {
                callback.onRatioSelected(width / height);
                callback.onShapeSelected(new ShapeParam(1, position, new RatioParam(width, height)));
            });
        }
        return view;
    }
}
