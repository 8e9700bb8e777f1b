/*
 * Syncs the mosaic catalogue from a downloaded config JSON into the sticker database.
 * parseMosaicConfig walks the "mosaicGroup" array and looks up each group and each nested sticker
 * by id. It sorts them into four lists: new groups, changed groups, new stickers and changed
 * stickers, where "changed" means the stored versionCode differs from the config's. Nothing is
 * written until the whole array has been read. Then the group inserts, group updates and sticker
 * updates each run in their own transaction, followed by sticker inserts one row at a time.
 * getParser returns the worker itself, so one object serves as both worker and ConfigParser.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import entity.MosaicGroup;
import entity.MosaicSticker;

import database.StickerDatabase;
import database.StickerDatabaseHolder;

import parser.ConfigParser;

import android.content.Context;
import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.util.ArrayList;

public class MosaicConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {
    public MosaicConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }


    @Override
    public final ConfigParser getParser() {
        return this;
    }

    @Override
    public final boolean parseMosaicConfig(JSONObject jsonObject, Context mContext) {
        StickerDatabase db = StickerDatabaseHolder.getInstance(mContext).getDatabase();
        if (db != null) {
            JSONArray array = jsonObject.getJSONArray("mosaicGroup");
            if (array != null) {
                // Both are declared outside the loop and reassigned for each group. versionCode is
                // then overwritten by every sticker of that group, so the group's value must be
                // used before the sticker loop starts.
                String groupName;
                String versionCode;
                // Changes from all groups are collected here and written only after parsing, so an
                // exception during parsing leaves the database untouched.
                ArrayList<MosaicGroup> mosaicGroupsAdd = new ArrayList<>();
                ArrayList<MosaicGroup> mosaicGroupsUpdate = new ArrayList<>();
                ArrayList<MosaicSticker> stickersAdd = new ArrayList<>();
                ArrayList<MosaicSticker> stickersUpdate = new ArrayList<>();
                RoomDatabase roomDatabase = db.roomDatabase;
                int groupSize = array.size();
                for (int g = 0; g < groupSize; g++) {
                    JSONObject item = array.getJSONObject(g);
                    if (item != null) {
                        // The JSON id is read as an Integer and widened to long. It keys both the
                        // lookup below and any new row.
                        long groupId = item.getInteger("id");
                        groupName = item.getString("name");
                        versionCode = item.getString("versionCode");
                        MosaicGroup mosaicGroup;
                        // The query object comes from Room's pool and must go back through
                        // release(), which the finally block does after closing the cursor.
                        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MosaicGroup WHERE id = ?", 1);
                        query.bindLong(1, groupId);
                        // Room throws here if the thread is inside a coroutine-suspending
                        // transaction; this blocking query must run outside one.
                        roomDatabase.assertNotSuspendingTransaction();
                        Cursor cursor = DBUtil.query(roomDatabase, query, false);
                        try {
                            // All column indexes are resolved before the cursor moves.
                            // getColumnIndexOrThrow fails if any of these columns is absent, even
                            // when no row matches.
                            int storeImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storeImg");
                            int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                            int mosaicTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mosaicType");
                            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                            int bgColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bgColor");
                            int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "enName");
                            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                            int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                            int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                            int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                            int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                            int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                            int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                            int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                            int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                            // Only the first row is read; an empty cursor means no stored group
                            // has this id, so the group counts as new.
                            if (cursor.moveToFirst()) {
                                long id = cursor.getLong(idIndex);
                                String fileName = cursor.getString(fileNameIndex);
                                String downloadType = cursor.getString(downloadTypeIndex);
                                mosaicGroup = new MosaicGroup(id, downloadType, fileName);
                                mosaicGroup.storeImg = cursor.getString(storeImgIndex);
                                // Booleans are stored as integers, so any nonzero value reads back
                                // as true.
                                mosaicGroup.needPay = cursor.getInt(needPayIndex) != 0;
                                mosaicGroup.mosaicType = cursor.getInt(mosaicTypeIndex);
                                mosaicGroup.position = cursor.getInt(positionIndex);
                                mosaicGroup.bgColor = cursor.getString(bgColorIndex);
                                mosaicGroup.enName = cursor.getString(enNameIndex);
                                mosaicGroup.downloadPath = cursor.getString(downloadPathIndex);
                                mosaicGroup.downloaded = cursor.getInt(downloadedIndex) != 0;
                                mosaicGroup.localPath = cursor.getString(localPathIndex);
                                mosaicGroup.groupName = cursor.getString(groupNameIndex);
                                mosaicGroup.thumbPath = cursor.getString(thumbPathIndex);
                                mosaicGroup.versionCode = cursor.getString(versionCodeIndex);
                            } else {
                                mosaicGroup = null;
                            }
                        } finally {
                            cursor.close();
                            query.release();
                        }
                        // A new group is built from the config with type "mosaic", marked not
                        // downloaded, and given mosaicType 1.
                        if (mosaicGroup == null) {
                            MosaicGroup group = new MosaicGroup(groupId, "mosaic", groupName);
                            int needPayInt = item.getInteger("needPay");
                            boolean needPay = false;
                            int position = item.getInteger("position");
                            String thumbPath = item.getString("thumbPath");
                            String downloadPathStoreImg = item.getString("storeImg");
                            String bgColor = item.getString("bgColor");
                            String enName = item.getString("enName");
                            group.enName = enName;
                            group.versionCode = versionCode;
                            // Only an exact 1 counts as paid; 0, 2 or any other value leaves
                            // needPay false.
                            if (needPayInt == 1) {
                                needPay = true;
                            }
                            group.needPay = needPay;
                            group.bgColor = bgColor;
                            group.thumbPath = thumbPath;
                            group.storeImg = downloadPathStoreImg;
                            group.downloaded = false;
                            group.mosaicType = 1;
                            group.position = position;
                            mosaicGroupsAdd.add(group);
                        } else if (!mosaicGroup.versionCode.equals(versionCode)) {
                            int position = item.getInteger("position");
                            String thumbPath = item.getString("thumbPath");
                            String downloadPathStoreImg = item.getString("storeImg");
                            String bgColor = item.getString("bgColor");
                            String enName = item.getString("enName");
                            mosaicGroup.enName = enName;
                            mosaicGroup.versionCode = versionCode;
                            mosaicGroup.thumbPath = thumbPath;
                            mosaicGroup.storeImg = downloadPathStoreImg;
                            mosaicGroup.position = position;
                            mosaicGroup.mosaicType = 1;
                            mosaicGroup.bgColor = bgColor;
                            mosaicGroupsUpdate.add(mosaicGroup);
                        }

                        // Stickers are checked for every group, whether new, changed or unchanged.
                        // Each new sticker takes the name of the group from this iteration.
                        JSONArray stickerArray = item.getJSONArray("mosaic");
                        if (stickerArray != null) {
                            int stickerSize = stickerArray.size();
                            for (int s = 0; s < stickerSize; s++) {
                                JSONObject obj = stickerArray.getJSONObject(s);
                                if (obj != null) {
                                    long stickerId = obj.getInteger("id");
                                    String stickerName = obj.getString("name");
                                    // The sticker's own version replaces the group's value in the
                                    // shared variable.
                                    versionCode = obj.getString("versionCode");
                                    // Stickers are looked up through the database helper, one
                                    // query per sticker.
                                    MosaicSticker sticker = db.getMosaicSticker(stickerId);
                                    if (sticker == null) {
                                        int position = obj.getInteger("position");
                                        String thumbPath = obj.getString("thumbPath");
                                        String downloadPath = obj.getString("downloadPath");
                                        // intValue on a missing "needPay" throws, just as the
                                        // implicit unboxing does elsewhere.
                                        boolean needPay = obj.getInteger("needPay").intValue() == 1;
                                        int isHot = obj.getInteger("isHot");
                                        String imgInShop = obj.getString("mosaicHeightThumb");
                                        sticker = new MosaicSticker(stickerId, "mosaic", stickerName);
                                        sticker.versionCode = versionCode;
                                        sticker.needPay = needPay;
                                        sticker.groupName = groupName;
                                        sticker.downloadPath = downloadPath;
                                        sticker.thumbPath = thumbPath;
                                        sticker.downloaded = false;
                                        sticker.mosaicType = 1;
                                        sticker.position = position;
                                        sticker.mosaicHeightThumb = imgInShop;
                                        // isHot must be exactly 1; a value of 2 leaves the sticker
                                        // not hot.
                                        sticker.hot = isHot == 1;

                                        stickersAdd.add(sticker);
                                    } else if (!sticker.versionCode.equals(versionCode)) {
                                        int position = obj.getInteger("position");
                                        String thumbPath = obj.getString("thumbPath");
                                        String downloadPath = obj.getString("downloadPath");
                                        boolean needPay = obj.getInteger("needPay").intValue() == 1;
                                        int isHot = obj.getInteger("isHot");
                                        String imgInShop = obj.getString("mosaicHeightThumb");
                                        sticker.versionCode = versionCode;
                                        sticker.thumbPath = thumbPath;
                                        sticker.downloadPath = downloadPath;
                                        sticker.position = position;
                                        sticker.needPay = needPay;
                                        sticker.hot = isHot == 1;
                                        sticker.mosaicHeightThumb = imgInShop;

                                        stickersUpdate.add(sticker);
                                    }
                                }
                            }
                        }
                    }
                }

                // The writes run in this order: group inserts, group updates, sticker updates,
                // then sticker inserts. A failing batch returns false and skips the batches after
                // it, but batches already committed stay in place.
                try {
                    roomDatabase.assertNotSuspendingTransaction();
                    roomDatabase.beginTransaction();
                    try {
                        db.mosaicGroupInsertionAdapter.insert(mosaicGroupsAdd);
                        roomDatabase.setTransactionSuccessful();
                    } finally {
                        roomDatabase.endTransaction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                try {
                    roomDatabase.assertNotSuspendingTransaction();
                    roomDatabase.beginTransaction();
                    try {
                        // handleMultiple applies the update adapter to each group in the list. An
                        // empty list still opens and commits a transaction.
                        db.mosaicGroupUpdateAdapter.handleMultiple(mosaicGroupsUpdate);
                        roomDatabase.setTransactionSuccessful();
                    } finally {
                        roomDatabase.endTransaction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }


                try {
                    roomDatabase.assertNotSuspendingTransaction();
                    roomDatabase.beginTransaction();
                    try {
                        db.mosaicStickerUpdateAdapter.handleMultiple(stickersUpdate);
                        roomDatabase.setTransactionSuccessful();
                    } finally {
                        roomDatabase.endTransaction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                // Each new sticker gets its own transaction, so one failing row neither rolls back
                // the others nor stops the loop.
                for (MosaicSticker sticker : stickersAdd) {
                    try {
                        roomDatabase.assertNotSuspendingTransaction();
                        roomDatabase.beginTransaction();
                        try {
                            db.mosaicStickerInsertionAdapter.insert(sticker);
                            roomDatabase.setTransactionSuccessful();
                        } finally {
                            roomDatabase.endTransaction();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Insert failed; if the sticker already exists, update it instead.
                        MosaicSticker sticker1 = db.getMosaicSticker(sticker.id);
                        if (sticker1 != null) {
                            // This passes the config-built object, not the stored row. If no row
                            // is found, the sticker is dropped and only the stack trace is left.
                            db.updateMosaicSticker(sticker);
                        }
                    }
                }
                // Returns true even when some sticker inserts were dropped above.
                return true;
            }
        }

        // Reached when there is no database or no "mosaicGroup" array.
        return false;
    }
}
