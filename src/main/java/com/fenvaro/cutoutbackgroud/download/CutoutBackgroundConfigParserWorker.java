/*
 * Reads the downloaded cutout-background config JSON and syncs its groups and items into the local
 * download database. parseConfigFile walks each entry of the "cutoutBackgroundGroup" array and
 * looks each group, and each item in its nested "cutoutBackground" array, up by id through the
 * DAO. Ids not yet stored become new model objects; stored ones are refreshed only when their
 * versionCode string differs. All changes are collected into four lists and written only after the
 * whole JSON has been walked: groups and changed items in one guarded batch, then new items one at
 * a time. getUpdateHandler returns the worker itself, so the worker acts as its own ConfigParser.
 */
package com.fenvaro.cutoutbackgroud.download;

import android.content.Context;
import android.util.Log;

import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.util.ArrayList;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import model.BackgroundItem;
import model.CutoutBackgroundGroup;
import parser.ConfigParser;

public class CutoutBackgroundConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {
    /**
     * Forwards the context and parameters WorkManager supplies to the base worker; this class
     * keeps no state of its own.
     */
    public CutoutBackgroundConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns false without writing anything when the DAO or the group array is missing, and also
     * when the batch write throws; otherwise it returns true, even if single-item inserts failed.
     * Every DAO call casts downloadDao to StickerDaoImpl, so a DownloadDao of another class throws
     * ClassCastException. JSON reads are not guarded: fastjson getInteger returns null for an
     * absent key, and unboxing that into an int such as id or position throws NullPointerException
     * out of this method.
     */
    @Override
    public final boolean parseConfigFile(JSONObject jsonObject, Context context) {
        DownloadDao downloadDao = DownloadDatabaseManager.getInstance(context).getDownloadDao();
        if (downloadDao == null)
            return false;
        // An absent key gives null and stops the sync. An empty array passes, and empty lists are
        // then handed to the DAO.
        JSONArray groupArr = jsonObject.getJSONArray("cutoutBackgroundGroup");
        if (groupArr == null)
            return false;
        int groupSize = groupArr.size();
        // These lists are flushed only after the loop, so every lookup during the walk sees the
        // database as it was before this run. An unknown id that appears twice in the JSON is
        // therefore queued for insert twice.
        ArrayList<CutoutBackgroundGroup> insertGroups = new ArrayList<>();
        ArrayList<CutoutBackgroundGroup> updateGroups = new ArrayList<>();
        ArrayList<BackgroundItem> insertItems = new ArrayList<>();
        ArrayList<BackgroundItem> updateItems = new ArrayList<>();
        long groupId;
        String groupName;
        JSONArray itemArray;
        int nextIndex;
        JSONObject itemObj;
        long itemId;
        String itemName;
        String versionCode;
        BackgroundItem item;
        JSONObject groupObj;
        CutoutBackgroundGroup backgroundGroup;
        boolean isNeedPay;
        int position;
        String thumbPath;
        String downloadPath;
        String storeImg;
        String bgColor;
        String enName;
        boolean isHot;
        for (int i = 0; i < groupSize; i++) {
            groupObj = groupArr.getJSONObject(i);
            if (groupObj != null) {
                groupId = groupObj.getInteger("id");
                groupName = groupObj.getString("name");
                versionCode = groupObj.getString("versionCode");
                // A null result marks the id as new. Otherwise the stored row itself is edited and
                // queued, so its fields that the update branch leaves alone keep their stored
                // values.
                backgroundGroup = ((StickerDaoImpl) downloadDao).getCutoutBackgroundGroupById(groupId);
                if (backgroundGroup == null) {
                    // Only 1 counts as paid; 0, 2 or any other number gives false.
                    isNeedPay = groupObj.getInteger("needPay") == 1;
                    position = groupObj.getInteger("position");
                    thumbPath = groupObj.getString("thumbPath");
                    storeImg = groupObj.getString("storeImg");
                    bgColor = groupObj.getString("bgColor");
                    enName = groupObj.getString("enName");
                    backgroundGroup = new CutoutBackgroundGroup(groupId,
                            "cutout_background",
                            groupName);
                    backgroundGroup.enName = enName;
                    backgroundGroup.versionCode = versionCode;
                    backgroundGroup.needPay = isNeedPay;
                    backgroundGroup.bgColor = bgColor;
                    backgroundGroup.thumbPath = thumbPath;
                    backgroundGroup.storeImg = storeImg;
                    // Every group created from this config starts with purchased false and
                    // remoteData set to 1.
                    backgroundGroup.purchased = false;
                    backgroundGroup.remoteData = 1;
                    backgroundGroup.position = position;
                    // 增加一个
                    insertGroups.add(backgroundGroup);
                } else {
                    // The comparison is a plain string match, so stored "3" against JSON "4"
                    // queues an update, while "3" against "3" skips the group even if its other
                    // fields changed. On update, needPay, name and purchased are left untouched,
                    // so a stored purchase survives a config refresh.
                    if (!backgroundGroup.versionCode.equals(versionCode)) {
                        position = groupObj.getInteger("position");
                        thumbPath = groupObj.getString("thumbPath");
                        storeImg = groupObj.getString("storeImg");
                        bgColor = groupObj.getString("bgColor");
                        backgroundGroup.enName = groupObj.getString("enName");
                        backgroundGroup.versionCode = versionCode;
                        backgroundGroup.thumbPath = thumbPath;
                        backgroundGroup.storeImg = storeImg;
                        backgroundGroup.position = position;
                        backgroundGroup.remoteData = 1;
                        backgroundGroup.bgColor = bgColor;
                        // 修改需要更新的数据
                        updateGroups.add(backgroundGroup);
                    }
                }
                // Items are checked whether or not their group changed, because each item carries
                // its own versionCode. The shared versionCode variable is overwritten here, which
                // is harmless because the group branch has already used it.
                itemArray = groupObj.getJSONArray("cutoutBackground");
                if (itemArray != null) {
                    nextIndex = itemArray.size();
                    for (int j = 0; j < nextIndex; j++) {
                        itemObj = itemArray.getJSONObject(j);
                        if (itemObj != null) {
                            itemId = itemObj.getInteger("id");
                            itemName = itemObj.getString("name");
                            versionCode = itemObj.getString("versionCode");
                            item = ((StickerDaoImpl) downloadDao).getCutoutBackgroundById(itemId);
                            if (item == null) {
                                position = itemObj.getInteger("position");
                                thumbPath = itemObj.getString("thumbPath");
                                downloadPath = itemObj.getString("downloadPath");
                                isNeedPay = itemObj.getInteger("needPay") == 1;
                                String cutoutGroupName = itemObj.getString("cutoutGroupName");
                                int hotInt = itemObj.getInteger("isHot");
                                isHot = hotInt == 1;
                                String thumbHigh = itemObj.getString("thumbHigh");
                                int width = itemObj.getInteger("width");
                                int height = itemObj.getInteger("height");
                                // groupName is taken from the enclosing group's "name" field, not
                                // from the item JSON. isHot becomes true only for 1.
                                item = new BackgroundItem(itemId, "cutout_background",
                                        itemName);
                                item.versionCode = versionCode;
                                item.needPay = isNeedPay;
                                item.groupName = groupName;
                                item.downloadPath = downloadPath;
                                item.thumbPath = thumbPath;
                                item.purchased = false;
                                item.remoteData = 1;
                                item.cutoutGroupName = cutoutGroupName;
                                item.position = position;
                                item.thumbHigh = thumbHigh;
                                item.width = width;
                                item.height = height;
                                item.hot = isHot;
                                insertItems.add(item);
                            } else {
                                // The same string version check as for groups applies. On update,
                                // name, groupName, purchased and remoteData keep their stored
                                // values.
                                if (!item.versionCode.equals(versionCode)) {
                                    position = itemObj.getInteger("position");
                                    thumbPath = itemObj.getString("thumbPath");
                                    downloadPath = itemObj.getString("downloadPath");
                                    isNeedPay = itemObj.getInteger("needPay") == 1;
                                    String cutoutGroupName = itemObj.getString("cutoutGroupName");
                                    int hotInt = itemObj.getInteger("isHot");
                                    isHot = hotInt == 1;
                                    String thumbHigh = itemObj.getString("thumbHigh");
                                    int width = itemObj.getInteger("width");
                                    int height = itemObj.getInteger("height");
                                    item.versionCode = versionCode;
                                    item.thumbPath = thumbPath;
                                    item.downloadPath = downloadPath;
                                    item.position = position;
                                    item.needPay = isNeedPay;
                                    item.cutoutGroupName = cutoutGroupName;
                                    item.hot = isHot;
                                    item.thumbHigh = thumbHigh;
                                    item.width = width;
                                    item.height = height;
                                    updateItems.add(item);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Group inserts and both update lists go through one try. A throw from any of the three
        // calls returns false before any new item is attempted.
        try {
            ((StickerDaoImpl) downloadDao).insertCutoutBackgroundGroups(insertGroups);
            ((StickerDaoImpl) downloadDao).insertSplicingGroups(updateGroups);
            ((StickerDaoImpl) downloadDao).insertStickers(updateItems);
        } catch (Exception e) {
            Log.e("CutoutBackgroundConfigParserWorker", "configFileParser e=" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        // 保证插入的数据正常
        for (BackgroundItem itemModel : insertItems) {
            // Each new item is written on its own, so one failure does not stop the rest. On a
            // throw the id is looked up again: if a row now exists it is overwritten through
            // updateCutoutBackground, otherwise that item is dropped for this run.
            try {
                ((StickerDaoImpl) downloadDao).insertCutoutBackground(itemModel);
            } catch (Exception e) {
                e.printStackTrace();
                itemId = itemModel.id;
                if (((StickerDaoImpl) downloadDao).getCutoutBackgroundById(itemId) != null) {
                    ((StickerDaoImpl) downloadDao).updateCutoutBackground(itemModel);
                }
            }
        }
        // Reached even when some per-item writes above failed, since those exceptions are only
        // printed.
        return true;
    }

    /**
     * Hands back this instance, so the ConfigParser the base worker asks for is this class and its
     * parseConfigFile.
     */
    @Override
    public final ConfigParser getUpdateHandler() {
        return this;
    }
}
