/*
 * Keeps two lists: the effects to show, and the selected ones chosen by tapping. setEffects
 * replaces the effects and clears the selection, setAllSelected fills or empties the selection,
 * and each tap toggles one effect. After a tap or setAllSelected, the listener receives the total
 * and selected counts. getSelectedEffects returns a copy, so callers cannot change the selection
 * through it.
 */
package beauty.camera.sticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.photoeditor.R;
import beauty.camera.sticker.remote.entity.EffectBean;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/** Grid of effects, each tap toggling it in the selection, which the listener hears of. */
public class EffectDeleteAdapter extends RecyclerView.Adapter<EffectDeleteAdapter.Holder> {
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int totalCount, int selectionCount);
    }

    private final Context context;
    private final List<EffectBean> effects = new ArrayList<>();
    private final List<EffectBean> selected = new ArrayList<>();
    private OnSelectionChangedListener listener;

    public EffectDeleteAdapter(Context context) {
        this.context = context;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    /**
     * A null list counts as empty; the selection is cleared without telling the listener, so a
     * host that shows counts must update them itself.
     */
    public void setEffects(List<EffectBean> list) {
        effects.clear();
        selected.clear();
        if (list != null) {
            effects.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<EffectBean> getSelectedEffects() {
        return new ArrayList<>(selected);
    }

    public void setAllSelected(boolean all) {
        selected.clear();
        if (all) {
            selected.addAll(effects);
        }
        notifyDataSetChanged();
        notifySelection();
    }

    private void notifySelection() {
        if (listener != null) {
            listener.onSelectionChanged(effects.size(), selected.size());
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_effect_delete, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        EffectBean effect = effects.get(position);
        Glide.with(context).load(effect.getIconPath()).into(holder.icon);
        // Membership uses EffectBean's equals; INVISIBLE rather than GONE keeps the check's space,
        // so the cell does not shift when toggled.
        holder.check.setVisibility(selected.contains(effect) ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // remove returns false when the effect was not selected, so this single call both
            // deselects and detects the case where the effect must be added.
            if (!selected.remove(effect)) {
                selected.add(effect);
            }
            notifyItemChanged(holder.getAdapterPosition());
            notifySelection();
        });
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView check;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.effectDeleteIcon);
            check = itemView.findViewById(R.id.effectDeleteCheck);
        }
    }
}
