/*
 * Creates one StrokeItem per style name with its index, colour string, colour and width, and then
 * adds a colour item. A style becomes current only when onStrokeSelected returns true. The colour
 * item acts on current, so it does nothing until a style has been accepted.
 */
package panel;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvaro.cutoutbackgroud.R;

import cutout.CutoutElement;
import listener.StrokeCallback;
import param.StrokeItem;

/** The stroke panel: the eight outline styles and the outline colour. */
public class StrokeFragment extends PanelSupport {
    /**
     * Widths are indexed by style. names may have at most eight entries, and the colour array
     * needs at least as many entries as names, or the loop goes out of bounds.
     */
    private static final int[] WIDTHS = {1, 5, 5, 5, 5, 1, 1, 15};
    private CutoutElement element;
    private StrokeItem current;

    public void setCutoutElement(CutoutElement element) {
        this.element = element;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePanel(inflater, container);
        StrokeCallback callback = provider().getStrokeCallback();
        String[] names = getResources().getStringArray(R.array.stroke_style_names);
        String[] colors = getResources().getStringArray(R.array.stroke_color_strings);
        Bundle args = getArguments();
        for (int i = 0; i < names.length; i++) {
            StrokeItem item = new StrokeItem();
            item.setIndex(i);
            item.setColorString(colors[i]);
            // A nonzero key_stroke_color argument gives every item that colour. A missing argument
            // or a value of 0 falls back to parsing the item's own string, and Color.parseColor
            // throws on text it cannot read.
            item.setColor(args != null && args.getInt("key_stroke_color") != 0 ? args.getInt("key_stroke_color") : Color.parseColor(colors[i]));
            item.setStrokeWidth(WIDTHS[i]);
            int position = i;
            addItem(names[i], v -> {
                if (callback.onStrokeSelected(item, position)) {
                    current = item;
                }
            });
        }
        addItem(getString(R.string.cutout_stroke_color), v -> {
            if (current != null) {
                callback.onStrokeColorClicked(current);
            }
        });
        return view;
    }
}
