/*
 * Splits a filesystem path into one crumb per directory, from the top down, and shows each crumb
 * as a text row. Tapping a crumb gives the listener that crumb's absolute path. The text colour
 * comes from the public styleType and accentColor fields and takes effect on the next bind.
 */
package breadcrumb;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

/**
 * The storage screen's path bar: one crumb per level of the path given to setPath. A tap on a crumb
 * reports the path up to that level to the listener.
 */
public class BreadcrumbAdapter extends RecyclerView.Adapter<BreadcrumbAdapter.Holder> {
    public interface OnCrumbClickListener {
        void onCrumbClick(String path);
    }

    private final ArrayList<String> paths = new ArrayList<>();
    public OnCrumbClickListener listener;
    public String styleType;
    public int accentColor;

    public void setPath(String path) {
        paths.clear();
        // Walks up with getParentFile, inserting each level at the front, and stops at the root,
        // whose name is empty, so the root is never a crumb. For example, /storage/emulated/0
        // gives /storage, /storage/emulated, /storage/emulated/0. A relative path stops when no
        // parent is left.
        for (File f = new File(path); f != null && f.getName().length() > 0; f = f.getParentFile()) {
            paths.add(0, f.getAbsolutePath());
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // Converts 8 dp to pixels with the display density, so density 3 gives 24 px.
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String path = paths.get(position);
        TextView view = (TextView) holder.itemView;
        // Shows only the crumb's last name segment, followed by an arrow separator.
        view.setText(new File(path).getName() + " >");
        // Only the "white" style uses accentColor. Any other value, null included, gives white
        // text.
        view.setTextColor("white".equals(styleType) ? accentColor : Color.WHITE);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCrumbClick(path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
