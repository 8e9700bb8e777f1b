/*
 * Fills a four-column grid from the sticker database off the main thread, then sets the lock and
 * the download button from the group's row. A download queues one WorkManager job, and when that
 * job ends the screen reloads from the database, so the grid switches from remote thumbnails to
 * local files. The locked flag set by each load gates both download and use. The adapter offers
 * use only for stickers marked downloaded.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.download.remote.DownLoadGroupWork;
import com.fenvaro.lib.photos.stickershop.R;

import config.PhotoLibUrls;
import database.StickerDatabase;
import database.StickerDatabaseHolder;
import model.StickerGroup;
import model.StickerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One sticker group of the shop (extra "key-group-name"): its stickers, and a button that downloads
 * the group with DownLoadGroupWork. Downloaded stickers show from their local files; tapping one uses
 * it: its file goes back to the caller as "key_local_path". A paid group (needPay) stays locked, as
 * v4.ShopFragment keeps a paid item: the lock shows, and it is neither downloaded nor used.
 */
public class StickerShowActivity extends AppCompatActivity {
    private final StickerAdapter adapter = new StickerAdapter();
    private String groupName;
    private TextView downloadButton;
    /**
     * Written only by load, on the main thread; it holds false until a load has returned.
     */
    private boolean locked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_show);
        // The group name keys both database lookups and the download job's input.
        groupName = getIntent().getStringExtra("key-group-name");
        ((TextView) findViewById(R.id.sticker_show_title)).setText(groupName);
        RecyclerView list = findViewById(R.id.sticker_show_list);
        list.setLayoutManager(new GridLayoutManager(this, 4));
        list.setAdapter(adapter);
        downloadButton = findViewById(R.id.sticker_show_download);
        downloadButton.setOnClickListener(v -> download());
        load();
    }

    private void load() {
        Context context = getApplicationContext();
        // A new single-thread executor is made for each call. Calling shutdown right after execute
        // still lets the queued read run, and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            StickerDatabase database = StickerDatabaseHolder.getInstance(context).getDatabase();
            StickerGroup group = database.getGroupByName(groupName);
            List<StickerItem> stickers = database.getStickers(groupName);
            // The adapter and views are touched only on the UI thread, so the database results are
            // handed back through runOnUiThread.
            runOnUiThread(() -> {
                adapter.setStickers(stickers);
                locked = group != null && group.needPay;
                findViewById(R.id.sticker_show_lock).setVisibility(locked ? View.VISIBLE : View.GONE);
                // The button shows only for a group that is found and not yet downloaded. A
                // missing group (null) hides both the button and the lock.
                downloadButton.setVisibility(group != null && !group.downloaded ? View.VISIBLE : View.GONE);
            });
        });
        executor.shutdown();
    }

    private void download() {
        if (locked) {
            Toast.makeText(this, R.string.shop_item_locked, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so a second tap can't queue another job while this one runs; the observer below
        // turns it back on.
        downloadButton.setEnabled(false);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownLoadGroupWork.class)
                .setInputData(new Data.Builder().putString("groupName", groupName).putString("downloadType", "sticker").build())
                .build();
        WorkManager workManager = WorkManager.getInstance(this);
        workManager.enqueue(request);
        // The observer is tied to this activity's lifecycle. isFinished is true for succeeded,
        // failed and cancelled alike, so the screen reloads after any ending, and the database
        // rows decide what shows.
        workManager.getWorkInfoByIdLiveData(request.getId()).observe(this, info -> {
            if (info != null && info.getState().isFinished()) {
                downloadButton.setEnabled(true);
                load();
            }
        });
    }

    private void use(StickerItem sticker) {
        if (locked) {
            Toast.makeText(this, R.string.shop_item_locked, Toast.LENGTH_SHORT).show();
            return;
        }
        // RESULT_OK carries the local file path, and finish returns to the caller at once.
        setResult(RESULT_OK, new Intent().putExtra("key_local_path", sticker.localPath));
        finish();
    }

    private class StickerAdapter extends RecyclerView.Adapter<StickerHolder> {
        private List<StickerItem> stickers = new ArrayList<>();

        void setStickers(List<StickerItem> stickers) {
            this.stickers = stickers;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public StickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StickerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StickerHolder holder, int position) {
            StickerItem sticker = stickers.get(position);
            // Downloaded stickers load from their localPath. The others load from the file server,
            // as the base URL followed by thumbPath.
            Glide.with(holder.image)
                    .load(sticker.downloaded ? sticker.localPath : PhotoLibUrls.getBaseUrl() + sticker.thumbPath)
                    .into(holder.image);
            // Taps on stickers that are not yet downloaded do nothing; use still checks the lock.
            holder.itemView.setOnClickListener(v -> {
                if (sticker.downloaded) {
                    use(sticker);
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }
    }

    private static class StickerHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        StickerHolder(View view) {
            super(view);
            // The item layout's root view must itself be the ImageView, since it is cast directly.
            image = (ImageView) view;
        }
    }
}
