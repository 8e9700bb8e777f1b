/*
 * Background work that downloads the image files of one cutout stencil and records where they were
 * saved. enqueueDownload builds a network-constrained request whose input carries the full URL,
 * the stencil's downloadPath and its download type. doWork reads these back, loads the matching
 * CutoutStencil row, and queues up to three files: cover, background and thumbnail. Each queued
 * file is fetched with the given OkHttp client, and its local path is written into the item.
 * Progress is published after each file. The row is saved as downloaded only when every queued
 * file succeeded; otherwise it is reset to its not-downloaded values. Only the type
 * "cutout_stencil" is handled, and any other type ends in failure.
 */
package com.fenvaro.lib.photos.download.remote;

import config.PhotoLibUrls;

import database.StickerDatabase;
import database.StickerDatabaseHolder;

import entities.DownloadFileItem;

import entity.DownloadEntity;
import entity.StencilItem;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.room.RoomDatabase;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class DownLoadMultipleFileWork extends BaseDownLoadWork {
    public DownLoadMultipleFileWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Enqueues the download of the stencil whose downloadPath is the entity's, once a network is
     * connected, and returns LiveData for that request's WorkInfo (its progress under
     * key-download-multiple-progress). The work is tagged with the downloadPath.
     */
    public static LiveData<WorkInfo> enqueueDownload(FragmentActivity context, DownloadEntity downloadEntity) {
        // The request runs only once a network connection is available.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // doWork needs all three strings and fails at once if any is missing. Only a downloadType
        // of "cutout_stencil" leads to a download.
        Data inputData = new Data.Builder()
                .putString("key-uri", PhotoLibUrls.getBaseUrl() + downloadEntity.downloadPath)
                .putString("downloadPath", downloadEntity.downloadPath)
                .putString("downloadType", downloadEntity.downloadType)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownLoadMultipleFileWork.class)
                .setConstraints(constraints)
                .setInputData(inputData)
                .addTag(downloadEntity.downloadPath)
                .build();
        // Returns LiveData keyed by this request's id, so callers see its state and every progress
        // update posted by doWork.
        WorkManager workManager = WorkManager.getInstance(context.getApplicationContext());
        workManager.enqueue(request);
        return workManager.getWorkInfoByIdLiveData(request.getId());
    }

    @Override
    public final Result doWork(OkHttpClient client, Context context) {
        // Any missing value among the URL, path and type ends the work as a failure before the
        // database is touched.
        Data inputData = getInputData();
        String targetUrl = inputData.getString("key-uri");
        String downloadPath = inputData.getString("downloadPath");
        String downloadType = inputData.getString("downloadType");
        inputData.getString("downloadPathCdn");
        if (targetUrl == null || downloadPath == null || downloadType == null) {
            return new Result.Failure();
        }
        StickerDatabase stickerDatabase = StickerDatabaseHolder.getInstance(context).getDatabase();
        // Without a database there is no row to read or update, so the work fails.
        if (stickerDatabase == null) return new Result.Failure();
        switch (downloadType) {
            case "cutout_stencil":
                // Looks up the stencil row whose downloadPath matches the one in the input data.
                // The pooled query object is released in the finally block.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencil WHERE downloadPath = ?", 1);
                query.bindString(1, downloadPath);
                RoomDatabase roomDatabase = stickerDatabase.roomDatabase;
                // Room's guard that this blocking query is not issued from inside a suspending
                // transaction.
                roomDatabase.assertNotSuspendingTransaction();
                Cursor cursor = DBUtil.query(roomDatabase, query, false);
                StencilItem item;
                try {
                    // Every column index is resolved before any row is read. getColumnIndexOrThrow
                    // throws if a column is absent, so the table must have every column listed.
                    int cutoutStencilTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStencilType");
                    int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                    int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                    int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                    int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
                    int isHotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
                    int cutoutGroupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutGroupName");
                    int cutoutThumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbPath");
                    int cutoutThumbHighIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbHigh");
                    int cutoutCoverPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverPath");
                    int cutoutBackgroundPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundPath");
                    int cutoutXIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutX");
                    int cutoutYIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutY");
                    int isCutoutTransparentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutTransparent");
                    int isBackgroundColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isBackgroundColor");
                    int cutoutBackgroundColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundColor");
                    int cutoutWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutWidth");
                    int cutoutHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutHeight");
                    int cutoutScaleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutScale");
                    int cutoutFilterNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutFilterName");
                    int cutoutStrokePositionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokePosition");
                    int cutoutCoverLocalPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverLocalPath");
                    int cutoutBackgroundLocalPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundLocalPath");
                    int cutoutCoverNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverName");
                    int cutoutBackgroundNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundName");
                    int cutoutThumbNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbName");
                    int cutoutThumbLocalPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbLocalPath");
                    int isCutoutCenterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutCenter");
                    int cutoutStrokeColorPositionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokeColorPosition");
                    int cutoutStrokeColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokeColor");
                    int cutoutRotateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutRotate");
                    int isCutoutShowIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutShow");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                    int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                    int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                    int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                    int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                    int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                    int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                    int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                    // Only the first matching row is used. With no match, item stays null and the
                    // work falls through to failure.
                    if (cursor.moveToFirst()) {
                        long id = cursor.getLong(idIndex);
                        String fileName = cursor.getString(fileNameIndex);
                        String itemDownloadType = cursor.getString(downloadTypeIndex);
                        // The id, download type and file name go through the constructor; every
                        // other field is copied one by one. Integer flag columns become booleans
                        // by comparing with 0.
                        item = new StencilItem(id, itemDownloadType, fileName);
                        item.cutoutStencilType = cursor.getInt(cutoutStencilTypeIndex);
                        item.position = cursor.getInt(positionIndex);
                        item.needPay = cursor.getInt(needPayIndex) != 0;
                        item.progress = cursor.getInt(progressIndex);
                        item.downloadState = cursor.getInt(downloadStateIndex);
                        item.hot = cursor.getInt(isHotIndex) != 0;
                        item.cutoutStencilGroupName = cursor.getString(cutoutGroupNameIndex);
                        item.showThumb = cursor.getString(cutoutThumbPathIndex);
                        item.hdThumb = cursor.getString(cutoutThumbHighIndex);
                        item.cutoutCoverPath = cursor.getString(cutoutCoverPathIndex);
                        item.cutoutBackgroundPath = cursor.getString(cutoutBackgroundPathIndex);
                        item.cutoutX = cursor.getInt(cutoutXIndex);
                        item.cutoutY = cursor.getInt(cutoutYIndex);
                        item.cutoutTransparent = cursor.getInt(isCutoutTransparentIndex) != 0;
                        item.backgroundColor = cursor.getInt(isBackgroundColorIndex) != 0;
                        item.cutoutBackgroundColor = cursor.getString(cutoutBackgroundColorIndex);
                        item.cutoutWidth = cursor.getInt(cutoutWidthIndex);
                        item.cutoutHeight = cursor.getInt(cutoutHeightIndex);
                        item.cutoutScale = cursor.getInt(cutoutScaleIndex);
                        item.cutoutFilterName = cursor.getString(cutoutFilterNameIndex);
                        item.cutoutStrokePosition = cursor.getInt(cutoutStrokePositionIndex);
                        item.cutoutCoverLocalPath = cursor.getString(cutoutCoverLocalPathIndex);
                        item.cutoutBackgroundLocalPath = cursor.getString(cutoutBackgroundLocalPathIndex);
                        item.cutoutCoverName = cursor.getString(cutoutCoverNameIndex);
                        item.cutoutBackgroundName = cursor.getString(cutoutBackgroundNameIndex);
                        item.cutoutThumbName = cursor.getString(cutoutThumbNameIndex);
                        item.cutoutThumbLocalPath = cursor.getString(cutoutThumbLocalPathIndex);
                        item.cutoutCenter = cursor.getInt(isCutoutCenterIndex) != 0;
                        item.cutoutStrokeColorPosition = cursor.getInt(cutoutStrokeColorPositionIndex);
                        item.cutoutStrokeColor = cursor.getString(cutoutStrokeColorIndex);
                        item.cutoutRotate = cursor.getInt(cutoutRotateIndex);
                        item.cutoutShow = cursor.getInt(isCutoutShowIndex) != 0;
                        item.downloadPath = cursor.getString(downloadPathIndex);
                        item.downloaded = cursor.getInt(downloadedIndex) != 0;
                        item.localPath = cursor.getString(localPathIndex);
                        item.groupName = cursor.getString(groupNameIndex);
                        item.thumbPath = cursor.getString(thumbPathIndex);
                        item.versionCode = cursor.getString(versionCodeIndex);
                    } else {
                        item = null;
                    }
                } finally {
                    // Runs even if a column lookup throws, so the cursor is closed and the pooled
                    // query returned in every case.
                    cursor.close();
                    query.release();
                }
                List<DownloadFileItem> downloadFileItems = new ArrayList<>();
                if (item != null) {
                    // getDownloadFile picks the destination file from the item and the stored
                    // cover name.
                    File coverFile = getDownloadFile(context, item, item.cutoutCoverName);
                    // The last argument is a type code: 0 cover, 1 background, 2 thumbnail. After
                    // a successful download it selects which local-path field receives the saved
                    // file's path.
                    DownloadFileItem coverItem = new DownloadFileItem(coverFile, item.cutoutCoverPath, 0);
                    // The cover is queued only when it has a remote path. An existing local copy
                    // is deleted first so the new download replaces it; the item is queued either
                    // way.
                    if (!TextUtils.isEmpty(item.cutoutCoverPath)) {
                        if (TextUtils.isEmpty(item.cutoutCoverLocalPath)) {
                            downloadFileItems.add(coverItem);
                        } else {
                            File file = new File(item.cutoutCoverLocalPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            downloadFileItems.add(coverItem);
                        }
                    }

                    File backgroundFile = getDownloadFile(context, item, item.cutoutBackgroundName);
                    DownloadFileItem backgroundItem = new DownloadFileItem(backgroundFile, item.cutoutBackgroundPath, 1);
                    // Same rule as the cover: queued when a remote path exists, with any earlier
                    // local file deleted first.
                    if (!TextUtils.isEmpty(item.cutoutBackgroundPath)) {
                        if (TextUtils.isEmpty(item.cutoutBackgroundLocalPath)) {
                            downloadFileItems.add(backgroundItem);
                        } else {
                            File file = new File(item.cutoutBackgroundLocalPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            downloadFileItems.add(backgroundItem);
                        }
                    }
                    // The thumbnail, too, is queued only when its remote path is non-empty. The
                    // loop skips empty URLs without counting them as successes.
                    File thumbFile = getDownloadFile(context, item, item.cutoutThumbName);
                    DownloadFileItem thumbItem = new DownloadFileItem(thumbFile, item.showThumb, 2);
                    // The thumbnail's remote path is showThumb, loaded from the cutoutThumbPath
                    // column, not the thumbPath column.
                    if (!TextUtils.isEmpty(item.showThumb)) {
                        if (TextUtils.isEmpty(item.cutoutThumbLocalPath)) {
                            downloadFileItems.add(thumbItem);
                        } else {
                            File file = new File(item.cutoutThumbLocalPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            downloadFileItems.add(thumbItem);
                        }
                    }
                    int successCount = 0;
                    Map<String, Object> results = new LinkedHashMap<>();
                    // Items whose destination file is null are likewise not counted, so
                    // successCount can fall short of the list size and lead to failure.
                    for (int i = 0; i < downloadFileItems.size(); i++) {
                        DownloadFileItem downloadFileItem = downloadFileItems.get(i);
                        File file = downloadFileItem.file;
                        if (file != null) {
                            String downloadUrl = downloadFileItem.path;
                            if (!TextUtils.isEmpty(downloadUrl)) {
                                // The same relative path is tried on the file server, then once
                                // more there (the primary host and the mirror are one server).
                                boolean b = downloadFile(client, file, PhotoLibUrls.getBaseUrl() + downloadUrl);
                                if (!b) {
                                    String alUrl = PhotoLibUrls.getBaseUrl() + downloadUrl;
                                    b = downloadFile(client, file, alUrl);
                                }
                                // Only a successful download records a local path and counts
                                // toward success.
                                if (b) {
                                    int index = downloadFileItem.type;
                                    if (index == 0) {
                                        item.cutoutCoverLocalPath = file.getPath();
                                    } else if (index == 1) {
                                        item.cutoutBackgroundLocalPath = file.getPath();
                                    } else if (index == 2) {
                                        item.cutoutThumbLocalPath = file.getPath();
                                    }
                                    successCount++;
                                }
                            }
                        }
                        // Progress uses the index before it is counted, so three files report 0,
                        // 33 and 66. Example: i = 2 gives (2 / 3) * 100 = 66.67, cast to 66. The
                        // value 100 is written only to the row on success.
                        int progress = (int) ((i * 1f / downloadFileItems.size()) * 100);
                        // The same map is reused and overwritten on every pass; state 2 marks the
                        // download as still running.
                        results.put("key-download-multiple-name", item.cutoutStencilGroupName);
                        results.put("key-download-state", 2);
                        results.put("key-download-multiple-progress", progress);
                        Data data = new Data(results);
                        Data.toByteArrayInternal(data);
                        // Delivers the update to observers of the LiveData returned by
                        // enqueueDownload.
                        setProgressAsync(data);
                    }
                    // With an empty list, both counts are 0, so a stencil with no remote files is
                    // still marked downloaded. Example: all three remote paths empty leads to
                    // success with progress 100.
                    if (successCount == downloadFileItems.size()) {
                        item.cutoutStencilType = 2;
                        item.progress = 100;
                        item.downloadState = 2;
                        // Saves the local paths set in the loop together with the completed state.
                        stickerDatabase.updateCutoutStencil(item);
                        return new Result.Success();
                    } else {
                        // Even on failure, the local paths of files that did download were set on
                        // item and are saved with the reset state.
                        item.cutoutStencilType = 1;
                        item.progress = 0;
                        item.downloadState = 0;
                        stickerDatabase.updateCutoutStencil(item);
                        // Posts the last progress values again with state 3 so observers can tell
                        // failure from a running download.
                        results.put("key-download-state", 3);
                        Data data = new Data(results);
                        Data.toByteArrayInternal(data);
                        setProgressAsync(data);
                        return new Result.Failure();
                    }
                }
                // Reached when no row matched the downloadPath.
                break;
        }
        // Also the result for any downloadType other than "cutout_stencil".
        return new Result.Failure();
    }
}
