/*
 * Runs as a background worker that downloads every file of one sticker group. It reads groupName
 * and downloadType from the input data, loads the group and its stickers from StickerDatabase, and
 * fetches each file not already present on disk, publishing progress after each item. The first
 * failed item ends the work with failure before anything is saved. On success the updated stickers
 * are written back, and the group is marked downloaded with a timestamp.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkerParameters;

import entity.DownloadEntity;

import model.StickerGroup;
import model.StickerItem;

import database.StickerDatabase;
import database.StickerDatabaseHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.AppConfig;
import config.PhotoLibUrls;

import okhttp3.OkHttpClient;

public class DownLoadGroupWork extends BaseDownLoadWork {
    public DownLoadGroupWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final @NonNull
    Result doWork(OkHttpClient client, Context mContext) {
        Data inputData = getInputData();
        String groupName = inputData.getString("groupName");
        String downloadType = inputData.getString("downloadType");

        StickerDatabase database = StickerDatabaseHolder.getInstance(mContext).getDatabase();
        // Missing input or no database skips all work and still reports success.
        if (downloadType != null && groupName != null && database != null) {
            List<DownloadEntity> downloadableItemList = new ArrayList<>();
            StickerGroup group = null;
            // Only the sticker type fills the list. Any other type leaves it empty, so the loop
            // and the save are skipped and the work succeeds.
            if (downloadType.equals("sticker")) {
                downloadableItemList.addAll(database.getStickers(groupName));
                group = database.getGroupByName(groupName);
            }

            int total = downloadableItemList.size();
            for (int i = 0; i < total; i++) {
                boolean downloadResult = true;
                DownloadEntity item = downloadableItemList.get(i);
                String url, url2;
                // The mirrors and the fallback are all on the file server of
                // PhotoLibUrls.getBaseUrl(), so the fallback repeats the first attempt.
                if (AppConfig.isChina) {
                    url = PhotoLibUrls.getBaseUrl() + item.downloadPath;
                    url2 = PhotoLibUrls.getBaseUrl() + item.downloadPath;
                } else {
                    url = PhotoLibUrls.getBaseUrl() + item.downloadPath;
                    url2 = PhotoLibUrls.getBaseUrl() + item.downloadPath;
                }
                // There are three cases. If the item is not downloaded, it is fetched. If it is
                // marked downloaded but its local file is gone, it is fetched again. If it is
                // downloaded and the file is present, downloadResult stays true and the item
                // counts as done.
                if (!item.downloaded) {
                    File file = getDownloadFile(mContext, item);
                    // A null target file fails the whole work, and changes made to earlier items
                    // in this run are not saved.
                    if (file == null) {
                        return Result.failure();
                    }
                    downloadResult = downloadFile(client, file, url);
                    if (!downloadResult) {
                        downloadResult = downloadFile(client, file, url2);
                    }
                    // These changes live only on the in-memory item until updateStickers runs
                    // after the loop.
                    if (downloadResult) {
                        item.downloaded = true;
                        item.localPath = file.getPath();
                    }
                } else {
                    File file = new File(item.localPath);
                    if (!file.exists()) {
                        file = getDownloadFile(mContext, item);
                        if (file == null) {
                            return Result.failure();
                        }
                        downloadResult = downloadFile(client, file, url);
                        if (!downloadResult) {
                            downloadResult = downloadFile(client, file, url2);
                        }
                        if (downloadResult) {
                            item.downloaded = true;
                            item.localPath = file.getPath();
                        }
                    }
                }
                if (!downloadResult) {
                    return Result.failure();
                } else {
                    Map<String, Object> progressMap = new HashMap<>();
                    progressMap.put("key-download-group-name", groupName);
                    progressMap.put("key-download-state", 2);
                    // Gives the percentage of items finished: with 4 items, i = 0 gives 25.0 and
                    // the last item gives 100.0. total is at least 1 inside the loop, so there is
                    // no division by zero.
                    float progress = (i + 1) * 1.0f / total * 100f;
                    progressMap.put("key-download-progress", progress);

                    Data data = new Data(progressMap);
                    // serializes the data; throws if it exceeds the allowed size
                    Data.toByteArrayInternal(data);
                    setProgressAsync(data);
                }
            }

            if (downloadType.equals("sticker")) {
                List<StickerItem> stickerItemList = new ArrayList<>();
                for (DownloadEntity downloadableItem : downloadableItemList) {
                    if (downloadableItem instanceof StickerItem) {
                        stickerItemList.add((StickerItem) downloadableItem);
                    }
                }
                // Persists the downloaded flag and localPath set during the loop; only items that
                // are StickerItem instances are saved.
                database.updateStickers(stickerItemList);
                if (group != null) {
                    group.downloaded = true;
                    group.downloadTime = System.currentTimeMillis();
                    RoomDatabase db = database.roomDatabase;
                    // The group update runs in its own transaction around
                    // groupUpdateAdapter.handle, and the finally block ends it even if the update
                    // throws.
                    db.assertNotSuspendingTransaction();
                    db.beginTransaction();
                    try {
                        database.groupUpdateAdapter.handle(group);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            }
        }
        return Result.success();
    }
}
