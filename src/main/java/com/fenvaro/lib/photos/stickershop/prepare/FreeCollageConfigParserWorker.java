/*
 * Parses the "freeGroup" section of a downloaded config JSON into BackgroundGroup and
 * BackgroundItem rows through StickerDatabase helper methods. The worker serves as its own parser:
 * it walks every group and its "freeSticker" entries, sorts each into new or changed lists by
 * versionCode, and writes only after the walk. Groups and changed items are written first, and new
 * items are inserted one by one only if those writes succeed.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import entity.BackgroundGroup;
import entity.BackgroundItem;

import database.StickerDatabase;
import database.StickerDatabaseHolder;

import parser.ConfigParser;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.util.ArrayList;

public class FreeCollageConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {
    public FreeCollageConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns this same object, so the worker parses its own downloaded config.
     */
    @Override
    public final ConfigParser getParser() {
        return this;
    }

    /**
     * Returns false for a missing database, a missing "freeGroup" array or an exception in the
     * three batch writes. An empty array writes empty lists and returns true.
     */
    @Override
    public final boolean parseMosaicConfig(JSONObject rootJsonObject, Context context) {
        StickerDatabase database = StickerDatabaseHolder.getInstance(context).getDatabase();
        if(database == null){
            return false;
        }
        JSONArray jsonArray = rootJsonObject.getJSONArray("freeGroup");
        if (jsonArray == null)
            return false;
        ArrayList<BackgroundGroup> newGroupList = new ArrayList<>();
        ArrayList<BackgroundGroup> updateGroupList = new ArrayList<>();
        ArrayList<BackgroundItem> newItemList = new ArrayList<>();
        ArrayList<BackgroundItem> updateItemList = new ArrayList<>();
        int size = jsonArray.size();
        for (int i = 0; i < size; i++) {
            JSONObject groupObject = jsonArray.getJSONObject(i);
            if (groupObject == null)
                continue;
            // Groups are looked up through getBackgroundGroup before anything is written, so a
            // duplicated id in the JSON is queued as new twice.
            long id = groupObject.getInteger("id");
            String name = groupObject.getString("name");
            String versionCode = groupObject.getString("versionCode");
            BackgroundGroup item = database.getBackgroundGroup(id);
            if(item == null){
                // needPay is true only for the exact value 1.
                boolean needPay = 1 == groupObject.getInteger("needPay");
                int position = groupObject.getInteger("position");
                String thumbPath = groupObject.getString("thumbPath");
                String storeImg = groupObject.getString("storeImg");
                String bgColor = groupObject.getString("bgColor");
                String enName = groupObject.getString("enName");
                // New groups get download type "free_background", showType 1 and start
                // undownloaded.
                item = new BackgroundGroup(id, "free_background", name);
                item.enName = enName;
                item.versionCode = versionCode;
                item.needPay = needPay;
                item.bgColor = bgColor;
                item.thumbPath = thumbPath;
                item.storeImg = storeImg;
                item.downloaded = false;
                item.showType = 1;
                item.position = position;
                newGroupList.add(item);
            }else{
                // Only a different versionCode string triggers an update; needPay and downloaded
                // keep their stored values.
                if(!item.versionCode.equals(versionCode)){
                    int position = groupObject.getInteger("position");
                    String thumbPath = groupObject.getString("thumbPath");
                    String storeImg = groupObject.getString("storeImg");
                    String bgColor = groupObject.getString("bgColor");
                    String enName = groupObject.getString("enName");
                    item.enName = enName;
                    item.versionCode = versionCode;
                    item.thumbPath = thumbPath;
                    item.storeImg = storeImg;
                    item.position = position;
                    item.showType = 1;
                    item.bgColor = bgColor;
                    updateGroupList.add(item);
                }
            }

            // Items are processed even when their group was unchanged; a missing "freeSticker"
            // array skips just this group's items.
            JSONArray itemsArray = groupObject.getJSONArray("freeSticker");
            if (itemsArray == null)
                continue;
            int itemSize = itemsArray.size();
            for (int j = 0; j < itemSize; j++) {
                JSONObject itemObject = itemsArray.getJSONObject(j);
                if (itemObject==null)
                    continue;
                long itemId = itemObject.getInteger("id");
                String itemName = itemObject.getString("name");
                String itemVersionCode = itemObject.getString("versionCode");
                BackgroundItem stickerItem = database.getBackgroundItem(itemId);
                if(stickerItem == null){
                    int position = itemObject.getInteger("position");
                    String thumbPath = itemObject.getString("thumbPath");
                    String downloadPath = itemObject.getString("downloadPath");
                    boolean needPay = 1 == itemObject.getInteger("needPay");
                    // New items take groupName from the enclosing group's JSON name and, unlike
                    // cutout stencils, use the JSON "downloadPath" itself.
                    stickerItem = new BackgroundItem(itemId, "free_background", itemName);
                    stickerItem.versionCode = itemVersionCode;
                    stickerItem.needPay = needPay;
                    stickerItem.groupName = name;
                    stickerItem.downloadPath = downloadPath;
                    stickerItem.thumbPath = thumbPath;
                    stickerItem.downloaded = false;
                    stickerItem.position = position;
                    stickerItem.downloadState = 1;
                    newItemList.add(stickerItem);
                }else{
                    // A changed item is reset to downloadState 1 so it is fetched again, while its
                    // downloaded flag and groupName stay as stored.
                    if(!stickerItem.versionCode.equals(itemVersionCode)){
                        int position = itemObject.getInteger("position");
                        String thumbPath = itemObject.getString("thumbPath");
                        String downloadPath = itemObject.getString("downloadPath");
                        boolean needPay = 1 == itemObject.getInteger("needPay");
                        stickerItem.versionCode = itemVersionCode;
                        stickerItem.thumbPath = thumbPath;
                        stickerItem.downloadState = 1;
                        stickerItem.downloadPath = downloadPath;
                        stickerItem.position = position;
                        stickerItem.needPay = needPay;
                        updateItemList.add(stickerItem);
                    }
                }

            }
        }
        // If any of these three calls throws, the method returns false and no new item is
        // inserted; whatever the earlier calls already wrote is left as it is.
        try {
            database.insertBackgroundGroups(newGroupList);
            database.updateBackgroundGroups(updateGroupList);
            database.updateBackgroundItems(updateItemList);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // New items are inserted one at a time, so a failure affects only that item.
        for (BackgroundItem item : newItemList) {
            try {
                database.insertBackgroundItem(item);
            } catch (Exception e) {
                e.printStackTrace();
                // Insert failed: update the row if it already exists
                if (database.getBackgroundItem(item.id) != null) {
                    database.updateBackgroundItem(item);
                }
            }
        }
        // True even when some new items were dropped.
        return true;
    }
}
