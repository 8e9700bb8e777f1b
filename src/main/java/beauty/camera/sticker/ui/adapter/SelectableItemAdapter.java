/*
 * Base adapter that inflates one layout for every row. Each row is filled by the subclass's
 * bindItem, then updateItemState is called with whether that row's position is selected. A tap
 * replaces the selection with that single position, tells the listener, and rebinds every row so
 * both the old and new selection update. Selection is stored by position, so it does not follow an
 * item when others are inserted or removed.
 */
package beauty.camera.sticker.ui.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list of items in one layout of which one can be selected; a tap selects the item and tells the
 * listener. Subclasses fill an item's views and show its selected state.
 */
public abstract class SelectableItemAdapter<T> extends RecyclerView.Adapter<SelectableItemAdapter.SelectableItemViewHolder> {
    private final List<T> data;
    private final int layoutId;
    /**
     * Keyed by adapter position, with the item as value, and holds at most one entry after a tap.
     * getSelectedItems returns this same object, so a caller's changes show on the next bind.
     */
    private final SparseArray<T> selectedItems = new SparseArray<>();
    private OnItemClickListener<T> listener;

    public interface OnItemClickListener<T> {
        void onItemClick(SelectableItemAdapter<T> adapter, View view, int position);
    }

    protected SelectableItemAdapter(List<T> data, int layoutId) {
        this.data = data;
        this.layoutId = layoutId;
    }

    protected abstract void bindItem(SelectableItemViewHolder holder, T item);

    /** position is the item's place in the list. */
    protected abstract void updateItemState(SelectableItemViewHolder holder, T item, boolean selected, int position);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public SparseArray<T> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public SelectableItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectableItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final SelectableItemViewHolder holder, int position) {
        T item = data.get(position);
        bindItem(holder, item);
        // Selection is tested by position key, not by item equality.
        updateItemState(holder, item, selectedItems.indexOfKey(position) >= 0, position);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured from onBindViewHolder, because
            // holders are reused and positions shift.
            int clicked = holder.getAdapterPosition();
            // Clearing first keeps the selection to a single item.
            selectedItems.clear();
            selectedItems.put(clicked, data.get(clicked));
            if (listener != null) {
                listener.onItemClick(SelectableItemAdapter.this, v, clicked);
            }
            // The listener runs before this redraw, so it sees the new selection while the rows
            // still show the old one.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class SelectableItemViewHolder extends RecyclerView.ViewHolder {
        public SelectableItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Calls findViewById on every use. The setters cast what it finds, so the id must name a
         * TextView for setText and an ImageView for setImageResource.
         */
        public View getView(int id) {
            return itemView.findViewById(id);
        }

        public SelectableItemViewHolder setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
            return this;
        }

        public SelectableItemViewHolder setImageResource(int id, int resId) {
            ((ImageView) getView(id)).setImageResource(resId);
            return this;
        }

        public SelectableItemViewHolder setVisibility(int id, int visibility) {
            getView(id).setVisibility(visibility);
            return this;
        }
    }
}
