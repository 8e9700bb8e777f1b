/*
 * Base for the editor's list panels. inflatePanel must run before addItem, because it finds the
 * row that addItem appends to. provider and close cast the host activity to the editor's callback
 * interfaces, so a panel only works in an activity that implements both.
 */
package panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvaro.cutoutbackgroud.R;

import event.PanelListener;
import listener.EditCallbackProvider;

/** The editor's panels: a row of items and a close button (cutout_panel_list). */
abstract class PanelSupport extends Fragment {
    protected LinearLayout items;

    protected View inflatePanel(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.cutout_panel_list, container, false);
        // items is only set here, so calling addItem before inflatePanel fails on a null row.
        items = view.findViewById(R.id.panel_items);
        view.findViewById(R.id.panel_close).setOnClickListener(v -> close());
        return view;
    }

    protected TextView addItem(CharSequence title, View.OnClickListener listener) {
        // The item is inflated without attaching so it takes its layout params from the row, and
        // then it is added explicitly below.
        TextView item = (TextView) getLayoutInflater().inflate(R.layout.cutout_panel_item, items, false);
        item.setText(title);
        item.setOnClickListener(listener);
        items.addView(item);
        return item;
    }

    protected EditCallbackProvider provider() {
        return (EditCallbackProvider) requireActivity();
    }

    protected void close() {
        ((PanelListener) requireActivity()).removePanel(this);
    }
}
