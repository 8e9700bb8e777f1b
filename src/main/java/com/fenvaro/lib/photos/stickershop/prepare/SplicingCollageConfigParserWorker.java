/*
 * Syncs the splicing collage catalogue from a downloaded config JSON into the sticker database.
 * parseMosaicConfig reads the "splicingGroup" array, looks up each group and each
 * "splicingSticker" entry by id, and queues new and changed entries, where changed means the
 * stored versionCode differs. After parsing, one try block inserts new groups, updates changed
 * groups and updates changed stickers. New stickers are then inserted one at a time, falling back
 * to an update if the row turns out to exist. getParser returns the worker itself as its
 * ConfigParser.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import entity.SplicingCollageGroup;
import entity.SplicingCollageSticker;

import database.StickerDatabase;
import database.StickerDatabaseHolder;

import parser.ConfigParser;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.util.ArrayList;

public class SplicingCollageConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {
    public SplicingCollageConfigParserWorker(Context context, WorkerParameters workerParams) {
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
            JSONArray array = jsonObject.getJSONArray("splicingGroup");
            if (array != null) {
                ArrayList<SplicingCollageGroup> splicingCollageGroupsAdd = new ArrayList<>();
                ArrayList<SplicingCollageGroup> splicingCollageGroupsUpdate = new ArrayList<>();
                ArrayList<SplicingCollageSticker> stickersAdd = new ArrayList<>();
                ArrayList<SplicingCollageSticker> stickersUpdate = new ArrayList<>();
                int groupSize = array.size();
                for (int g = 0; g < groupSize; g++) {
                    JSONObject item = array.getJSONObject(g);
                    if (item != null) {
                        long groupId = item.getInteger("id");
                        String groupName = item.getString("name");
                        // versionCode is overwritten by each sticker below, so the group's
                        // comparison and assignment must happen first.
                        String versionCode = item.getString("versionCode");
                        // A null result marks the group as new; otherwise the versions are
                        // compared.
                        SplicingCollageGroup splicingCollageGroup = db.getSplicingCollageGroup(groupId);
                        if (splicingCollageGroup == null) {
                            // New groups take type "splicing_cover", splicingType 1 and downloaded
                            // false.
                            SplicingCollageGroup bean = new SplicingCollageGroup(groupId, "splicing_cover", groupName);
                            int needPayInt = item.getInteger("needPay");
                            boolean needPay = false;
                            int position = item.getInteger("position");
                            String thumbPath = item.getString("thumbPath");
                            String downloadPathStoreImg = item.getString("storeImg");
                            String bgColor = item.getString("bgColor");
                            String enName = item.getString("enName");
                            bean.enName = enName;
                            bean.versionCode = versionCode;
                            // Only an exact 1 counts as paid; any other value leaves needPay
                            // false.
                            if (needPayInt == 1) {
                                needPay = true;
                            }
                            bean.needPay = needPay;
                            bean.bgColor = bgColor;
                            bean.thumbPath = thumbPath;
                            bean.storeImg = downloadPathStoreImg;
                            bean.downloaded = false;
                            bean.splicingType = 1;
                            bean.position = position;
                            splicingCollageGroupsAdd.add(bean);
                        } else if (!splicingCollageGroup.versionCode.equals(versionCode)) {
                            int position = item.getInteger("position");
                            String thumbPath = item.getString("thumbPath");
                            String downloadPathStoreImg = item.getString("storeImg");
                            String bgColor = item.getString("bgColor");
                            String enName = item.getString("enName");
                            splicingCollageGroup.enName = enName;
                            splicingCollageGroup.versionCode = versionCode;
                            splicingCollageGroup.thumbPath = thumbPath;
                            splicingCollageGroup.storeImg = downloadPathStoreImg;
                            splicingCollageGroup.position = position;
                            splicingCollageGroup.splicingType = 1;
                            splicingCollageGroup.bgColor = bgColor;
                            splicingCollageGroupsUpdate.add(splicingCollageGroup);
                        }

                        // Stickers are checked under every group, and each new sticker takes this
                        // group's name.
                        JSONArray stickerArray = item.getJSONArray("splicingSticker");
                        if (stickerArray != null) {
                            int stickerSize = stickerArray.size();
                            for (int s = 0; s < stickerSize; s++) {
                                JSONObject obj = stickerArray.getJSONObject(s);
                                if (obj != null) {
                                    long stickerId = obj.getInteger("id");
                                    String stickerName = obj.getString("name");
                                    // The shared variable now holds the sticker's version, not the
                                    // group's.
                                    versionCode = obj.getString("versionCode");
                                    SplicingCollageSticker sticker = db.getSplicingCollageSticker(stickerId);
                                    if (sticker == null) {
                                        int position = obj.getInteger("position");
                                        String thumbPath = obj.getString("thumbPath");
                                        String downloadPath = obj.getString("downloadPath");
                                        boolean needPay = obj.getInteger("needPay") == 1;
                                        int isHot = obj.getInteger("isHot");
                                        int isSvg = obj.getInteger("isSvg");
                                        sticker = new SplicingCollageSticker(stickerId, "splicing_cover", stickerName);
                                        sticker.versionCode = versionCode;
                                        sticker.needPay = needPay;
                                        sticker.groupName = groupName;
                                        sticker.downloadPath = downloadPath;
                                        sticker.thumbPath = thumbPath;
                                        sticker.downloaded = false;
                                        sticker.splicingType = 1;
                                        sticker.position = position;
                                        sticker.hot = isHot != 0;
                                        // notSvg is the inverse of isSvg, so isSvg 0 gives true
                                        // and isSvg 1 or 2 gives false. Any nonzero isHot marks
                                        // the sticker hot.
                                        sticker.notSvg = isSvg == 0;

                                        stickersAdd.add(sticker);
                                    } else if (!sticker.versionCode.equals(versionCode)) {
                                        int position = obj.getInteger("position");
                                        int isHot = obj.getInteger("isHot");
                                        int isSvg = obj.getInteger("isSvg");
                                        String thumbPath = obj.getString("thumbPath");
                                        String downloadPath = obj.getString("downloadPath");
                                        boolean needPay = obj.getInteger("needPay") == 1;
                                        sticker.versionCode = versionCode;
                                        sticker.thumbPath = thumbPath;
                                        sticker.splicingType = 1;
                                        sticker.downloadPath = downloadPath;
                                        sticker.position = position;
                                        sticker.needPay = needPay;
                                        sticker.hot = isHot != 0;
                                        sticker.notSvg = isSvg == 0;

                                        stickersUpdate.add(sticker);
                                    }
                                }
                            }
                        }
                    }
                }

                // All three calls share one try: if the group insert throws, both update calls are
                // skipped and the method returns false.
                try {
                    db.insertSplicingCollageGroups(splicingCollageGroupsAdd);
                    db.updateSplicingCollageGroups(splicingCollageGroupsUpdate);
                    db.updateSplicingCollageStickers(stickersUpdate);
                } catch (Exception e) {
                    e.printStackTrace();

                    return false;
                }

                // Each new sticker is inserted separately, so one failure does not stop the
                // others.
                for (SplicingCollageSticker sticker : stickersAdd) {
                    try {
                        db.insertSplicingCollageSticker(sticker);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Insert failed; if the sticker already exists, update it instead.
                        SplicingCollageSticker sticker1 = db.getSplicingCollageSticker(sticker.id);
                        if (sticker1 != null) {
                            // This writes the config-built sticker over the stored row. If no row
                            // exists, the sticker is dropped after its trace is logged.
                            db.updateSplicingCollageSticker(sticker);
                        }
                    }
                }

                // Returns true even when some sticker inserts were dropped.
                return true;

            }
        }

        // Reached when there is no database or no "splicingGroup" array.
        return false;
    }
}
