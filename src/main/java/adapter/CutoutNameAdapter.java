/*
 * Binds a list of name beans to text rows and draws the row at selectedPosition in the selected
 * colour, the others gray or light gray depending on theme and title style. The host fills the
 * rows with setData and hears clicks through OnItemClickListener. A click does not move the
 * highlight by itself, so the host must call setSelectedPosition to do that.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import bean.CutoutNameBean;

import com.fenvaro.cutoutbackgroud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cutout shop's row of page names; the selected one is highlighted, a click reports its position.
 */
public class CutoutNameAdapter extends RecyclerView.Adapter<CutoutNameAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final String theme;
    private final String titleStyle;
    private final List<CutoutNameBean> data = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Starts at 0, so the first row is highlighted before setSelectedPosition is ever called.
     */
    private int selectedPosition;

    public CutoutNameAdapter(Context context, String theme, String titleStyle) {
        this.context = context;
        this.theme = theme;
        this.titleStyle = titleStyle;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the names into the adapter's own list, so later changes to the caller's list show
     * only after another setData; passing null makes addAll throw.
     */
    public void setData(List<CutoutNameBean> names) {
        data.clear();
        data.addAll(names);
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row because the old row must lose the highlight as well as the new one gaining
     * it; the position is not range-checked.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.fenvaro_item_cutout_name, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(data.get(position).getNameRes());
        // The white theme and the "Light" title style draw dark text on a light bar.
        boolean light = "white".equals(theme) || "Light".equals(titleStyle);
        int normal = light ? Color.GRAY : Color.LTGRAY;
        // For example, theme "white" gives GRAY unselected rows, while any other theme with a
        // title style other than "Light" gives LTGRAY.
        holder.name.setTextColor(position == selectedPosition ? context.getResources().getColor(R.color.fenvaro_cutout_name_selected) : normal);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the click happens, not when the row was bound, so a
                // row that has moved reports its current index; while the row is being removed
                // this can be NO_POSITION (-1).
                listener.onItemClick(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_cutout_name);
        }
    }
}
