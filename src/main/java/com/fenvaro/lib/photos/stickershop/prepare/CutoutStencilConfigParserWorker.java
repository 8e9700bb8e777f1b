/*
 * Parses the cutout-stencil section of a downloaded config JSON into CutoutStencilGroup and
 * StencilItem rows in the sticker Room database. The worker serves as its own ConfigParser, so
 * parseMosaicConfig runs on the worker object itself. It first walks every group and its stencils
 * and sorts each into a new or a changed list by comparing the stored versionCode string, writing
 * nothing during that walk. It then commits new groups, changed groups and changed stencils as
 * three separate transactions. Only if all three succeed does it insert the new stencils, one
 * transaction each, updating instead when an insert fails on a row that already exists.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import database.StickerDatabase;
import database.StickerDatabaseHolder;

import entity.CutoutStencilGroup;
import entity.StencilItem;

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

/**
 * Worker that, through its base download worker, receives the config JSON and turns its
 * "cutoutStencilGroup" array into database rows; all persistence goes through the StickerDatabase
 * returned by StickerDatabaseHolder.
 */
public class CutoutStencilConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {
    public CutoutStencilConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns this same object, so the parsing below runs on the worker instance with no separate
     * parser to build or hold.
     */
    @Override
    public final ConfigParser getParser() {
        return this;
    }

    /**
     * Returns false only when there is no database, the root lacks the "cutoutStencilGroup" array,
     * or one of the three batch writes throws; a stencil that fails to insert and cannot be
     * updated is dropped while the result stays true.
     */
    @Override
    public final boolean parseMosaicConfig(JSONObject rootJsonObject, Context context) {
        StickerDatabase database = StickerDatabaseHolder.getInstance(context).getDatabase();
        // A missing database aborts before any JSON is read, so nothing is queued or written.
        if (database == null) {
            return false;
        }
        // An absent array returns false, but an empty array runs the loop zero times, hands four
        // empty lists to the writers and returns true.
        JSONArray jsonArray = rootJsonObject.getJSONArray("cutoutStencilGroup");
        if (jsonArray == null)
            return false;
        // Every lookup in the loop runs before any write, so all of them see the database as it
        // was before this call. A group id listed twice in the JSON is therefore queued twice as
        // new.
        ArrayList<CutoutStencilGroup> newGroupList = new ArrayList<>();
        ArrayList<CutoutStencilGroup> updateGroupList = new ArrayList<>();
        ArrayList<StencilItem> newItemList = new ArrayList<>();
        ArrayList<StencilItem> updateItemList = new ArrayList<>();
        RoomDatabase roomDatabase = database.roomDatabase;
        int size = jsonArray.size();
        for (int i = 0; i < size; i++) {
            JSONObject groupObject = jsonArray.getJSONObject(i);
            if (groupObject == null)
                continue;
            // The id arrives as an Integer and is widened to long for the query and the entity.
            long id = groupObject.getInteger("id");
            // This group name becomes the fileName of a new group and the groupName of every new
            // stencil under it.
            String name = groupObject.getString("cutoutStencilGroup");
            String versionCode = groupObject.getString("versionCode");
            CutoutStencilGroup group;
            // Look up the stored group with this id directly through the Room query
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencilGroup WHERE id = ?", 1);
            query.bindLong(1, id);
            // Room throws here if the call happens inside a suspending transaction, where a
            // blocking query is not allowed.
            roomDatabase.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(roomDatabase, query, false);
            try {
                // All fifteen column indexes are resolved before moveToFirst, so a table missing
                // any of these columns throws even when no row matches the id.
                int storeImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storeImg");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int cutoutStencilTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStencilType");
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
                // One row at most is read; with no match the group stays null and the JSON entry
                // is treated as new.
                if (cursor.moveToFirst()) {
                    long groupId = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String downloadType = cursor.getString(downloadTypeIndex);
                    // The constructor takes (id, downloadType, fileName) in that order, matching
                    // how the new-group branch passes "cutout_stencil" and the JSON name.
                    group = new CutoutStencilGroup(groupId, downloadType, fileName);
                    group.storeImg = cursor.getString(storeImgIndex);
                    // Booleans are stored as integers, so any nonzero value reads back as true.
                    group.needPay = cursor.getInt(needPayIndex) != 0;
                    group.cutoutStencilType = cursor.getInt(cutoutStencilTypeIndex);
                    group.position = cursor.getInt(positionIndex);
                    group.bgColor = cursor.getString(bgColorIndex);
                    group.enName = cursor.getString(enNameIndex);
                    group.downloadPath = cursor.getString(downloadPathIndex);
                    group.downloaded = cursor.getInt(downloadedIndex) != 0;
                    group.localPath = cursor.getString(localPathIndex);
                    group.groupName = cursor.getString(groupNameIndex);
                    group.thumbPath = cursor.getString(thumbPathIndex);
                    group.versionCode = cursor.getString(versionCodeIndex);
                } else {
                    group = null;
                }
            } finally {
                // Closing the cursor and releasing the query run even if a column lookup throws,
                // so the pooled query is always returned.
                cursor.close();
                query.release();
            }
            // A new group starts undownloaded with cutoutStencilType 1 and takes every display
            // field from the JSON.
            if(group == null){
                // Only the exact value 1 means paid: needPay 1 gives true, while 0 or 2 both give
                // false.
                boolean needPay = 1 == groupObject.getInteger("needPay");
                int position = groupObject.getInteger("position");
                String thumbPath = groupObject.getString("thumbPath");
                String storeImg = groupObject.getString("storeImg");
                String bgColor = groupObject.getString("bgColor");
                String enName = groupObject.getString("enName");
                group = new CutoutStencilGroup(id, "cutout_stencil", name);
                group.enName = enName;
                group.versionCode = versionCode;
                group.needPay = needPay;
                group.bgColor = bgColor;
                group.thumbPath = thumbPath;
                group.storeImg = storeImg;
                group.downloaded = false;
                group.cutoutStencilType = 1;
                group.position = position;
                newGroupList.add(group);
            }else{
                // A stored group changes only when its versionCode string differs. With stored
                // "3", a JSON "3" leaves it untouched even if its other fields changed, while "4"
                // queues an update. needPay, downloaded, downloadPath, localPath, groupName and
                // fileName keep their stored values.
                if(!group.versionCode.equals(versionCode)){
                    int position = groupObject.getInteger("position");
                    String thumbPath = groupObject.getString("thumbPath");
                    String storeImg = groupObject.getString("storeImg");
                    String bgColor = groupObject.getString("bgColor");
                    String enName = groupObject.getString("enName");
                    group.enName = enName;
                    group.versionCode = versionCode;
                    group.thumbPath = thumbPath;
                    group.storeImg = storeImg;
                    group.position = position;
                    group.cutoutStencilType = 1;
                    group.bgColor = bgColor;
                    updateGroupList.add(group);
                }
            }

            // Stencils are read even when the group was unchanged, so a stencil can be added or
            // updated under a group whose own row stays as it is. A missing array skips only this
            // group's stencils; the group itself is already queued.
            JSONArray itemsArray = groupObject.getJSONArray("cutoutStencil");
            if (itemsArray == null)
                continue;
            int itemSize = itemsArray.size();
            for (int j = 0; j < itemSize; j++) {
                JSONObject itemObject = itemsArray.getJSONObject(j);
                if (itemObject == null)
                    continue;
                // Each stencil is matched by id alone through getCutoutStencil, not by group, so a
                // stencil that appears under a different group still counts as existing.
                long itemId = itemObject.getInteger("id");
                String itemName = itemObject.getString("name");
                String itemVersionCode = itemObject.getString("versionCode");
                StencilItem item = database.getCutoutStencil(itemId);
                if(item == null){
                    int position = itemObject.getInteger("position");
                    String thumbPath = itemObject.getString("thumbPath");
                    String downloadPath = itemObject.getString("downloadPath");
                    boolean needPay = 1 == itemObject.getInteger("needPay");
                    String cutoutGroupName = itemObject.getString("cutoutGroupName");
                    String cutoutThumbPath = itemObject.getString("cutoutThumbPath");
                    String cutoutThumbHigh = itemObject.getString("cutoutThumbHigh");
                    String cutoutCoverPath = itemObject.getString("cutoutCoverPath");
                    String cutoutBackgroundPath = itemObject.getString("cutoutBackgroundPath");
                    int cutoutX = itemObject.getInteger("cutoutX");
                    int cutoutY = itemObject.getInteger("cutoutY");
                    int isCutoutTransparent = itemObject.getInteger("isCutoutTransparent");
                    int isBackgroundColor = itemObject.getInteger("isBackgroundColor");
                    String cutoutBackgroundColor = itemObject.getString("cutoutBackgroundColor");
                    int cutoutWidth = itemObject.getInteger("cutoutWidth");
                    int cutoutHeight = itemObject.getInteger("cutoutHeight");
                    int cutoutScale = itemObject.getInteger("cutoutScale");
                    String cutoutFilterName = itemObject.getString("cutoutFilterName");
                    int cutoutStrokePosition = itemObject.getInteger("cutoutStrokePosition");
                    String cutoutCoverLocalPath = itemObject.getString("cutoutCoverLocalPath");
                    String cutoutBackgroundLocalPath = itemObject.getString("cutoutBackgroundLocalPath");
                    String cutoutCoverName = itemObject.getString("cutoutCoverName");
                    String cutoutBackgroundName = itemObject.getString("cutoutBackgroundName");
                    String cutoutThumbName = itemObject.getString("cutoutThumbName");
                    String cutoutThumbLocalPath = itemObject.getString("cutoutThumbLocalPath");
                    int isCutoutCenter = itemObject.getInteger("isCutoutCenter");
                    int cutoutStrokeColorPosition = itemObject.getInteger("cutoutStrokeColorPosition");
                    String cutoutStrokeColor = itemObject.getString("cutoutStrokeColor");
                    int cutoutRotate = itemObject.getInteger("cutoutRotate");
                    int isCutoutShow = itemObject.getInteger("isCutoutShow");
                    int isHot = itemObject.getInteger("isHot");
                    // New stencils use the same "cutout_stencil" download type as new groups and
                    // take their groupName from the enclosing group's JSON name.
                    item = new StencilItem(itemId, "cutout_stencil", itemName);
                    item.versionCode = itemVersionCode;
                    item.needPay = needPay;
                    item.groupName = name;
                    // The download path comes from cutoutCoverPath, so the cover image is what a
                    // new stencil downloads.
                    item.downloadPath = cutoutCoverPath;
                    item.thumbPath = thumbPath;
                    item.downloaded = false;
                    // A new stencil is one to download: cutoutStencilType 1 (what the shop's
                    // detail screen reads, as cutoutBackgroundType for a background) and
                    // downloadState 1. The update branch below leaves them and downloaded as stored.
                    item.cutoutStencilType = item.downloadState = 1;
                    item.cutoutStencilGroupName = cutoutGroupName;
                    item.position = position;
                    item.showThumb = cutoutThumbPath;
                    item.hdThumb = cutoutThumbHigh;
                    item.cutoutCoverPath = cutoutCoverPath;
                    item.cutoutBackgroundPath = cutoutBackgroundPath;
                    item.cutoutX = cutoutX;
                    item.cutoutY = cutoutY;
                    item.cutoutTransparent = isCutoutTransparent == 1;
                    item.backgroundColor = isBackgroundColor == 1;
                    item.cutoutBackgroundColor = cutoutBackgroundColor;
                    item.cutoutWidth = cutoutWidth;
                    item.cutoutHeight = cutoutHeight;
                    item.cutoutScale = cutoutScale;
                    item.cutoutFilterName = cutoutFilterName;
                    item.cutoutStrokePosition = cutoutStrokePosition;
                    item.cutoutCoverLocalPath = cutoutCoverLocalPath;
                    item.cutoutBackgroundLocalPath = cutoutBackgroundLocalPath;
                    item.cutoutCoverName = cutoutCoverName;
                    item.cutoutBackgroundName = cutoutBackgroundName;
                    item.cutoutThumbName = cutoutThumbName;
                    item.cutoutThumbLocalPath = cutoutThumbLocalPath;
                    item.cutoutCenter = isCutoutCenter == 1;
                    item.cutoutStrokeColorPosition = cutoutStrokeColorPosition;
                    item.cutoutStrokeColor = cutoutStrokeColor;
                    item.cutoutRotate = cutoutRotate;
                    item.cutoutShow = isCutoutShow == 1;
                    item.hot = isHot == 1;
                    newItemList.add(item);
                }else{
                    // The same versionCode rule applies to stencils. An update also keeps the
                    // three stored local paths (cover, background and thumb) and groupName, so
                    // files already on the device keep their recorded locations.
                    if(!item.versionCode.equals(itemVersionCode)){
                        int position = itemObject.getInteger("position");
                        String thumbPath = itemObject.getString("thumbPath");
                        String downloadPath = itemObject.getString("downloadPath");
                        boolean needPay = 1 == itemObject.getInteger("needPay");
                        String cutoutGroupName = itemObject.getString("cutoutGroupName");
                        String cutoutThumbPath = itemObject.getString("cutoutThumbPath");
                        String cutoutThumbHigh = itemObject.getString("cutoutThumbHigh");
                        String cutoutCoverPath = itemObject.getString("cutoutCoverPath");
                        String cutoutBackgroundPath = itemObject.getString("cutoutBackgroundPath");
                        int cutoutX = itemObject.getInteger("cutoutX");
                        int cutoutY = itemObject.getInteger("cutoutY");
                        int isCutoutTransparent = itemObject.getInteger("isCutoutTransparent");
                        int isBackgroundColor = itemObject.getInteger("isBackgroundColor");
                        String cutoutBackgroundColor = itemObject.getString("cutoutBackgroundColor");
                        int cutoutWidth = itemObject.getInteger("cutoutWidth");
                        int cutoutHeight = itemObject.getInteger("cutoutHeight");
                        int cutoutScale = itemObject.getInteger("cutoutScale");
                        String cutoutFilterName = itemObject.getString("cutoutFilterName");
                        int cutoutStrokePosition = itemObject.getInteger("cutoutStrokePosition");
                        String cutoutCoverLocalPath = itemObject.getString("cutoutCoverLocalPath");
                        String cutoutBackgroundLocalPath = itemObject.getString("cutoutBackgroundLocalPath");
                        String cutoutCoverName = itemObject.getString("cutoutCoverName");
                        String cutoutBackgroundName = itemObject.getString("cutoutBackgroundName");
                        String cutoutThumbName = itemObject.getString("cutoutThumbName");
                        String cutoutThumbLocalPath = itemObject.getString("cutoutThumbLocalPath");
                        int isCutoutCenter = itemObject.getInteger("isCutoutCenter");
                        int cutoutStrokeColorPosition = itemObject.getInteger("cutoutStrokeColorPosition");
                        String cutoutStrokeColor = itemObject.getString("cutoutStrokeColor");
                        int cutoutRotate = itemObject.getInteger("cutoutRotate");
                        int isCutoutShow = itemObject.getInteger("isCutoutShow");
                        int isHot = itemObject.getInteger("isHot");
                        item.versionCode = itemVersionCode;
                        item.thumbPath = thumbPath;
                        item.downloadPath = cutoutCoverPath;
                        item.position = position;
                        item.needPay = needPay;
                        item.cutoutStencilGroupName = cutoutGroupName;
                        item.showThumb = cutoutThumbPath;
                        item.hdThumb = cutoutThumbHigh;
                        item.cutoutCoverPath = cutoutCoverPath;
                        item.cutoutBackgroundPath = cutoutBackgroundPath;
                        item.cutoutX = cutoutX;
                        item.cutoutY = cutoutY;
                        item.cutoutTransparent = isCutoutTransparent == 1;
                        item.backgroundColor = isBackgroundColor == 1;
                        item.cutoutBackgroundColor = cutoutBackgroundColor;
                        item.cutoutWidth = cutoutWidth;
                        item.cutoutHeight = cutoutHeight;
                        item.cutoutScale = cutoutScale;
                        item.cutoutFilterName = cutoutFilterName;
                        item.cutoutStrokePosition = cutoutStrokePosition;
                        item.cutoutCoverName = cutoutCoverName;
                        item.cutoutBackgroundName = cutoutBackgroundName;
                        item.cutoutThumbName = cutoutThumbName;
                        item.cutoutCenter = isCutoutCenter == 1;
                        item.cutoutStrokeColorPosition = cutoutStrokeColorPosition;
                        item.cutoutStrokeColor = cutoutStrokeColor;
                        item.cutoutRotate = cutoutRotate;
                        item.cutoutShow = isCutoutShow == 1;
                        item.hot = isHot == 1;
                        updateItemList.add(item);
                    }
                }

            }
        }
        // Batch order matters for partial failure. If the group-update batch throws, the new
        // groups stay committed, stencil updates are never applied, the method returns false and
        // no new stencil is inserted.
        try {
            // Each batch is written in its own transaction
            roomDatabase.assertNotSuspendingTransaction();
            // Each transaction is ended in finally. Without setTransactionSuccessful() it rolls back, so an adapter
            // exception undoes only that batch.
            roomDatabase.beginTransaction();
            try {
                // Inserts the whole list in one call; an empty list still opens and commits an
                // empty transaction.
                database.cutoutStencilGroupInsertAdapter.insert(newGroupList);
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
            roomDatabase.assertNotSuspendingTransaction();
            roomDatabase.beginTransaction();
            try {
                database.cutoutStencilGroupUpdateAdapter.handleMultiple(updateGroupList);
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
            roomDatabase.assertNotSuspendingTransaction();
            roomDatabase.beginTransaction();
            try {
                // Only changed stencils are written here; new stencils wait for the per-item loop
                // below.
                database.cutoutStencilUpdateAdapter.handleMultiple(updateItemList);
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Giving each new stencil its own transaction means one failing insert rolls back only
        // that stencil, not those before or after it.
        for (StencilItem item : newItemList) {
            try {
                roomDatabase.assertNotSuspendingTransaction();
                roomDatabase.beginTransaction();
                try {
                    database.cutoutStencilInsertAdapter.insert(item);
                    roomDatabase.setTransactionSuccessful();
                } finally {
                    roomDatabase.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Insert failed: update the row if it already exists
                if (database.getCutoutStencil(item.id) != null) {
                    database.updateCutoutStencil(item);
                }
            }
        }
        // True here means the three batches committed, even if some new stencils were dropped in
        // the loop above.
        return true;
    }
}
