/*
 * Shows watermark thumbnails from a list owned by the caller, with selectedIndex marking one row
 * as selected (-1 for none). Taps and calls from code both go through setSelectedIndex, which
 * rebinds only the old and the new row and then passes the chosen item to the listener, so the
 * host also hears about choices made in code.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.photoeditor.R;

import java.util.List;

import model.WatermarkItem;

/** The watermark thumbnails; the chosen one is marked selected and goes to the listener. */
public class WatermarkAdapter extends RecyclerView.Adapter<WatermarkAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(WatermarkItem item);
    }

    private final Context context;
    private final List<WatermarkItem> items;
    private OnItemClickListener listener;
    /**
     * While this is -1, setSelectedIndex skips rebinding a previous row.
     */
    private int selectedIndex = -1;

    public WatermarkAdapter(Context context, List<WatermarkItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Selects the item at index as a click on it does. */
    public void setSelectedIndex(int index) {
        // Keeps the old index so that only two rows are rebound rather than the whole list;
        // choosing the same index again rebinds that row twice and still informs the listener.
        int previous = selectedIndex;
        selectedIndex = index;
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(index);
        if (listener != null) {
            // The index must lie inside items, because items.get throws for anything outside it,
            // including -1.
            listener.onItemClick(items.get(index));
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_watermark, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.image.setImageResource(items.get(position).getThumbnailRes());
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(v -> setSelectedIndex(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.watermark_item_image);
        }
    }
}
