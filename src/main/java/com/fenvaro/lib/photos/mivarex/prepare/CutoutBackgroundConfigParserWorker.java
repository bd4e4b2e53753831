/*
 * Syncs a downloaded cutout-background config JSON into the local download database through
 * DownloadDao. parseConfig walks each group under "cutoutBackgroundGroup" and each item in its
 * "cutoutBackground" array. It sorts every entry into new (id not in the database) or changed
 * (stored versionCode differs), and skips the rest. Only after the whole walk does it write:
 * groups are inserted and updated, changed items are updated in bulk, and new items are inserted
 * one by one, with update as a fallback. getUpdateHandler returns the worker itself as the
 * ConfigParser.
 */
package com.fenvaro.lib.photos.mivarex.prepare;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.util.ArrayList;
import java.util.List;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.CutoutBackgroundGroup;
import parser.ConfigParser;

/**
 * All parse state lives in locals of parseConfig, so each call starts from empty lists and nothing
 * carries over between runs.
 */
public class CutoutBackgroundConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {
    public CutoutBackgroundConfigParserWorker(final Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final boolean parseConfig(JSONObject jsonObject, Context context) {
        // Without a DAO the method reports failure before reading any JSON, so nothing is written.
        DownloadDao downloadDao = DownloadDatabaseManager.getInstance(context).getDownloadDao();
        if (downloadDao == null) {
            return false;
        }

        // 1、解析提取 JSON 对应数据
        JSONArray groupArray = jsonObject.getJSONArray("cutoutBackgroundGroup");
        // A missing group array fails the whole parse, but an empty one runs through to the writes
        // with empty lists and returns true.
        if (groupArray == null) {
            return false;
        }
        // Writes are deferred into these lists so the database is touched in one ordered pass
        // after parsing: groups before items, and bulk writes before the per-item inserts.
        List<CutoutBackgroundGroup> newCutoutBackgroundGroups = new ArrayList<>();
        List<CutoutBackgroundGroup> effectiveCutoutBackgroundGroups = new ArrayList<>();
        List<CutoutBackground> newBackgroundItems = new ArrayList<>();
        List<CutoutBackground> effectiveBackgroundItems = new ArrayList<>();

        // Null entries in the array are skipped rather than failing the parse.
        for (int i = 0, n = groupArray.size(); i < n; i++) {
            JSONObject jsonObjectGroup = groupArray.getJSONObject(i);
            if (jsonObjectGroup == null) {
                continue;
            }

            // JSON 中对应的群组数据
            int id = jsonObjectGroup.getInteger("id");
            String group = jsonObjectGroup.getString("name");
            String versionCode = jsonObjectGroup.getString("versionCode");

            // The id lookup chooses the branch. With no stored row the group is queued as new.
            // Otherwise versionCode strings are compared with equals, e.g. stored "2" against JSON
            // "3" queues an update, while "3" against "3" skips the group even if other fields
            // changed.
            CutoutBackgroundGroup cutoutBackgroundGroup = downloadDao.getCutoutBackgroundGroupById(id);
            if (cutoutBackgroundGroup == null) {
                // 新数据 - 保存到数据库中
                boolean needToPay = (jsonObjectGroup.getInteger("needPay") == 1);
                int position = jsonObjectGroup.getInteger("position");
                String thumbPlace = jsonObjectGroup.getString("thumbPath");
                String storePlace = jsonObjectGroup.getString("storeImg");
                String backgroundColor = jsonObjectGroup.getString("bgColor");
                String enName = jsonObjectGroup.getString("enName");
                // New groups are tagged "cutout_background", start with downloaded false, and take
                // type 1.
                CutoutBackgroundGroup newCutoutBackgroundGroup = new CutoutBackgroundGroup(id, "cutout_background", group);
                newCutoutBackgroundGroup.enName = enName;
                newCutoutBackgroundGroup.versionCode = versionCode;
                newCutoutBackgroundGroup.needPay = needToPay;
                newCutoutBackgroundGroup.bgColor = backgroundColor;
                newCutoutBackgroundGroup.thumbPath = thumbPlace;
                newCutoutBackgroundGroup.storeImg = storePlace;
                newCutoutBackgroundGroup.downloaded = false;
                newCutoutBackgroundGroup.cutoutBackgroundType = 1;
                newCutoutBackgroundGroup.position = position;
                newCutoutBackgroundGroups.add(newCutoutBackgroundGroup);
            } else if (!cutoutBackgroundGroup.versionCode.equals(versionCode)) {
                // 已插入数据库数据，版本不一致的，更新老数据
                int position = jsonObjectGroup.getInteger("position");
                String thumbPlace = jsonObjectGroup.getString("thumbPath");
                String storePlace = jsonObjectGroup.getString("storeImg");
                String backgroundColor = jsonObjectGroup.getString("bgColor");
                String enName = jsonObjectGroup.getString("enName");

                cutoutBackgroundGroup.enName = enName;
                cutoutBackgroundGroup.versionCode = versionCode;
                cutoutBackgroundGroup.thumbPath = thumbPlace;
                cutoutBackgroundGroup.storeImg = storePlace;
                cutoutBackgroundGroup.position = position;
                cutoutBackgroundGroup.cutoutBackgroundType = 1;
                cutoutBackgroundGroup.bgColor = backgroundColor;
                effectiveCutoutBackgroundGroups.add(cutoutBackgroundGroup);
            }

            // 2、解析提取 JSON 对应数据
            JSONArray cutoutStencilArray = jsonObjectGroup.getJSONArray("cutoutBackground");
            // Items are read whatever happened to the group, so an item's version change is picked
            // up even when its group is unchanged; a missing array skips just this group's items.
            if (cutoutStencilArray == null) {
                continue;
            }
            for (int j = 0, k = cutoutStencilArray.size(); j < k; j++) {
                JSONObject jsonObjectCutoutStencil = cutoutStencilArray.getJSONObject(j);
                if (jsonObjectCutoutStencil == null) {
                    continue;
                }
                // JSON 中对应的背景数据
                int backgroundId = jsonObjectCutoutStencil.getInteger("id");
                String backgroundName = jsonObjectCutoutStencil.getString("name");
                String versionCodeSticker = jsonObjectCutoutStencil.getString("versionCode");

                // Lookups read the database, not the pending lists, so an id repeated in the JSON
                // is queued as new twice.
                CutoutBackground backgroundItem = downloadDao.getCutoutBackgroundById(backgroundId);
                if (backgroundItem == null) {
                    // 新数据 - 保存到数据库中
                    int position = jsonObjectCutoutStencil.getInteger("position");
                    String thumbPlace = jsonObjectCutoutStencil.getString("thumbPath");
                    String downloadPath = jsonObjectCutoutStencil.getString("downloadPath");
                    boolean needToPay = (jsonObjectCutoutStencil.getInteger("needPay") == 1);
                    String cutoutGroupName = jsonObjectCutoutStencil.getString("cutoutGroupName");

                    int isHot = jsonObjectCutoutStencil.getInteger("isHot");
                    String thumbHigh = jsonObjectCutoutStencil.getString("thumbHigh");
                    int width = jsonObjectCutoutStencil.getInteger("width");
                    int height = jsonObjectCutoutStencil.getInteger("height");

                    CutoutBackground newBgroundItem = new CutoutBackground(backgroundId, "cutout_background", backgroundName);
                    newBgroundItem.versionCode = versionCodeSticker;
                    newBgroundItem.needPay = needToPay;
                    // Each new item records the parent group's "name" value as its groupName.
                    newBgroundItem.groupName = group;
                    newBgroundItem.downloadPath = downloadPath;
                    newBgroundItem.thumbPath = thumbPlace;
                    newBgroundItem.downloaded = false;
                    newBgroundItem.cutoutBackgroundType = 1;
                    newBgroundItem.cutoutGroupName = cutoutGroupName;
                    newBgroundItem.position = position;
                    newBgroundItem.thumbHigh = thumbHigh;
                    newBgroundItem.isHot = isHot == 1;
                    newBgroundItem.width = width;
                    newBgroundItem.height = height;

                    newBackgroundItems.add(newBgroundItem);
                } else if (!backgroundItem.versionCode.equals(versionCodeSticker)) {
                    // 已插入数据库数据，版本不一致的，更新老数据
                    int position = jsonObjectCutoutStencil.getInteger("position");
                    String thumbPlace = jsonObjectCutoutStencil.getString("thumbPath");
                    String downloadPath = jsonObjectCutoutStencil.getString("downloadPath");
                    boolean needToPay = (jsonObjectCutoutStencil.getInteger("needPay") == 1);
                    String cutoutGroupName = jsonObjectCutoutStencil.getString("cutoutGroupName");

                    int isHot = jsonObjectCutoutStencil.getInteger("isHot");
                    String thumbHigh = jsonObjectCutoutStencil.getString("thumbHigh");
                    int width = jsonObjectCutoutStencil.getInteger("width");
                    int height = jsonObjectCutoutStencil.getInteger("height");

                    // The stored row keeps its name, groupName, downloaded flag and type; only the
                    // fields set below are replaced.
                    backgroundItem.versionCode = versionCodeSticker;

                    backgroundItem.thumbPath = thumbPlace;
                    backgroundItem.downloadPath = downloadPath;
                    backgroundItem.position = position;
                    backgroundItem.needPay = needToPay;
                    backgroundItem.cutoutGroupName = cutoutGroupName;
                    backgroundItem.isHot = isHot == 1;
                    backgroundItem.thumbHigh = thumbHigh;
                    backgroundItem.width = width;
                    backgroundItem.height = height;
                    effectiveBackgroundItems.add(backgroundItem);
                }
            }
        }

        // If any of these bulk writes throws, the method returns false and no new item is
        // inserted; writes that already finished are not undone here.
        try {
            downloadDao.insertCutoutBackgroundGroups(newCutoutBackgroundGroups);
            // 已存在表中的分组数据，但版本号不一致的更新新数据
            downloadDao.updateCutoutBackgroundGroups(effectiveCutoutBackgroundGroups);

            downloadDao.updateCutoutBackgrounds(effectiveBackgroundItems);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // 逐条保存新数据，失败时若数据已存在则改为更新
        for (CutoutBackground background : newBackgroundItems) {
            try {
                downloadDao.insertCutoutBackground(background);
            } catch (Exception ex) {
                ex.printStackTrace();
                // On a failed insert, an item whose row is now present is updated with this JSON
                // copy, so of two duplicate ids the later one wins. An item with no row is
                // dropped, and the loop goes on.
                long id = background.id;
                if (downloadDao.getCutoutBackgroundById(id) != null) {
                    downloadDao.updateCutoutBackground(background);
                }
            }
        }
        // True even if some single inserts were dropped in the loop above.
        return true;
    }

    @Override
    public final ConfigParser getUpdateHandler() {
        // The worker serves as its own ConfigParser.
        return this;
    }
}
