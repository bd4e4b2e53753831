/*
 * Parses a downloaded splicing-collage config into the sticker database. parseConfig walks the
 * "splicingGroup" array and each group's nested "splicingSticker" array. For every group and
 * sticker it looks up the stored row by id. It builds a new entity when none exists, refreshes
 * fields when the stored versionCode differs, and skips the entry when the versions match. New and
 * changed entities are gathered in four lists and written only after the whole scan, groups first.
 * The method returns false when there is no DAO, no group array, or a batch write throws, and true
 * otherwise.
 */
package com.fenvaro.lib.photos.mivarex.prepare;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.util.ArrayList;

import parser.ConfigParser;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import com.fenvaro.lib.photos.download.bean.SplicingGroup;
import com.fenvaro.lib.photos.download.bean.SplicingSticker;

public class SplicingCollageConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {

    public SplicingCollageConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * The worker hands itself out as its ConfigParser, so its own parseConfig is the handler
     * returned here.
     */
    @Override
    public final ConfigParser getUpdateHandler() {
        return this;
    }

    @Override
    public final boolean parseConfig(JSONObject mainArray, Context context) {
        DownloadDao downloadDao = DownloadDatabaseManager.getInstance(context).getDownloadDao();
        if (null == downloadDao) return false;
        // The cast expects the DAO from DownloadDatabaseManager to be a StickerDaoImpl, since the
        // splicing queries below exist on that type.
        StickerDaoImpl stickerDao = (StickerDaoImpl) downloadDao;
        JSONArray stickerGroupArray = mainArray.getJSONArray("splicingGroup");
        if (null == stickerGroupArray) return false;
        // Entities are only gathered during the loop. Nothing is written until the scan ends, so
        // every id lookup inside the loop sees the stored rows, not the rows queued in these
        // lists.
        ArrayList<SplicingGroup> insertGroup = new ArrayList<>();
        ArrayList<SplicingGroup> updateGroup = new ArrayList<>();
        ArrayList<SplicingSticker> insertStickers = new ArrayList<>();
        ArrayList<SplicingSticker> updateStickers = new ArrayList<>();
        int groupSize = stickerGroupArray.size();
        JSONObject groupObject;
        for (int i = 0; i < groupSize; i++) {
            groupObject = stickerGroupArray.getJSONObject(i);
            if (null == groupObject) continue;
            int tempId = groupObject.getInteger("id");
            String tempName = groupObject.getString("name");
            String tempVersionCode = groupObject.getString("versionCode");
            SplicingGroup splicingGroup = stickerDao.getSplicingGroupById(tempId);
            if (null == splicingGroup) {
                // needPay becomes true only for the value 1; 0 or 2 both give false.
                boolean needPay = groupObject.getInteger("needPay") == 1;
                int position = groupObject.getInteger("position");
                String thumbPath = groupObject.getString("thumbPath");
                String storeImg = groupObject.getString("storeImg");
                String tempBgColor = groupObject.getString("bgColor");
                String enName = groupObject.getString("enName");
                // A new group always starts as not downloaded, with splicingType 1 and the fixed
                // type string splicing_cover.
                splicingGroup = new SplicingGroup(tempId, "splicing_cover", tempName);
                splicingGroup.setEnName(enName);
                splicingGroup.setVersionCode(tempVersionCode);
                splicingGroup.setNeedPay(needPay);
                splicingGroup.setBgColor(tempBgColor);
                splicingGroup.setThumbPath(thumbPath);
                splicingGroup.setStoreImg(storeImg);
                splicingGroup.setDownloaded(false);
                splicingGroup.splicingType = 1;
                splicingGroup.setPosition(position);
                insertGroup.add(splicingGroup);
            } else {
                // A differing versionCode is the only trigger for an update; a matching one leaves
                // the stored group untouched and unqueued. The update refreshes display fields and
                // position, while name and needPay keep their stored values.
                if (!splicingGroup.getVersionCode().equals(tempVersionCode)) {
                    int position = groupObject.getInteger("position");
                    String thumbPath = groupObject.getString("thumbPath");
                    String storeImg = groupObject.getString("storeImg");
                    String tempBgColor = groupObject.getString("bgColor");
                    String enName = groupObject.getString("enName");
                    splicingGroup.setEnName(enName);
                    splicingGroup.setVersionCode(tempVersionCode);
                    splicingGroup.setThumbPath(thumbPath);
                    splicingGroup.setStoreImg(storeImg);
                    splicingGroup.setPosition(position);
                    splicingGroup.splicingType = 1;
                    splicingGroup.setBgColor(tempBgColor);
                    updateGroup.add(splicingGroup);
                }
            }
            // Stickers are read for every group, whether that group was inserted, updated or
            // unchanged. A group without a splicingSticker array just ends this iteration.
            JSONArray tempArr = groupObject.getJSONArray("splicingSticker");
            if (null == tempArr) continue;
            int size = tempArr.size();
            JSONObject object;
            for (int j = 0; j < size; j++) {
                object = tempArr.getJSONObject(j);
                if (null == object) continue;
                int stickerId = object.getInteger("id");
                String stickerName = object.getString("name");
                String stickerVersionCode = object.getString("versionCode");
                SplicingSticker splicingSticker = stickerDao.getSplicingStickerById(stickerId);
                if (null == splicingSticker) {
                    int position = object.getInteger("position");
                    String thumbPath = object.getString("thumbPath");
                    String downloadPath = object.getString("downloadPath");
                    boolean needPay = object.getInteger("needPay") == 1;
                    int isHot = object.getInteger("isHot");
                    int isSvg = object.getInteger("isSvg");
                    splicingSticker = new SplicingSticker(stickerId, "splicing_cover", stickerName);
                    splicingSticker.setVersionCode(stickerVersionCode);
                    splicingSticker.needPay = needPay;
                    // groupName comes from the config's group name when the sticker is created;
                    // the update path below leaves it as stored.
                    splicingSticker.groupName = tempName;
                    splicingSticker.setDownloadPath(downloadPath);
                    splicingSticker.setThumbPath(thumbPath);
                    splicingSticker.setDownloaded(false);
                    splicingSticker.splicingType = 1;
                    splicingSticker.position = position;
                    // isHot and isSvg arrive as ints and become true for any non-zero value, so 2
                    // gives true and 0 gives false.
                    splicingSticker.isHot = isHot != 0;
                    splicingSticker.isSvg = isSvg != 0;
                    insertStickers.add(splicingSticker);
                } else {
                    // As with groups, only a changed versionCode queues an update. The sticker's
                    // name and groupName are not refreshed.
                    if (!splicingSticker.getVersionCode().equals(stickerVersionCode)) {
                        int position = object.getInteger("position");
                        int isHot = object.getInteger("isHot");
                        int isSvg = object.getInteger("isSvg");
                        String thumbPath = object.getString("thumbPath");
                        String downloadPath = object.getString("downloadPath");
                        boolean needPay = object.getInteger("needPay") == 1;
                        splicingSticker.setVersionCode(stickerVersionCode);
                        splicingSticker.setThumbPath(thumbPath);
                        splicingSticker.splicingType = 1;
                        splicingSticker.setDownloadPath(downloadPath);
                        splicingSticker.position = position;
                        splicingSticker.needPay = needPay;
                        splicingSticker.isHot = isHot != 0;
                        splicingSticker.isSvg = isSvg != 0;
                        updateStickers.add(splicingSticker);
                    }
                }
            }
        }
        // Group inserts, group updates and sticker updates share one try block. If any call
        // throws, the method returns false before any new sticker is inserted.
        try {
            stickerDao.insertSplicingGroups(insertGroup);
            stickerDao.updateSplicingGroups(updateGroup);
            stickerDao.updateSplicingStickers(updateStickers);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // New stickers are inserted one at a time, so a failing row does not stop the others.
        for (SplicingSticker splicingSticker : insertStickers) {
            try {
                stickerDao.insertSplicingSticker(splicingSticker);
            } catch (Exception e) {
                e.printStackTrace();
                // Fall back to an update when the row already exists
                long id = splicingSticker.getId();
                // If no row with this id can be found, the sticker is dropped and the method still
                // returns true.
                if (null != stickerDao.getSplicingStickerById(id)) {
                    stickerDao.updateSplicingSticker(splicingSticker);
                }
            }
        }
        return true;
    }
}
