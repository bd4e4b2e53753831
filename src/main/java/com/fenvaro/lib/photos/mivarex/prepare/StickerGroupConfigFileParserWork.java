/*
 * Parses the group part of a downloaded sticker config. For each entry of the "stickerGroup"
 * array, it matches the stored group by id. It queues a deletion when isDeleted is set, an
 * insertion when no row exists, or an update when the stored versionCode differs. It also carries
 * displayImg, modelImg and stickerSize, and reads no nested stickers. The queued groups are
 * written in one try block after the scan, and each deleted group is also removed by its fileName.
 * The method returns false on a missing DAO or array, or on any write failure.
 */
package com.fenvaro.lib.photos.mivarex.prepare;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.util.ArrayList;

import parser.ConfigParser;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import com.fenvaro.lib.photos.download.bean.StickerGroup;

public class StickerGroupConfigFileParserWork extends DownLoadConfigFileWorker implements ConfigParser {

    public StickerGroupConfigFileParserWork(Context context, WorkerParameters workerParams) {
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
        // A deleted group is queued only when a stored row exists for its id; a deleted id with no
        // row is ignored.
        ArrayList<StickerGroup> reallyDeleteGroup = new ArrayList<>();
        int groupSize = stickerGroupArray.size();
        JSONObject groupObject;
        for (int i = 0; i < groupSize; i++) {
            groupObject = stickerGroupArray.getJSONObject(i);
            if (null == groupObject) continue;
            long id = groupObject.getLong("id");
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
                    String displayImg = groupObject.getString("displayImg");
                    String modelImg = groupObject.getString("modelImg");
                    int stickerSize = groupObject.getInteger("stickerSize");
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
                    stickerGroup.setDisplayImg(displayImg);
                    stickerGroup.setModelImg(modelImg);
                    stickerGroup.setStickerSize(stickerSize);
                    insertGroup.add(stickerGroup);
                } else {
                    // TextUtils.equals also treats two null version codes as equal, so such a
                    // group is left as stored.
                    if (!TextUtils.equals(stickerGroup.getVersionCode(), tempVersionCode)) {
                        String storeImg = groupObject.getString("storeImg");
                        String tempBgColor = groupObject.getString("bgColor");
                        String enName = groupObject.getString("enName");
                        String displayImg = groupObject.getString("displayImg");
                        String modelImg = groupObject.getString("modelImg");
                        int stickerSize = groupObject.getInteger("stickerSize");
                        int shopPosition = groupObject.getInteger("shopPosition");
                        long position = groupObject.getInteger("position");
                        boolean local = groupObject.getBoolean("isLocal");
                        // For a remote group (isLocal false), the thumbnail path is refreshed and
                        // type is set to 1. If the group was downloaded and its thumbPath changes,
                        // it is marked not downloaded. A local group keeps its thumbPath and gets
                        // type 0.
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
                        // fileName is refreshed from the config name and is the key used by
                        // deleteStickerGroupByFileName below.
                        stickerGroup.fileName = temName;
                        stickerGroup.setEnName(enName);
                        stickerGroup.setVersionCode(tempVersionCode);
                        stickerGroup.setStoreImg(storeImg);
                        stickerGroup.position = position;
                        stickerGroup.setShopPosition(shopPosition);
                        stickerGroup.setBgColor(tempBgColor);
                        stickerGroup.setLocal(local);
                        stickerGroup.setDisplayImg(displayImg);
                        stickerGroup.setModelImg(modelImg);
                        stickerGroup.setStickerSize(stickerSize);
                        updateGroup.add(stickerGroup);
                    }
                }
            }
        }
        // Inserts, updates and deletes run in this order inside one try block; any exception
        // returns false without logging.
        try {
            stickerDao.insertStickerGroups(insertGroup);
            stickerDao.updateStickerGroups(updateGroup);
            stickerDao.deleteStickerGroups(reallyDeleteGroup);
            // The fileName used here is the one on the stored row fetched by id, because deleted
            // groups are never changed during the scan.
            for (StickerGroup stickerGroup : reallyDeleteGroup) {
                stickerDao.deleteStickerGroupByFileName(stickerGroup.fileName);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
