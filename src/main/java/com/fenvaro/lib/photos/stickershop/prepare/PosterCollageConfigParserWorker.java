/*
 * Syncs the poster collage catalogue from a downloaded config JSON into the sticker database.
 * parseMosaicConfig reads the "posterGroup" array, finds each group and each "posterSticker" entry
 * by id, and sorts them into new and changed lists, where changed means a different versionCode.
 * After parsing, it writes the group inserts, group updates and sticker updates through database
 * helpers in a single try, then inserts new stickers one at a time. getParser returns the worker
 * itself as its ConfigParser.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import entity.PosterCollageGroup;
import entity.PosterCollageSticker;

import database.StickerDatabase;
import database.StickerDatabaseHolder;

import parser.ConfigParser;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.util.ArrayList;

public class PosterCollageConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {

    public PosterCollageConfigParserWorker(Context context, WorkerParameters workerParams) {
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
            JSONArray array = jsonObject.getJSONArray("posterGroup");
            if (array != null) {
                ArrayList<PosterCollageGroup> posterCollageGroupsAdd = new ArrayList<>();
                ArrayList<PosterCollageGroup> posterCollageGroupsUpdate = new ArrayList<>();
                ArrayList<PosterCollageSticker> stickersAdd = new ArrayList<>();
                ArrayList<PosterCollageSticker> stickersUpdate = new ArrayList<>();
                int groupSize = array.size();
                for (int g = 0; g < groupSize; g++) {
                    JSONObject item = array.getJSONObject(g);
                    if (item != null) {
                        long groupId = item.getInteger("id");
                        String groupName = item.getString("name");
                        // versionCode is reused by the sticker loop below, so the group's version
                        // must be consumed before that loop.
                        String versionCode = item.getString("versionCode");
                        // A null result means the group is new; otherwise its stored versionCode
                        // decides whether it is updated.
                        PosterCollageGroup posterCollageGroup = db.getPosterCollageGroup(groupId);
                        if (posterCollageGroup == null) {
                            // New groups take type "poster_cover", posterType 1 and downloaded
                            // false.
                            PosterCollageGroup bean = new PosterCollageGroup(groupId, "poster_cover", groupName);
                            int needPayInt = item.getInteger("needPay");
                            boolean needPay = false;
                            int position = item.getInteger("position");
                            String thumbPath = item.getString("thumbPath");
                            String downloadPathStoreImg = item.getString("storeImg");
                            String bgColor = item.getString("bgColor");
                            String enName = item.getString("enName");
                            bean.enName = enName;
                            bean.versionCode = versionCode;
                            // Only an exact 1 marks the group as paid.
                            if (needPayInt == 1) {
                                needPay = true;
                            }
                            bean.needPay = needPay;
                            bean.bgColor = bgColor;
                            bean.thumbPath = thumbPath;
                            bean.storeImg = downloadPathStoreImg;
                            bean.downloaded = false;
                            bean.posterType = 1;
                            bean.position = position;
                            posterCollageGroupsAdd.add(bean);
                        } else if (!posterCollageGroup.versionCode.equals(versionCode)) {
                            int position = item.getInteger("position");
                            String thumbPath = item.getString("thumbPath");
                            String downloadPathStoreImg = item.getString("storeImg");
                            String bgColor = item.getString("bgColor");
                            String enName = item.getString("enName");
                            posterCollageGroup.enName = enName;
                            posterCollageGroup.versionCode = versionCode;
                            posterCollageGroup.thumbPath = thumbPath;
                            posterCollageGroup.storeImg = downloadPathStoreImg;
                            posterCollageGroup.position = position;
                            posterCollageGroup.posterType = 1;
                            posterCollageGroup.bgColor = bgColor;
                            posterCollageGroupsUpdate.add(posterCollageGroup);
                        }

                        // Stickers are read for every group, including unchanged ones, and each
                        // new sticker takes this group's name.
                        JSONArray stickerArray = item.getJSONArray("posterSticker");
                        if (stickerArray != null) {
                            int stickerSize = stickerArray.size();
                            for (int s = 0; s < stickerSize; s++) {
                                JSONObject obj = stickerArray.getJSONObject(s);
                                if (obj != null) {
                                    long stickerId = obj.getInteger("id");
                                    String stickerName = obj.getString("name");
                                    // From here on, versionCode holds the sticker's version rather
                                    // than the group's.
                                    versionCode = obj.getString("versionCode");
                                    PosterCollageSticker sticker = db.getPosterCollageSticker(stickerId);
                                    if (sticker == null) {
                                        int position = obj.getInteger("position");
                                        String thumbPath = obj.getString("thumbPath");
                                        String downloadPath = obj.getString("downloadPath");
                                        boolean needPay = obj.getInteger("needPay") == 1;
                                        int isHot = obj.getInteger("isHot");
                                        sticker = new PosterCollageSticker(stickerId, "poster_cover", stickerName);
                                        sticker.versionCode = versionCode;
                                        sticker.needPay = needPay;
                                        sticker.groupName = groupName;
                                        sticker.downloadPath = downloadPath;
                                        sticker.thumbPath = thumbPath;
                                        sticker.downloaded = false;
                                        sticker.posterType = 1;
                                        sticker.position = position;
                                        // Any nonzero isHot marks the sticker hot; for example, 2
                                        // counts as hot.
                                        sticker.hot = isHot != 0;

                                        stickersAdd.add(sticker);
                                    } else if (!sticker.versionCode.equals(versionCode)) {
                                        int position = obj.getInteger("position");
                                        int isHot = obj.getInteger("isHot");
                                        String thumbPath = obj.getString("thumbPath");
                                        String downloadPath = obj.getString("downloadPath");
                                        boolean needPay = obj.getInteger("needPay") == 1;
                                        sticker.versionCode = versionCode;
                                        sticker.thumbPath = thumbPath;
                                        sticker.posterType = 1;
                                        sticker.downloadPath = downloadPath;
                                        sticker.position = position;
                                        sticker.needPay = needPay;
                                        sticker.hot = isHot != 0;

                                        stickersUpdate.add(sticker);
                                    }
                                }
                            }
                        }
                    }
                }

                // The three calls share one try, so if the group insert throws, the group and
                // sticker updates are skipped and the method returns false. Nothing from that
                // batch is retried.
                try {
                    db.insertPosterCollageGroups(posterCollageGroupsAdd);
                    db.updatePosterCollageGroups(posterCollageGroupsUpdate);
                    db.updatePosterCollageStickers(stickersUpdate);
                } catch (Exception e) {
                    e.printStackTrace();

                    return false;
                }

                // New stickers are inserted one by one, so a failing row is handled on its own and
                // the loop continues.
                for (PosterCollageSticker sticker : stickersAdd) {
                    try {
                        db.insertPosterCollageSticker(sticker);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Insert failed; if the sticker already exists, update it instead.
                        PosterCollageSticker sticker1 = db.getPosterCollageSticker(sticker.id);
                        if (sticker1 != null) {
                            // This writes the config-built sticker; if no stored row is found, the
                            // sticker is dropped after its trace is logged.
                            db.updatePosterCollageSticker(sticker);
                        }
                    }
                }

                // Returns true even if some sticker inserts were dropped.
                return true;

            }
        }

        // Reached when there is no database or no "posterGroup" array.
        return false;
    }
}
