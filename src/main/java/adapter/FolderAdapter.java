package adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * The storage screen's folder list: one row per folder path in items, showing the folder's name. A tap
 * makes that folder the selected one (selectedName) and reports the row to clickListener.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.Holder> {
    public Object selectedName;
    public ArrayList items = new ArrayList();
    public View.OnClickListener clickListener;
    /** The screen's own listener, kept with the adapter's settings. */
    public View.OnClickListener actionListener;
    public LayoutInflater inflater;
    public String styleType;
    public int accentColor;

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String name = new File((String) items.get(position)).getName();
        TextView view = (TextView) holder.itemView;
        view.setText(name);
        boolean selected = name.equals(selectedName);
        view.setSelected(selected);
        int normal = "white".equals(styleType) ? accentColor : Color.WHITE;
        view.setTextColor(selected ? Color.rgb(0xFF, 0x98, 0x00) : normal);
        view.setOnClickListener(v -> {
            selectedName = name;
            notifyDataSetChanged();
            if (clickListener != null) {
                clickListener.onClick(v);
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
