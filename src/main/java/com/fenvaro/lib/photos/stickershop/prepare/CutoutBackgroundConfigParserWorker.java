/*
 * Runs as a WorkManager worker that supplies itself as the ConfigParser and syncs the
 * cutoutBackgroundGroup array of a config JSON object into the sticker Room database. A first pass
 * walks every group and its cutoutBackground entries. It compares each entry by id with the stored
 * row and sorts it into one of four lists: new groups, groups whose versionCode changed, new
 * backgrounds and changed backgrounds. Entries whose versionCode matches are left alone. A second
 * pass writes the lists, groups first, each batch in its own transaction, and then inserts new
 * backgrounds one at a time. The method returns false when the database or the array is missing or
 * a batch write fails, and true otherwise.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import database.StickerDatabase;
import database.StickerDatabaseHolder;

import model.CutoutBackground;
import model.CutoutBackgroundGroup;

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

public class CutoutBackgroundConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {

    public CutoutBackgroundConfigParserWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final ConfigParser getParser() {
        return this;
    }

    /**
     * The lists are only filled during the loop, and nothing is written until every group has been
     * read. An exception thrown inside the loop therefore leaves the database unchanged.
     */
    @Override
    public final boolean parseMosaicConfig(JSONObject jsonObject, Context context) {
        StickerDatabase database = StickerDatabaseHolder.getInstance(context).getDatabase();
        // A missing database and a missing cutoutBackgroundGroup key both count as failure. An
        // empty array passes and ends with true after empty writes.
        if (database == null) {
            return false;
        }
        JSONArray cutoutBackgroundGroupArray = jsonObject.getJSONArray("cutoutBackgroundGroup");
        if (cutoutBackgroundGroupArray == null) {
            return false;
        }
        ArrayList<CutoutBackgroundGroup> cutoutBackgroundGroupList = new ArrayList<>();
        ArrayList<CutoutBackgroundGroup> reBackgroundGroupList = new ArrayList<>();
        ArrayList<CutoutBackground> cutoutBackgroundList = new ArrayList<>();
        ArrayList<CutoutBackground> reCutoutBackgroundList = new ArrayList<>();

        RoomDatabase roomDatabase = database.roomDatabase;
        int count = cutoutBackgroundGroupArray.size();
        for (int i = 0; i < count; i++) {
            JSONObject groupObject = cutoutBackgroundGroupArray.getJSONObject(i);

            if (groupObject == null) {
                continue;
            }
            // fastjson's getInteger yields an Integer, so a group without an id fails here with an
            // exception instead of being skipped. The value is unboxed to int, then widened to
            // long.
            long groupId = groupObject.getInteger("id").intValue();
            String groupName = groupObject.getString("name");
            String groupVcCode = groupObject.getString("versionCode");

            // look up the stored group with this id
            RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM CutoutBackgroundGroup WHERE id = ?", 1);
            statement.bindLong(1, groupId);
            roomDatabase.assertNotSuspendingTransaction();
            // Passing false tells DBUtil not to copy the cursor into memory, so the cursor stays
            // open until the finally block.
            Cursor cursor = DBUtil.query(roomDatabase, statement, false);
            CutoutBackgroundGroup group;
            try {
                // Column indices are resolved before moveToFirst, so a table missing any of these
                // columns throws even when no row matches.
                int storeImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storeImg");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int cutoutBackgroundTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundType");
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
                // Only the first row is read. The group is rebuilt from stored values, including
                // downloaded, needPay and localPath, so the update branch below keeps them.
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String downloadType = cursor.getString(downloadTypeIndex);
                    group = new CutoutBackgroundGroup(id, downloadType, fileName);
                    group.storeImg = cursor.getString(storeImgIndex);
                    group.needPay = cursor.getInt(needPayIndex) != 0;
                    group.cutoutBackgroundType = cursor.getInt(cutoutBackgroundTypeIndex);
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
                // The cursor is closed and the statement released back to Room's query pool even
                // when a column lookup throws.
                cursor.close();
                statement.release();
            }


            // With no stored row, a group is built from the JSON, marked not downloaded with
            // cutoutBackgroundType 1, and queued for insert. needPay is true only when the JSON
            // value is exactly 1, so 0 and 2 both give false.
            if (group == null) {
                boolean groupNeedPay = groupObject.getInteger("needPay").intValue() == 1;
                int groupPosition = groupObject.getInteger("position");
                String groupThumb = groupObject.getString("thumbPath");
                String groupImg = groupObject.getString("storeImg");
                String groupColor = groupObject.getString("bgColor");
                String enName = groupObject.getString("enName");

                CutoutBackgroundGroup bean = new CutoutBackgroundGroup(groupId,
                        "cutout_background",
                        groupName);
                bean.enName = enName;
                bean.versionCode = groupVcCode;
                bean.needPay = groupNeedPay;
                bean.bgColor = groupColor;
                bean.thumbPath = groupThumb;
                bean.storeImg = groupImg;
                bean.downloaded = false;
                bean.cutoutBackgroundType = 1;
                bean.position = groupPosition;
                cutoutBackgroundGroupList.add(bean);
            } else if (!group.versionCode.equals(groupVcCode)) {
                int groupPosition = groupObject.getInteger("position");
                String groupThumb = groupObject.getString("thumbPath");
                String groupImg = groupObject.getString("storeImg");
                String groupColor = groupObject.getString("bgColor");
                String enName = groupObject.getString("enName");
                group.enName = enName;
                group.versionCode = groupVcCode;
                group.thumbPath = groupThumb;
                group.storeImg = groupImg;
                group.position = groupPosition;
                group.cutoutBackgroundType = 1;
                group.bgColor = groupColor;
                reBackgroundGroupList.add(group);
            }

            // Backgrounds are scanned whatever happened to their group, including unchanged
            // groups. A group without a cutoutBackground array contributes none.
            JSONArray cutoutBackgroundArray = groupObject.getJSONArray("cutoutBackground");
            if (cutoutBackgroundArray == null) {
                continue;
            }
            int count2 = cutoutBackgroundArray.size();

            for (int k = 0; k < count2; k++) {
                JSONObject bgObject = cutoutBackgroundArray.getJSONObject(k);

                if (bgObject == null) {
                    continue;
                }
                long bgId = bgObject.getInteger("id").intValue();
                String bgName = bgObject.getString("name");
                String bgVcCode = bgObject.getString("versionCode");
                CutoutBackground cutoutBg = database.getCutoutBackgroundById(bgId);

                if (cutoutBg == null) {

                    // position, width, height, needPay and isHot are unboxed to primitives, so
                    // each must be present in the entry. groupName comes from the enclosing
                    // group's name, while groupNameTag comes from the entry's own cutoutGroupName.
                    int bgPosition = bgObject.getInteger("position");
                    String bgThumb = bgObject.getString("thumbPath");
                    String bgPath = bgObject.getString("downloadPath");
                    boolean bgNeedPay = bgObject.getInteger("needPay").intValue() == 1;
                    String groupNameTag = bgObject.getString("cutoutGroupName");
                    boolean isHot = bgObject.getInteger("isHot").intValue() == 1;
                    String bgThumbHigh = bgObject.getString("thumbHigh");
                    int bgWidth = bgObject.getInteger("width");
                    int bgHeight = bgObject.getInteger("height");

                    CutoutBackground bean = new CutoutBackground(bgId,
                            "cutout_background",
                            bgName);

                    bean.versionCode = bgVcCode;
                    bean.needPay = bgNeedPay;
                    bean.groupName = groupName;
                    bean.downloadPath = bgPath;
                    bean.thumbPath = bgThumb;
                    bean.downloaded = false;
                    bean.cutoutBackgroundType = 1;
                    bean.groupNameTag = groupNameTag;
                    bean.position = bgPosition;
                    bean.thumbUrlHight = bgThumbHigh;
                    bean.isHot = isHot;
                    bean.width = bgWidth;
                    bean.height = bgHeight;
                    cutoutBackgroundList.add(bean);
                } else if (!cutoutBg.versionCode.equals(bgVcCode)) {
                    int bgPosition = bgObject.getInteger("position");
                    String bgThumb = bgObject.getString("thumbPath");
                    String bgPath = bgObject.getString("downloadPath");
                    boolean bgNeedPay = bgObject.getInteger("needPay").intValue() == 1;
                    String groupNameTag = bgObject.getString("cutoutGroupName");
                    boolean isHot = bgObject.getInteger("isHot").intValue() == 1;
                    String bgThumbHigh = bgObject.getString("thumbHigh");
                    int bgWidth = bgObject.getInteger("width");
                    int bgHeight = bgObject.getInteger("height");

                    cutoutBg.versionCode = bgVcCode;
                    cutoutBg.thumbPath = bgThumb;
                    cutoutBg.downloadPath = bgPath;
                    cutoutBg.position = bgPosition;
                    cutoutBg.needPay = bgNeedPay;
                    cutoutBg.groupNameTag = groupNameTag;
                    cutoutBg.isHot = isHot;
                    cutoutBg.thumbUrlHight = bgThumbHigh;
                    cutoutBg.width = bgWidth;
                    cutoutBg.height = bgHeight;

                    reCutoutBackgroundList.add(cutoutBg);
                }

            }

        }

        // Each of the three batches runs in its own transaction, so a failure in a later batch
        // returns false without rolling back the batches already committed. Group inserts go
        // first, so new groups are stored before any of their backgrounds.
        try {
            roomDatabase.assertNotSuspendingTransaction();
            // Only setTransactionSuccessful before endTransaction commits. If the write throws,
            // endTransaction in the finally block rolls the batch back and the exception reaches
            // the outer catch.
            roomDatabase.beginTransaction();
            try {
                database.cutoutGroupInsertAdapter.insert(cutoutBackgroundGroupList);
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
            roomDatabase.assertNotSuspendingTransaction();
            roomDatabase.beginTransaction();
            try {
                database.cutoutGroupUpdateAdapter.handleMultiple(reBackgroundGroupList);
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
            roomDatabase.assertNotSuspendingTransaction();
            roomDatabase.beginTransaction();
            try {
                database.cutoutBackgroundUpdateAdapter.handleMultiple(reCutoutBackgroundList);
                roomDatabase.setTransactionSuccessful();
            } finally {
                roomDatabase.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // New backgrounds are inserted one per transaction, so one failing row does not undo the
        // others. On a failure, if a row with that id exists, it is overwritten with the parsed
        // object. Otherwise the entry is dropped, and the method still returns true.
        for (CutoutBackground background : cutoutBackgroundList) {
            try {
                roomDatabase.assertNotSuspendingTransaction();
                roomDatabase.beginTransaction();
                try {
                    database.cutoutBackgroundInsertAdapter.insert(background);
                    roomDatabase.setTransactionSuccessful();
                } finally {
                    roomDatabase.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CutoutBackground localAlias = database.getCutoutBackgroundById(background.id);
                if (localAlias != null) {
                    database.updateCutoutBackground(background);
                }
            }
        }
        return true;
    }
}
