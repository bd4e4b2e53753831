/*
 * Parses a downloaded sticker config into the sticker database, walking the "stickerGroup" array
 * and each group's nested "sticker" array. Each entry is matched to its stored row by id.
 * Depending on its isDeleted flag and whether the stored versionCode differs, it is queued for
 * insertion, update or deletion. Entries that exist with the same version are skipped. The group
 * from the outer loop stays in stickerGroup and steers how that group's stickers are updated. All
 * batch writes run after the scan in one try block. New stickers are then inserted one by one,
 * falling back to an update when a row with that id exists.
 */
package com.fenvaro.lib.photos.mivarex.prepare;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.io.File;
import java.util.ArrayList;

import parser.ConfigParser;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import com.fenvaro.lib.photos.download.bean.StickerGroup;
import com.fenvaro.lib.photos.download.bean.Sticker;

public class StickerConfigFileParserWork extends DownLoadConfigFileWorker implements ConfigParser {

    public StickerConfigFileParserWork(Context context, WorkerParameters workerParams) {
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
        StickerDaoImpl stickerDao = (StickerDaoImpl) downloadDao;
        JSONArray stickerGroupArray = mainArray.getJSONArray("stickerGroup");
        if (null == stickerGroupArray) return false;
        ArrayList<StickerGroup> insertGroup = new ArrayList<>();
        ArrayList<StickerGroup> updateGroup = new ArrayList<>();
        // Groups and stickers flagged isDeleted are collected only when a stored row exists; a
        // deleted id with no row is ignored.
        ArrayList<StickerGroup> reallyDeleteGroup = new ArrayList<>();
        ArrayList<Sticker> insertSticker = new ArrayList<>();
        ArrayList<Sticker> updateSticker = new ArrayList<>();
        ArrayList<Sticker> reallyDeleteSticker = new ArrayList<>();
        int groupSize = stickerGroupArray.size();
        JSONObject groupObject;
        for (int i = 0; i < groupSize; i++) {
            groupObject = stickerGroupArray.getJSONObject(i);
            if (null == groupObject) continue;
            long id = groupObject.getLong("id");
            // The lookup runs before the isDeleted check, and the result stays in stickerGroup for
            // the nested sticker loop. It holds the stored row, a newly built group, or null for a
            // deleted id with no row.
            StickerGroup stickerGroup = stickerDao.getStickerGroupById(id);
            String temName = groupObject.getString("name");
            String tempVersionCode = groupObject.getString("versionCode");
            boolean deleted = groupObject.getBoolean("isDeleted");
            if (deleted) {
                if (null != stickerGroup) {
                    reallyDeleteGroup.add(stickerGroup);
                }
            } else {
                if (null == stickerGroup) {
                    // needPay becomes true only for the value 1; any other number gives false.
                    boolean need = groupObject.getInteger("needPay") == 1;
                    long position = groupObject.getLong("position");
                    String thumbPath = groupObject.getString("thumbPath");
                    String storeImg = groupObject.getString("storeImg");
                    String tempBgColor = groupObject.getString("bgColor");
                    String enName = groupObject.getString("enName");
                    int shopPosition = groupObject.getInteger("shopPosition");
                    // A new group always starts as not downloaded, with type 1 and the type string
                    // sticker.
                    stickerGroup = new StickerGroup(id, "sticker", temName);
                    stickerGroup.setEnName(enName);
                    stickerGroup.setVersionCode(tempVersionCode);
                    stickerGroup.setNeedPay(need);
                    stickerGroup.setBgColor(tempBgColor);
                    stickerGroup.setThumbPath(thumbPath);
                    stickerGroup.setStoreImg(storeImg);
                    stickerGroup.setDownloaded(false);
                    stickerGroup.type = 1;
                    stickerGroup.position = position;
                    stickerGroup.setShopPosition(shopPosition);
                    insertGroup.add(stickerGroup);
                } else {
                    // TextUtils.equals also treats two null version codes as equal, so a group
                    // that is stored and sent without a versionCode is not updated.
                    if (!TextUtils.equals(stickerGroup.getVersionCode(), tempVersionCode)) {
                        String storeImg = groupObject.getString("storeImg");
                        String tempBgColor = groupObject.getString("bgColor");
                        String enName = groupObject.getString("enName");
                        int shopPosition = groupObject.getInteger("shopPosition");
                        long position = groupObject.getInteger("position");
                        boolean local = groupObject.getBoolean("isLocal");
                        // For a remote group (isLocal false), the thumbnail path is refreshed and
                        // type is set to 1. If the group was downloaded and its thumbPath changes,
                        // it is marked not downloaded. A local group keeps its stored thumbPath
                        // and gets type 0.
                        if (!local) {
                            String thumbPath = groupObject.getString("thumbPath");
                            if (stickerGroup.isDownloaded()) {
                                if (!stickerGroup.getThumbPath().equals(thumbPath)) {
                                    stickerGroup.setDownloaded(false);
                                }
                            }
                            stickerGroup.setThumbPath(thumbPath);
                            stickerGroup.type = 1;
                        } else {
                            stickerGroup.type = 0;
                        }
                        // fileName is set from the config name on every update.
                        // StickerGroupConfigFileParserWork deletes by this value when it removes a
                        // group.
                        stickerGroup.fileName = temName;
                        stickerGroup.setEnName(enName);
                        stickerGroup.setVersionCode(tempVersionCode);
                        stickerGroup.setStoreImg(storeImg);
                        stickerGroup.position = position;
                        stickerGroup.setShopPosition(shopPosition);
                        stickerGroup.setBgColor(tempBgColor);
                        stickerGroup.setLocal(local);
                        updateGroup.add(stickerGroup);
                    }
                }
            }
            // Stickers are scanned for every group entry, including a deleted group, and each
            // sticker carries its own isDeleted flag.
            JSONArray tempArr = groupObject.getJSONArray("sticker");
            if (null == tempArr) continue;
            int size = tempArr.size();
            JSONObject object;
            for (int j = 0; j < size; j++) {
                object = tempArr.getJSONObject(j);
                if (null == object) continue;
                long stickerId = object.getLongValue("id");
                String stickerName = object.getString("name");
                String stickerVersionCode = object.getString("versionCode");
                Sticker stickerItem = stickerDao.getStickerById(stickerId);
                boolean reallyDelete = object.getBoolean("isDeleted");
                if (reallyDelete) {
                    // The file is removed during the scan, before any database write. It is
                    // therefore gone even when the batch below throws and the method returns
                    // false.
                    if (null != stickerItem) {
                        reallyDeleteSticker.add(stickerItem);
                        // Remove the already downloaded file of a deleted sticker
                        if (stickerItem.isDownloaded() && null != stickerItem.getLocalPath()) {
                            File file = new File(stickerItem.getLocalPath());
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                } else if (null == stickerItem) {
                    long position = object.getLong("position");
                    String thumbPath = object.getString("thumbPath");
                    String downloadPath = object.getString("downloadPath");
                    boolean isSvg = object.getBoolean("isSvg");
                    // A new sticker always starts as not downloaded, with type 1, under the
                    // current config group name.
                    stickerItem = new Sticker(stickerId, "sticker", stickerName);
                    stickerItem.setVersionCode(stickerVersionCode);
                    stickerItem.groupName = temName;
                    stickerItem.setDownloadPath(downloadPath);
                    stickerItem.setThumbPath(thumbPath);
                    stickerItem.setDownloaded(false);
                    stickerItem.type = 1;
                    stickerItem.setSvg(isSvg);
                    stickerItem.position = position;
                    insertSticker.add(stickerItem);
                } else {
                    if (!TextUtils.equals(stickerItem.getVersionCode(), stickerVersionCode)) {
                        long position = object.getLong("position");
                        boolean isSvg = object.getBoolean("isSvg");
                        // Download and thumbnail paths are refreshed only when the enclosing group
                        // is known and remote. Under a local group, or when stickerGroup is null,
                        // the stored paths stay.
                        if (null != stickerGroup && !stickerGroup.isLocal()) {
                            String thumbPath = object.getString("thumbPath");
                            String downloadPath = object.getString("downloadPath");
                            stickerItem.setThumbPath(thumbPath);
                            stickerItem.setDownloadPath(downloadPath);
                        }
                        // A changed sticker follows its group's download state. If the group is
                        // not downloaded, for example because its thumbPath changed above, the
                        // sticker is marked not downloaded too.
                        if (null != stickerGroup && !stickerGroup.isDownloaded()) {
                            stickerItem.setDownloaded(false);
                        }
                        stickerItem.setSvg(isSvg);
                        stickerItem.groupName = temName;
                        stickerItem.setVersionCode(stickerVersionCode);
                        stickerItem.position = position;
                        updateSticker.add(stickerItem);
                    }
                }
            }
        }
        // The calls run in this order: insert groups, update groups, delete groups, update
        // stickers, delete stickers. Any exception returns false without logging, and the new
        // stickers are then never inserted.
        try {
            stickerDao.insertStickerGroups(insertGroup);
            stickerDao.updateStickerGroups(updateGroup);
            stickerDao.deleteStickerGroups(reallyDeleteGroup);
            stickerDao.updateStickers(updateSticker);
            stickerDao.deleteStickers(reallyDeleteSticker);
        } catch (Exception e) {
            return false;
        }
        // New stickers are inserted one at a time, so a failing row does not stop the others.
        for (Sticker sticker : insertSticker) {
            try {
                stickerDao.insertSticker(sticker);
            } catch (Exception e) {
                e.printStackTrace();
                // Fall back to an update when the row already exists
                long id = sticker.getId();
                // If no row with this id can be found, the sticker is dropped and the method still
                // returns true.
                if (null != stickerDao.getStickerById(id)) {
                    stickerDao.updateSticker(sticker);
                }
            }
        }
        return true;
    }

}
