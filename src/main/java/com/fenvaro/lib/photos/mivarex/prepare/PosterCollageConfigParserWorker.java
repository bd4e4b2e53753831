/*
 * Syncs the poster-cover catalogue from a downloaded JSON config into the local download database.
 * parseConfig walks the "posterGroup" array and each group's "posterSticker" array. It compares
 * every entry with the stored row by id and versionCode and sorts it into add or update lists,
 * writing only after everything is read. Group inserts, group updates and sticker updates run as
 * one batch, then new stickers are inserted one by one. getUpdateHandler hands back this worker as
 * its own ConfigParser.
 */
package com.fenvaro.lib.photos.mivarex.prepare;

import android.content.Context;

import androidx.work.WorkerParameters;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.util.ArrayList;

import com.fenvaro.lib.photos.download.bean.PosterGroup;
import com.fenvaro.lib.photos.download.bean.PosterSticker;

import parser.ConfigParser;

/**
 * Acts as both the download worker and the parser it returns; it has no fields, so state lives
 * only in parseConfig's local lists.
 */
public class PosterCollageConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {

    public PosterCollageConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns false when the DAO or "posterGroup" array is missing, or when the batch write
     * throws; otherwise it returns true, even if single sticker inserts failed. The DAO is cast to
     * StickerDaoImpl throughout, so it must be that class.
     */
    @Override
    public final boolean parseConfig(JSONObject root, Context context) {
        DownloadDao stickerDao = DownloadDatabaseManager.getInstance(context).getDownloadDao();
        if (stickerDao == null) return false;

        JSONArray groupsArray = root.getJSONArray("posterGroup");
        if (groupsArray == null) return false;

        // Collected changes are written only after the whole JSON tree is read, so an exception
        // while parsing writes nothing.
        ArrayList<PosterGroup> addPosterGroupList = new ArrayList<>();
        ArrayList<PosterGroup> updatePosterGroupList = new ArrayList<>();
        ArrayList<PosterSticker> addPosterStickerList = new ArrayList<>();
        ArrayList<PosterSticker> updatePosterStickerList = new ArrayList<>();

        for (int i = 0, size = groupsArray.size(); i < size; i++) {
            JSONObject groupObject = groupsArray.getJSONObject(i);
            if (groupObject == null) continue;
            // getInteger returns a boxed Integer, so a missing "id" unboxes null and throws;
            // sticker ids behave the same.
            long id = groupObject.getInteger("id");
            String name = groupObject.getString("name");
            String versionCode = groupObject.getString("versionCode");
            StickerDaoImpl stickerDaoImpl = (StickerDaoImpl) stickerDao;
            PosterGroup group = stickerDaoImpl.getPosterGroupById(id);
            // Unknown id: a new group is built from the JSON, marked not downloaded, with
            // posterType 1.
            if (group == null) {
                // Only the exact value 1 means paid; 0 or 2 give false, and a missing field
                // throws.
                boolean needPay = 1 == groupObject.getInteger("needPay");
                int position = groupObject.getInteger("position");
                String thumbPath = groupObject.getString("thumbPath");
                String storeImg = groupObject.getString("storeImg");
                String bgColor = groupObject.getString("bgColor");
                String enName = groupObject.getString("enName");
                group = new PosterGroup(id, "poster_cover", name);
                group.enName = enName;
                group.versionCode = versionCode;
                group.needPay = needPay;
                group.bgColor = bgColor;
                group.thumbPath = thumbPath;
                group.storeImg = storeImg;
                group.downloaded = false;
                group.posterType = 1;
                group.position = position;
                addPosterGroupList.add(group);
            } else {
                // Known id: the group is refreshed only when versionCode differs, e.g. stored "3"
                // against remote "4" queues an update. needPay, name and downloaded keep their
                // stored values.
                if (!group.versionCode.equals(versionCode)) {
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
                    group.posterType = 1;
                    group.bgColor = bgColor;
                    updatePosterGroupList.add(group);
                }
            }
            // Stickers are checked even when their group was unchanged, and a group without a
            // "posterSticker" array is still queued.
            JSONArray stickerArray = groupObject.getJSONArray("posterSticker");
            if (stickerArray == null) continue;
            PosterSticker posterSticker;
            for (int j = 0, length = stickerArray.size(); j < length; j++) {
                JSONObject stickerObject = stickerArray.getJSONObject(j);
                if (stickerObject == null) continue;
                long stickerId = stickerObject.getInteger("id");
                String stickerName = stickerObject.getString("name");
                String stickerVersionCode = stickerObject.getString("versionCode");
                posterSticker = stickerDaoImpl.getPosterStickerById(stickerId);
                if (posterSticker == null) {
                    int position = stickerObject.getInteger("position");
                    String thumbPath = stickerObject.getString("thumbPath");
                    String downloadPath = stickerObject.getString("downloadPath");
                    boolean needPay = 1 == stickerObject.getInteger("needPay");
                    // isHot counts any non-zero value as hot, so 2 gives true, while needPay needs
                    // exactly 1.
                    int isHot = stickerObject.getInteger("isHot");
                    posterSticker = new PosterSticker(stickerId, "poster_cover", stickerName);
                    posterSticker.versionCode = stickerVersionCode;
                    posterSticker.needPay = needPay;
                    // New stickers record the parent group's name; the update branch leaves
                    // groupName as stored.
                    posterSticker.groupName = name;
                    posterSticker.downloadPath = downloadPath;
                    posterSticker.thumbPath = thumbPath;
                    posterSticker.downloaded = false;
                    posterSticker.posterType = 1;
                    posterSticker.position = position;
                    posterSticker.isHot = isHot != 0;
                    addPosterStickerList.add(posterSticker);
                } else {
                    // A changed sticker takes the new needPay and isHot, unlike the group branch,
                    // which keeps needPay.
                    if (!posterSticker.versionCode.equals(stickerVersionCode)) {
                        int position = stickerObject.getInteger("position");
                        int isHot = stickerObject.getInteger("isHot");
                        String thumbPath = stickerObject.getString("thumbPath");
                        String downloadPath = stickerObject.getString("downloadPath");
                        boolean needPay = 1 == stickerObject.getInteger("needPay");
                        posterSticker.versionCode = stickerVersionCode;
                        posterSticker.thumbPath = thumbPath;
                        posterSticker.posterType = 1;
                        posterSticker.downloadPath = downloadPath;
                        posterSticker.position = position;
                        posterSticker.needPay = needPay;
                        posterSticker.isHot = isHot != 0;
                        updatePosterStickerList.add(posterSticker);
                    }
                }
            }
        }

        // Declared outside the try for the insert loop; since the catch returns, it is always
        // assigned after this block.
        StickerDaoImpl stickerDaoImpl;
        try {
            StickerDaoImpl groupDao = (StickerDaoImpl) stickerDao;
            // Group inserts, group updates and sticker updates share one try; a failure in any of
            // them returns false without undoing earlier steps here.
            groupDao.insertPosterGroups(addPosterGroupList);
            groupDao.updatePosterGroups(updatePosterGroupList);
            stickerDaoImpl = (StickerDaoImpl) stickerDao;
            stickerDaoImpl.updatePosterStickers(updatePosterStickerList);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Stickers are inserted one at a time so that a failed insert does not stop the rest.
        for (PosterSticker posterSticker : addPosterStickerList) {
            try {
                stickerDaoImpl.insertPosterSticker(posterSticker);
            } catch (Exception e) {
                e.printStackTrace();
                // Insert failed: update the stored sticker if it already exists.
                long id = posterSticker.id;
                StickerDaoImpl lookupDao = (StickerDaoImpl) stickerDao;
                PosterSticker psk = lookupDao.getPosterStickerById(id);
                // With no stored row for that id, the sticker is dropped; an exception from this
                // update propagates out of parseConfig.
                if (psk != null) {
                    lookupDao.updatePosterSticker(posterSticker);
                }
            }
        }

        return true;
    }

    /**
     * Returns this instance, so the worker serves as its own ConfigParser.
     */
    @Override
    public final ConfigParser getUpdateHandler() {
        return this;
    }

}
