/*
 * Builds each option row in code as a centred TextView 40dp high, showing OptionItem.label, so no
 * layout file is needed. Selection lives in selectedPosition, and a tap goes through select, which
 * rebinds every row, before the listener hears the position.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import model.OptionItem;

/**
 * Grid of options of the save settings (quality, format, size, style): one is selected at a time; a tap
 * selects it and tells the listener its position.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.Holder> {
    public interface OnOptionSelectedListener {
        void onOptionSelected(int position);
    }

    private final Context context;
    private final List<OptionItem> items;
    private final String styleType;
    public OnOptionSelectedListener listener;
    /**
     * -1 matches no position, so no row shows as selected until select is called or a row is
     * tapped.
     */
    public int selectedPosition = -1;

    public OptionAdapter(Context context, List items, String styleType) {
        this.context = context;
        this.items = items;
        this.styleType = styleType;
    }

    /**
     * Does not call the listener, so the host can set the initial choice without getting it echoed
     * back.
     */
    public void select(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // Converts 40dp to pixels: density 2.0 gives 80 px, and the cast drops any fraction (for
        // example 2.625 gives exactly 105).
        int height = (int) (40 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(items.get(position).label);
        view.setSelected(position == selectedPosition);
        int normal = "white".equals(styleType) ? Color.DKGRAY : Color.LTGRAY;
        view.setTextColor(position == selectedPosition ? Color.rgb(0xFF, 0x98, 0x00) : normal);
        view.setOnClickListener(v -> {
            // Read at tap time; it is NO_POSITION while the row is leaving the list, and then the
            // tap is ignored instead of selecting -1.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            select(pos);
            if (listener != null) {
                listener.onOptionSelected(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
