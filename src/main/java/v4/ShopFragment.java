/*
 * Base fragment for the shop pages. onCreate copies the arguments into public fields, onCreateView
 * builds a three-column grid, and every onResume reloads the items from the sticker database on a
 * background thread. Subclasses change what is listed (loadItems) and what a tap, a finished
 * download or a choice does (onItemClick, onDownloaded, onItemChosen). The adapter holds the
 * items, the download paths in progress and a progress value per position, which binding shows.
 * Closing goes through finishWithSelection, which writes the result intent for the host activity.
 */
package v4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;

import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.stickershop.R;
import com.fenvaro.lib.photos.stickershop.view.CircleProgressView;
import com.fenvaro.lib.photos.stickershop.view.RawYRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.OnShopBackListener;
import config.PhotoLibUrls;
import database.StickerDatabase;
import database.StickerDatabaseHolder;
import entity.BackgroundItem;
import entity.DownloadEntity;
import entity.PosterCollageSticker;
import entity.SplicingCollageSticker;
import picker.PickerBuilder;

/**
 * A shop page of collage templates (poster templates for editor type "poster", splicing templates
 * otherwise) of one group, read from the sticker database. A paid item (needPay) stays locked; an item
 * not yet downloaded downloads with DownLoadSingleFileWork, its progress on the item; a downloaded one
 * is chosen: its file becomes localPath and the host is sent back (OnShopBackListener), or, for a host
 * without one, the photo picker opens for the host's result under the shop's request code.
 */
public class ShopFragment extends Fragment {
    /**
     * Path of the chosen item; null until a choice, and finishWithSelection treats any non-null
     * value as a new selection.
     */
    public String localPath;
    /**
     * The value 1 gives the list the black editor colour; any other value gives white.
     */
    public int backgroundType;
    public String groupName;
    public String styleType;
    /**
     * Null unless the arguments carry "shop_editor_type"; loadItems then falls back to splicing
     * templates.
     */
    public String editorType;
    /**
     * -1 when neither position key is in the arguments.
     */
    public int selectPosition = -1;
    public int requestCode = -1;
    public boolean fromEditor;
    public boolean immersiveStatusBar;

    protected final ItemAdapter adapter = new ItemAdapter();
    protected RawYRecyclerView list;

    public static ShopFragment newInstance(int backgroundType, String groupName, boolean fromEditor, int selectPosition,
                                           String styleType, int requestCode, boolean immersiveStatusBar) {
        Bundle arguments = new Bundle();
        arguments.putInt("key-background-type", backgroundType);
        arguments.putString("groupName", groupName);
        arguments.putBoolean("key_is_from_editor", fromEditor);
        arguments.putInt("shop_select_position", selectPosition);
        arguments.putString("shop_style_type", styleType);
        arguments.putInt("shop_request_code", requestCode);
        arguments.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        ShopFragment fragment = new ShopFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty bundle stands in for missing arguments, so each field below takes its default.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        backgroundType = arguments.getInt("key-background-type", 0);
        // The factories differ: ShopFragment.newInstance writes "groupName" and PosterShopFragment
        // writes "key-group-name"; the first key present wins.
        groupName = arguments.getString("groupName", arguments.getString("key-group-name"));
        styleType = arguments.getString("shop_style_type");
        editorType = arguments.getString("shop_editor_type");
        // Likewise "shop_select_position" from this class's factory, else "selectPosition" from
        // FreeBackgroundFragment's, else -1.
        selectPosition = arguments.getInt("shop_select_position", arguments.getInt("selectPosition", -1));
        requestCode = arguments.getInt("shop_request_code", -1);
        fromEditor = arguments.getBoolean("key_is_from_editor", false);
        immersiveStatusBar = arguments.getBoolean("isImmersiveStatusBar", false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = (RawYRecyclerView) inflater.inflate(R.layout.stickershop_list, container, false);
        list.setBackgroundColor(getResources().getColor(backgroundType == 1 ? R.color.pf_editor_black : R.color.pf_editor_white));
        list.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        // A vertical list: moves keep the finger's X, so the grid does not drift sideways.
        list.setSetLocation(true);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up items that changed while the page was away;
        // requireContext throws if the fragment is no longer attached.
        load();
    }

    /** The page's items; runs off the main thread. */
    protected List<? extends DownloadEntity> loadItems(StickerDatabase database) {
        // The constant comes first so a null editorType yields false instead of a
        // NullPointerException.
        if ("poster".equals(editorType)) {
            return database.getPosterCollageStickers(groupName);
        }
        return database.getSplicingCollageStickers(groupName);
    }

    protected void load() {
        // The application context is captured because the task may run after the fragment has left
        // its activity.
        Context context = requireContext().getApplicationContext();
        // A fresh single-thread executor per call; shutdown right after lets the queued task
        // finish and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<? extends DownloadEntity> items = loadItems(StickerDatabaseHolder.getInstance(context).getDatabase());
            // The view is checked on the worker thread: if it is gone by then, the result is
            // dropped. post runs setItems on the main thread, where the adapter may be changed.
            View view = getView();
            if (view != null) {
                // Copied into an ArrayList the adapter owns, since reload later replaces entries
                // in it with set.
                view.post(() -> adapter.setItems(new ArrayList<>(items)));
            }
        });
        executor.shutdown();
    }

    /** Whether the item is paid for; a paid item stays locked: it can't be downloaded or chosen. */
    public static boolean needPay(DownloadEntity item) {
        // Only these three entity types carry needPay; any other DownloadEntity counts as free.
        if (item instanceof PosterCollageSticker) {
            return ((PosterCollageSticker) item).needPay;
        } else if (item instanceof SplicingCollageSticker) {
            return ((SplicingCollageSticker) item).needPay;
        } else if (item instanceof BackgroundItem) {
            return ((BackgroundItem) item).needPay;
        }
        return false;
    }

    protected void onItemClick(DownloadEntity item, int position) {
        // Order matters: the lock check comes first, so a paid item never starts a download; only
        // a free, downloaded item is chosen.
        if (needPay(item)) {
            Toast.makeText(requireContext(), R.string.shop_item_locked, Toast.LENGTH_SHORT).show();
        } else if (!item.downloaded) {
            download(item, position);
        } else {
            onItemChosen(item, position);
        }
    }

    /** Downloads the item; the item shows the progress, and is re-read in place when the work ends. */
    protected void download(DownloadEntity item, int position) {
        // Set.add returns false for a path already in progress, so a second tap during a download
        // starts no second work. The key is downloadPath, so items sharing one path count as a
        // single download.
        if (!adapter.downloading.add(item.downloadPath)) {
            return;
        }
        // Shows the ring at 0 at once, before the first update from the work.
        adapter.progress(position, 0);
        // Observed with the view's lifecycle, so updates stop reaching this page once its view is
        // destroyed.
        DownLoadSingleFileWork.enqueueDownload(requireActivity(), item).observe(getViewLifecycleOwner(), info -> {
            if (info == null) {
                return;
            }
            // Finished covers SUCCEEDED, FAILED and CANCELLED; in each the path leaves the set, so
            // the ring hides and the item can be tapped again, but only success leads to
            // onDownloaded.
            if (info.getState().isFinished()) {
                adapter.downloading.remove(item.downloadPath);
                reload(position, info.getState() == WorkInfo.State.SUCCEEDED);
            } else {
                // The progress arrives as a float under "key-download-progress" and is cut to an
                // int for the ring; a missing value gives 0.
                adapter.progress(position, (int) info.getProgress().getFloat("key-download-progress", 0f));
            }
        });
    }

    /** Re-reads the page and updates the one item, so the list keeps its place. */
    protected void reload(int position, boolean downloaded) {
        // Same background read as load; position is the one captured when the download started.
        Context context = requireContext().getApplicationContext();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<? extends DownloadEntity> items = loadItems(StickerDatabaseHolder.getInstance(context).getDatabase());
            View view = getView();
            if (view != null) {
                view.post(() -> {
                    // Both lists are checked because the page may have shrunk or not be loaded
                    // yet; for example position 5 with four fresh items updates nothing and skips
                    // onDownloaded.
                    if (position < items.size() && position < adapter.items.size()) {
                        // Only that row is replaced and rebound, so the grid keeps its scroll
                        // place; the fresh entity's downloaded flag switches its image to the
                        // local file.
                        adapter.items.set(position, items.get(position));
                        adapter.notifyItemChanged(position);
                        if (downloaded) {
                            onDownloaded(items.get(position), position);
                        }
                    }
                });
            }
        });
        executor.shutdown();
    }

    /** A finished download; the item is now ready to be chosen. */
    protected void onDownloaded(DownloadEntity item, int position) {
    }

    protected void onItemChosen(DownloadEntity item, int position) {
        // Set before the host is told, so the host's follow-up, such as finishWithSelection, sees
        // the choice.
        localPath = item.localPath;
        Activity activity = getActivity();
        // A host that handles going back is served first; any other attached activity gets the
        // photo picker with the tapped position, the item's path and the shop's request code as
        // requestType.
        if (activity instanceof OnShopBackListener) {
            ((OnShopBackListener) activity).onShopBack();
        } else if (activity != null) {
            PickerBuilder builder = new PickerBuilder(activity);
            builder.editorType = editorType;
            builder.styleType = styleType;
            builder.requestType = requestCode;
            builder.selectPosition = position;
            builder.selectPath = localPath;
            builder.build().start();
        }
    }

    /**
     * Returns the chosen template's path, or else selectPath, as "key_local_path" and closes the shop.
     * Leaving by back without a new choice returns RESULT_CANCELED.
     */
    public void finishWithSelection(String selectPath, boolean back) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // For example localPath "/a.jpg" returns it with RESULT_OK whatever back is; with
        // localPath null, back false returns selectPath with RESULT_OK, and back true returns
        // selectPath with RESULT_CANCELED.
        intent.putExtra("key_local_path", localPath != null ? localPath : selectPath);
        activity.setResult(localPath != null || !back ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
        activity.finish();
    }

    protected class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        /**
         * Replaced whole by setItems; reload replaces single entries in it.
         */
        public List<DownloadEntity> items = new ArrayList<>();
        /** downloadPaths of the items being downloaded. */
        final Set<String> downloading = new HashSet<>();
        /**
         * One value per position, grown with zeros on demand; setItems does not clear it, so
         * values stay keyed by position.
         */
        private final List<Integer> progress = new ArrayList<>();

        void setItems(List<DownloadEntity> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        void progress(int position, int value) {
            // Pads the list up to the item count so set can reach any position below items.size().
            while (progress.size() < items.size()) {
                progress.add(0);
            }
            progress.set(position, value);
            notifyItemChanged(position);
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stickershop_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            DownloadEntity item = items.get(position);
            // Downloaded items load from their local file, others from their thumbnail under
            // PhotoLibUrls' base address.
            Glide.with(holder.image)
                    .load(item.downloaded ? item.localPath : PhotoLibUrls.getBaseUrl() + item.thumbPath)
                    .into(holder.image);
            holder.lock.setVisibility(needPay(item) ? View.VISIBLE : View.GONE);
            boolean running = downloading.contains(item.downloadPath);
            holder.progress.setVisibility(running ? View.VISIBLE : View.GONE);
            // The size check covers positions the progress list was never grown to; they show 0.
            holder.progress.setProgress(running && position < progress.size() ? progress.get(position) : 0);
            // The position is read when the click happens rather than at bind time, so it stays
            // right after the rows shift; the item is the one bound here.
            holder.itemView.setOnClickListener(v -> onItemClick(item, holder.getBindingAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    protected static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView lock;
        final CircleProgressView progress;

        ItemHolder(View view) {
            super(view);
            // Views are looked up once per holder in the stickershop_item layout and reused on
            // each bind.
            image = view.findViewById(R.id.shop_item_image);
            lock = view.findViewById(R.id.shop_item_lock);
            progress = view.findViewById(R.id.shop_item_progress);
        }
    }
}
