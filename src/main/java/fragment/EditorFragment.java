/*
 * Shows the sticker groups as a three-column grid and reloads them from the sticker database on a
 * background thread each time the fragment resumes. The loaded list reaches the adapter on the
 * main thread through the view's post. Each cell shows the group's English name and a Glide
 * thumbnail from the photo library base URL plus the group's thumb path. The loader thread is shut
 * down with the fragment.
 */
package fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beauty.camera.sticker.photoeditor.R;

import com.bumptech.glide.Glide;

import config.PhotoLibUrls;
import database.StickerDatabaseHolder;
import model.StickerGroup;
import stickerlist.OnStickerGroupClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The home screen's editor tab: the sticker shop's groups, read from the sticker database. A tap opens
 * the group through the activity.
 */
public class EditorFragment extends Fragment {
    /**
     * A single thread, so reloads from repeated resumes run one after another in submission order.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final GroupAdapter adapter = new GroupAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_editor, container, false);
        list.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background task captures the application context, so it does not keep the fragment's
        // own context.
        Context context = requireContext().getApplicationContext();
        loader.execute(() -> {
            List<StickerGroup> groups = StickerDatabaseHolder.getInstance(context).getDatabase().getGroups();
            // getView is read on the loader thread. If the view is already gone, the loaded list
            // is dropped. Otherwise, posting to the view runs setGroups on the main thread, where
            // the adapter must be changed.
            View view = getView();
            if (view != null) {
                view.post(() -> adapter.setGroups(groups));
            }
        });
    }

    @Override
    public void onDestroy() {
        loader.shutdown();
        super.onDestroy();
    }

    private class GroupAdapter extends RecyclerView.Adapter<GroupHolder> {
        private List<StickerGroup> groups = new ArrayList<>();

        void setGroups(List<StickerGroup> groups) {
            // Keeps the returned list itself instead of copying it, then redraws every cell.
            this.groups = groups;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_group, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
            StickerGroup group = groups.get(position);
            holder.name.setText(group.enName);
            Glide.with(holder.thumb).load(PhotoLibUrls.getBaseUrl() + group.thumbPath).into(holder.thumb);
            // Throws ClassCastException on tap if the host activity does not implement
            // OnStickerGroupClickListener.
            holder.itemView.setOnClickListener(v -> ((OnStickerGroupClickListener) requireActivity()).openStickerGroup(group));
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }
    }

    private static class GroupHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;

        GroupHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.sticker_group_thumb);
            name = view.findViewById(R.id.sticker_group_name);
        }
    }
}
