/*
 * Syncs the free-background catalogue from a downloaded JSON config into the local download
 * database. parseConfig walks the "freeGroup" array and each group's "freeSticker" array. It
 * matches every entry against the stored row by id and versionCode and sorts it into add or update
 * lists, and nothing is written until the whole tree has been read. Group inserts, group updates
 * and sticker updates then run as one batch, and new stickers are inserted one at a time.
 * getUpdateHandler hands back this same worker as its ConfigParser.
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

import com.fenvaro.lib.photos.download.bean.FreeGroup;
import com.fenvaro.lib.photos.download.bean.FreeSticker;

import parser.ConfigParser;

/**
 * Serves both as the download worker and as the parser it supplies; it has no fields, so all state
 * lives in lists built inside each parseConfig call.
 */
public class FreeCollageConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {

    public FreeCollageConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns false when the DAO or the "freeGroup" array is missing, or when the batch write
     * throws; otherwise it returns true, even if single sticker inserts failed. The DAO is cast to
     * StickerDaoImpl throughout, so it must be that class.
     */
    @Override
    public final boolean parseConfig(JSONObject root, Context context) {
        DownloadDao stickerDao = DownloadDatabaseManager.getInstance(context).getDownloadDao();
        if (stickerDao == null) return false;

        JSONArray groupsArray = root.getJSONArray("freeGroup");
        if (groupsArray == null) return false;

        // Changes are collected here and written only after all JSON has been read, so an
        // exception while parsing leaves the database untouched.
        ArrayList<FreeGroup> addFreeGroupList = new ArrayList<>();
        ArrayList<FreeGroup> updateFreeGroupList = new ArrayList<>();
        ArrayList<FreeSticker> addFreeStickerList = new ArrayList<>();
        ArrayList<FreeSticker> updateFreeStickerList = new ArrayList<>();

        for (int i = 0, size = groupsArray.size(); i < size; i++) {
            JSONObject groupObject = groupsArray.getJSONObject(i);
            if (groupObject == null) continue;
            // getInteger returns a boxed Integer, so a missing "id" unboxes null and throws; every
            // group and sticker needs an id.
            long id = groupObject.getInteger("id");
            String name = groupObject.getString("name");
            String versionCode = groupObject.getString("versionCode");
            StickerDaoImpl stickerDaoImpl = (StickerDaoImpl) stickerDao;
            FreeGroup freeGroup = stickerDaoImpl.getFreeGroupById(id);
            // Unknown id: a new row is built from the JSON, marked not downloaded, with freeType
            // 1.
            if (freeGroup == null) {
                // Only the exact value 1 marks the group as paid, so 0 and 2 both give false; a
                // missing field throws on unboxing.
                boolean needPay = 1 == groupObject.getInteger("needPay");
                int position = groupObject.getInteger("position");
                String thumbPath = groupObject.getString("thumbPath");
                String storeImg = groupObject.getString("storeImg");
                String bgColor = groupObject.getString("bgColor");
                String enName = groupObject.getString("enName");
                freeGroup = new FreeGroup(id, "free_background", name);
                freeGroup.enName = enName;
                freeGroup.versionCode = versionCode;
                freeGroup.needPay = needPay;
                freeGroup.bgColor = bgColor;
                freeGroup.thumbPath = thumbPath;
                freeGroup.storeImg = storeImg;
                freeGroup.downloaded = false;
                freeGroup.freeType = 1;
                freeGroup.position = position;
                addFreeGroupList.add(freeGroup);
            } else {
                // Known id: the row is refreshed only when the remote versionCode differs. For
                // example, stored "3" against remote "4" queues an update, while equal codes leave
                // the row as stored. needPay, name and downloaded keep their stored values.
                if (!freeGroup.versionCode.equals(versionCode)) {
                    int position = groupObject.getInteger("position");
                    String thumbPath = groupObject.getString("thumbPath");
                    String storeImg = groupObject.getString("storeImg");
                    String bgColor = groupObject.getString("bgColor");
                    String enName = groupObject.getString("enName");
                    freeGroup.enName = enName;
                    freeGroup.versionCode = versionCode;
                    freeGroup.thumbPath = thumbPath;
                    freeGroup.storeImg = storeImg;
                    freeGroup.position = position;
                    freeGroup.freeType = 1;
                    freeGroup.bgColor = bgColor;
                    updateFreeGroupList.add(freeGroup);
                }
            }
            // Stickers are checked even when their group is unchanged, and a group with no
            // "freeSticker" array is still queued.
            JSONArray stickerArray = groupObject.getJSONArray("freeSticker");
            if (stickerArray == null) continue;
            FreeSticker freeSticker;
            for (int j = 0, length = stickerArray.size(); j < length; j++) {
                JSONObject stickerObject = stickerArray.getJSONObject(j);
                if (stickerObject == null) continue;
                long stickerId = stickerObject.getInteger("id");
                String stickerName = stickerObject.getString("name");
                String stickerVersionCode = stickerObject.getString("versionCode");
                freeSticker = stickerDaoImpl.getFreeStickerById(stickerId);
                if (freeSticker == null) {
                    int position = stickerObject.getInteger("position");
                    String thumbPath = stickerObject.getString("thumbPath");
                    String downloadPath = stickerObject.getString("downloadPath");
                    boolean needPay = 1 == stickerObject.getInteger("needPay");
                    freeSticker = new FreeSticker(stickerId, "free_background", stickerName);
                    freeSticker.versionCode = stickerVersionCode;
                    freeSticker.needPay = needPay;
                    // A new sticker records its parent group's name; the update branch below
                    // leaves groupName as stored.
                    freeSticker.groupName = name;
                    freeSticker.downloadPath = downloadPath;
                    freeSticker.thumbPath = thumbPath;
                    freeSticker.downloaded = false;
                    freeSticker.freeType = 1;
                    freeSticker.position = position;
                    addFreeStickerList.add(freeSticker);
                } else {
                    // Unlike the group branch, a changed sticker also takes the new needPay.
                    if (!freeSticker.versionCode.equals(stickerVersionCode)) {
                        int position = stickerObject.getInteger("position");
                        String thumbPath = stickerObject.getString("thumbPath");
                        String downloadPath = stickerObject.getString("downloadPath");
                        boolean needPay = 1 == stickerObject.getInteger("needPay");
                        freeSticker.versionCode = stickerVersionCode;
                        freeSticker.thumbPath = thumbPath;
                        freeSticker.freeType = 1;
                        freeSticker.downloadPath = downloadPath;
                        freeSticker.position = position;
                        freeSticker.needPay = needPay;
                        updateFreeStickerList.add(freeSticker);
                    }
                }
            }
        }

        // Declared outside the try so the insert loop can use it; because the catch returns, it is
        // always assigned past this point.
        StickerDaoImpl stickerDaoImpl;
        try {
            StickerDaoImpl groupDao = (StickerDaoImpl) stickerDao;
            // Group inserts, group updates and sticker updates share one try. A failure in any of
            // them returns false, and steps that already ran are not undone here.
            groupDao.insertFreeGroups(addFreeGroupList);
            groupDao.updateFreeGroups(updateFreeGroupList);
            stickerDaoImpl = (StickerDaoImpl) stickerDao;
            stickerDaoImpl.updateFreeStickers(updateFreeStickerList);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // New stickers go in one by one so that a failing insert does not stop the rest.
        for (FreeSticker freeSticker : addFreeStickerList) {
            try {
                stickerDaoImpl.insertFreeSticker(freeSticker);
            } catch (Exception e) {
                e.printStackTrace();
                // Insert failed: update the stored sticker if it already exists.
                long id = freeSticker.id;
                StickerDaoImpl lookupDao = (StickerDaoImpl) stickerDao;
                FreeSticker ft = lookupDao.getFreeStickerById(id);
                // With no stored row for that id, the sticker is dropped. An exception from this
                // update is not caught and leaves parseConfig.
                if (ft != null) {
                    lookupDao.updateFreeSticker(freeSticker);
                }
            }
        }

        return true;
    }

    /**
     * Returns this instance, so the worker acts as its own ConfigParser.
     */
    @Override
    public final ConfigParser getUpdateHandler() {
        return this;
    }

}
