/*
 * Parses a downloaded sticker configuration and syncs it into StickerDatabase. The worker supplies
 * itself as the ConfigParser. parseMosaicConfig walks the stickerGroup array, matching each group
 * and each nested sticker to stored rows by id, and compares versionCode to sort them into insert,
 * refresh and delete lists. Group inserts, updates and deletes, plus sticker updates and deletes,
 * are applied in one transaction, and new stickers are then inserted one at a time. It returns
 * true once that is done, and false when the database or the stickerGroup array is missing or the
 * batch transaction throws.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import model.StickerItem;
import model.StickerGroup;

import database.StickerDatabase;
import database.StickerDatabaseHolder;

import parser.ConfigParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerConfigFileParserWork extends DownLoadConfigFileWorker implements ConfigParser {

    public StickerConfigFileParserWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final ConfigParser getParser() {
        // Returning this makes the base worker call parseMosaicConfig on this same instance.
        return this;
    }

    @Override
    public final boolean parseMosaicConfig(JSONObject jsonObject, Context context) {
        StickerDatabase database = StickerDatabaseHolder.getInstance(context).getDatabase();
        if (database != null) {
            RoomDatabase db = database.roomDatabase;
            JSONArray stickerGroupJsonArray = jsonObject.getJSONArray("stickerGroup");
            if (stickerGroupJsonArray != null) {
                List<StickerGroup> insertGroupList = new ArrayList<>();
                List<StickerGroup> refreshGroupList = new ArrayList<>();
                List<StickerGroup> deleteGroupList = new ArrayList<>();

                List<StickerItem> insertItemList = new ArrayList<>();
                List<StickerItem> refreshItemList = new ArrayList<>();
                List<StickerItem> deleteItemList = new ArrayList<>();
                for (int i = 0, size = stickerGroupJsonArray.size(); i < size; i++) {
                    JSONObject object = stickerGroupJsonArray.getJSONObject(i);
                    if (object != null) {
                        long groupId = object.getLong("id");
                        StickerGroup group = database.getGroupById(groupId);
                        String groupName = object.getString("name");
                        String versionCode = object.getString("versionCode");
                        boolean isDeleted = object.getBoolean("isDeleted");
                        // Each group gets one of four outcomes. If flagged deleted, a stored group
                        // is removed. An unknown id creates a new group, and a known id with a
                        // different versionCode is refreshed. An unchanged version leaves the
                        // group untouched.
                        if (isDeleted) {
                            if (group != null) {
                                deleteGroupList.add(group);
                            }
                        } else if (group == null) {
                            // Only needPay equal to 1 marks the group as paid; any other value
                            // leaves it unpaid.
                            boolean needPay = object.getInteger("needPay") == 1;
                            long position = object.getLong("position");
                            String thumbPath = object.getString("thumbPath");
                            String storeImg = object.getString("storeImg");
                            String bgColor = object.getString("bgColor");
                            String enName = object.getString("enName");
                            int shopPos = object.getInteger("shopPosition");

                            // New groups start as not downloaded with sourceType 1.
                            group = new StickerGroup(groupId, "sticker", groupName);
                            group.enName = enName;
                            group.versionCode = versionCode;
                            group.needPay = needPay;
                            group.bgColor = bgColor;
                            group.thumbPath = thumbPath;
                            group.storeImg = storeImg;
                            group.downloaded = false;
                            group.sourceType = 1;
                            group.position = position;
                            group.shopPosition = shopPos;
                            insertGroupList.add(group);
                        } else if (!TextUtils.equals(group.versionCode, versionCode)) {
                            String storeImg = object.getString("storeImg");
                            String bgColor = object.getString("bgColor");
                            String enName = object.getString("enName");
                            int shopPos = object.getInteger("shopPosition");
                            int position = object.getInteger("position");
                            boolean isLocal = object.getBoolean("isLocal");

                            // A local group keeps its thumbPath and gets sourceType 0. A remote
                            // group takes the new thumbPath and sourceType 1, and loses its
                            // downloaded flag when the path changed. For example, a group
                            // downloaded with path a that now lists path b becomes not downloaded.
                            if (!isLocal) {
                                String thumbPath = object.getString("thumbPath");
                                if (group.downloaded && !group.thumbPath.equals(thumbPath)) {
                                    group.downloaded = false;
                                }
                                group.thumbPath = thumbPath;
                                group.sourceType = 1;
                            } else {
                                group.sourceType = 0;
                            }
                            group.fileName = groupName;
                            group.enName = enName;
                            group.versionCode = versionCode;
                            group.storeImg = storeImg;
                            group.position = position;
                            group.shopPosition = shopPos;
                            group.bgColor = bgColor;
                            group.isLocal = isLocal;

                            // Only groups whose version changed are written back; unchanged groups
                            // are not saved again.
                            refreshGroupList.add(group);
                        }

                        // Stickers are read for every group object, including deleted groups and
                        // groups with the same version, so sticker changes apply independently of
                        // the group's own version.
                        JSONArray stickerItemJsonArray = object.getJSONArray("sticker");
                        if (stickerItemJsonArray != null) {
                            for (int j = 0, size2 = stickerItemJsonArray.size(); j < size2; j++) {
                                JSONObject item = stickerItemJsonArray.getJSONObject(j);
                                if (item != null) {
                                    long id = item.getLongValue("id");
                                    String name = item.getString("name");
                                    String itemVersionCode = item.getString("versionCode");
                                    // The lookup is by id alone, not by group, so a refreshed
                                    // sticker takes the groupName of the group it is now listed
                                    // under.
                                    StickerItem localItem = database.getStickerById(id);
                                    // A deleted sticker is queued for removal, and its downloaded
                                    // file is removed from disk right away, before any database
                                    // change is written.
                                    if (item.getBoolean("isDeleted")) {
                                        if (localItem != null) {
                                            deleteItemList.add(localItem);
                                            if (localItem.downloaded && localItem.localPath != null) {
                                                File file = new File(localItem.localPath);
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                            }
                                        }
                                    } else if (localItem == null) {
                                        long pos = item.getLong("position");
                                        String thumbPath = item.getString("thumbPath");
                                        String downloadPath = item.getString("downloadPath");
                                        boolean isSvg = item.getBoolean("isSvg");

                                        // New stickers take the parent group's name and start not
                                        // downloaded with sourceType 1. They are saved only in the
                                        // per-item loop after the batch.
                                        localItem = new StickerItem(id, "sticker", name);
                                        localItem.versionCode = itemVersionCode;

                                        localItem.groupName = groupName;
                                        localItem.downloadPath = downloadPath;
                                        localItem.thumbPath = thumbPath;
                                        localItem.downloaded = false;
                                        localItem.sourceType = 1;
                                        localItem.isSvg = isSvg;
                                        localItem.position = pos;
                                        insertItemList.add(localItem);
                                    } else if (!TextUtils.equals(localItem.versionCode, itemVersionCode)) {
                                        long pos = item.getLong("position");
                                        boolean isSvg = item.getBoolean("isSvg");
                                        // Download and thumbnail paths are replaced only when the
                                        // parent group is known and not local. The downloaded flag
                                        // is reset only when the group is not downloaded, so a
                                        // group that just lost its flag through a thumbPath change
                                        // forces its changed stickers to be fetched again. group
                                        // is null here only when a deleted group had no stored
                                        // row.
                                        if (group != null && !group.isLocal) {
                                            String thumbPath = item.getString("thumbPath");
                                            String downloadPath = item.getString("downloadPath");
                                            localItem.thumbPath = thumbPath;
                                            localItem.downloadPath = downloadPath;
                                        }
                                        if (group != null && !group.downloaded) {
                                            localItem.downloaded = false;
                                        }
                                        localItem.isSvg = isSvg;
                                        localItem.groupName = groupName;
                                        localItem.versionCode = itemVersionCode;
                                        localItem.position = pos;
                                        refreshItemList.add(localItem);
                                    }
                                }
                            }
                        }
                    }
                }
                // Order: insert groups, update groups, delete groups, update items, delete items.
                // They run in one transaction. Any exception rolls them all back, returns false
                // and skips the item inserts.
                db.assertNotSuspendingTransaction();
                db.beginTransaction();
                try {
                    database.insertGroups(insertGroupList);
                    database.updateGroups(refreshGroupList);
                    db.assertNotSuspendingTransaction();
                    db.beginTransaction();
                    try {
                        // This inner transaction nests inside the outer one; marking it successful
                        // lets the outer one go on, and its deletes are committed only when the
                        // outer transaction commits.
                        database.groupDeleteAdapter.handleMultiple(deleteGroupList);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    database.updateStickers(refreshItemList);
                    db.assertNotSuspendingTransaction();
                    db.beginTransaction();
                    try {
                        database.stickerDeleteAdapter.handleMultiple(deleteItemList);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    // Reached only if every step above returned normally, so the whole batch
                    // commits together.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    db.endTransaction();
                }

                // 逐个保存单个item，插入失败且已存在时改为更新
                for (StickerItem item : insertItemList) {
                    try {
                        db.assertNotSuspendingTransaction();
                        db.beginTransaction();
                        try {
                            database.stickerInsertAdapter.insert(item);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The insert failed, so the row is looked up again. If it exists, it is
                        // overwritten with the parsed values. If not, the item is skipped without
                        // a retry. No failure in this loop changes the return value, which stays
                        // true.
                        StickerItem stickerItem = database.getStickerById(item.id);
                        if (stickerItem != null) {
                            database.updateSticker(item);
                        }
                    }
                }

                return true;
            }
        }
        // Also reached when the configuration has no stickerGroup array.
        return false;
    }
}
