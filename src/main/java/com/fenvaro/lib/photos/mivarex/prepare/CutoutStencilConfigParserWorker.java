/*
 * Syncs a downloaded cutout-stencil config JSON into the local download database through
 * DownloadDao. parseConfig walks each group under "cutoutStencilGroup" and each stencil in its
 * "cutoutStencil" array, looking every id up in the database. An id with no row is queued as new,
 * a stored versionCode that differs queues an update, and a match is skipped. Stencils carry many
 * layout values (position, size, scale, rotation, stroke, filter, color flags) that are copied
 * from JSON into the entity. Writes happen only after the walk: groups first, then bulk stencil
 * updates, then new stencils inserted one by one with update as a fallback. getUpdateHandler
 * returns the worker itself.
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
import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import com.fenvaro.lib.photos.download.bean.CutoutStencilGroup;
import parser.ConfigParser;

/**
 * Stateless between calls: every list is local to parseConfig, so each run rebuilds its pending
 * inserts and updates from scratch.
 */
public class CutoutStencilConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {
    public CutoutStencilConfigParserWorker(final Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final boolean parseConfig(JSONObject jsonObject, Context context) {
        // A missing DAO fails the parse before any JSON is read or any row written.
        DownloadDao downloadDao = DownloadDatabaseManager.getInstance(context).getDownloadDao();
        if (downloadDao == null) {
            return false;
        }

        // 1、解析提取 JSON 对应数据
        JSONArray groupArray = jsonObject.getJSONArray("cutoutStencilGroup");
        // A missing group array returns false with no writes, while an empty one reaches the write
        // phase with empty lists and returns true.
        if (groupArray == null) {
            return false;
        }
        // "effective" lists hold stored rows whose versionCode changed, and "new" lists hold ids
        // absent from the database. Keeping them apart lets groups be written before stencils and
        // bulk updates run before single inserts.
        List<CutoutStencilGroup> newCutoutStencilGroups = new ArrayList<>();
        List<CutoutStencilGroup> effectiveCutoutStencilGroups = new ArrayList<>();
        List<CutoutStencil> newCutoutStencils = new ArrayList<>();
        List<CutoutStencil> effectiveCutoutStencils = new ArrayList<>();

        // Null array entries are skipped, so one malformed slot does not stop the other groups.
        for (int i = 0, n = groupArray.size(); i < n; i++) {
            JSONObject jsonObjectGroup = groupArray.getJSONObject(i);
            if (jsonObjectGroup == null) {
                continue;
            }

            // JSON 中对应的群组数据
            int id = jsonObjectGroup.getInteger("id");
            // The group's display name is read from the "cutoutStencilGroup" key inside each group
            // object, the same key that names the outer array, not from "name".
            String group = jsonObjectGroup.getString("cutoutStencilGroup");
            String versionCode = jsonObjectGroup.getString("versionCode");

            // Decides insert or update. No row means new; otherwise the versionCode strings are
            // compared with equals, so stored "5" against JSON "6" triggers an update, while equal
            // strings skip the group even if position or thumbPath changed in the JSON.
            CutoutStencilGroup cutoutStencilGroup = downloadDao.getCutoutStencilGroupById(id);
            if (cutoutStencilGroup == null) {
                // 新数据 - 保存到数据库中
                boolean needToPay = (jsonObjectGroup.getInteger("needPay") == 1);
                int position = jsonObjectGroup.getInteger("position");
                String thumbPlace = jsonObjectGroup.getString("thumbPath");
                String storePlace = jsonObjectGroup.getString("storeImg");
                String backgroundColor = jsonObjectGroup.getString("bgColor");
                String enName = jsonObjectGroup.getString("enName");
                // New groups are tagged "cutout_stencil", begin with downloaded false, and take
                // stencil type 1.
                CutoutStencilGroup newCutoutStencilGroup = new CutoutStencilGroup(id, "cutout_stencil", group);
                newCutoutStencilGroup.enName = enName;
                newCutoutStencilGroup.versionCode = versionCode;
                newCutoutStencilGroup.needPay = needToPay;
                newCutoutStencilGroup.bgColor = backgroundColor;
                newCutoutStencilGroup.thumbPath = thumbPlace;
                newCutoutStencilGroup.storeImg = storePlace;
                newCutoutStencilGroup.downloaded = false;
                newCutoutStencilGroup.cutoutStencilType = 1;
                newCutoutStencilGroup.position = position;
                newCutoutStencilGroups.add(newCutoutStencilGroup);
            } else if (!cutoutStencilGroup.versionCode.equals(versionCode)) {
                // 已插入数据库数据，版本不一致的，更新老数据
                int position = jsonObjectGroup.getInteger("position");
                String thumbPlace = jsonObjectGroup.getString("thumbPath");
                String storePlace = jsonObjectGroup.getString("storeImg");
                String backgroundColor = jsonObjectGroup.getString("bgColor");
                String enName = jsonObjectGroup.getString("enName");

                cutoutStencilGroup.enName = enName;
                cutoutStencilGroup.versionCode = versionCode;
                cutoutStencilGroup.thumbPath = thumbPlace;
                cutoutStencilGroup.storeImg = storePlace;
                cutoutStencilGroup.position = position;
                cutoutStencilGroup.cutoutStencilType = 1;
                cutoutStencilGroup.bgColor = backgroundColor;
                effectiveCutoutStencilGroups.add(cutoutStencilGroup);
            }

            // 2、解析提取 JSON 对应数据
            JSONArray cutoutStencilArray = jsonObjectGroup.getJSONArray("cutoutStencil");
            // Stencils are scanned even when their group was skipped as unchanged, so a stencil's
            // own version change still gets applied; a missing array skips only this group's
            // stencils.
            if (cutoutStencilArray == null) {
                continue;
            }
            for (int j = 0, k = cutoutStencilArray.size(); j < k; j++) {
                JSONObject jsonObjectCutoutStencil = cutoutStencilArray.getJSONObject(j);
                if (jsonObjectCutoutStencil == null) {
                    continue;
                }
                // JSON 中对应的模板数据
                int stencilId = jsonObjectCutoutStencil.getInteger("id");
                String stencilName = jsonObjectCutoutStencil.getString("name");
                String versionCodeSticker = jsonObjectCutoutStencil.getString("versionCode");

                // Lookups read the database, not the pending lists, so an id repeated in the JSON
                // is queued as new twice and settled by the insert fallback below.
                CutoutStencil sticker = downloadDao.getCutoutStencilById(stencilId);
                if (sticker == null) {
                    // 新数据 - 保存到数据库中
                    int position = jsonObjectCutoutStencil.getInteger("position");
                    String thumbPlace = jsonObjectCutoutStencil.getString("thumbPath");
                    String downloadPath = jsonObjectCutoutStencil.getString("downloadPath");
                    boolean needToPay = (jsonObjectCutoutStencil.getInteger("needPay") == 1);
                    String cutoutGroupName = jsonObjectCutoutStencil.getString("cutoutGroupName");

                    String cutoutThumbPath = jsonObjectCutoutStencil.getString("cutoutThumbPath");
                    String cutoutThumbHigh = jsonObjectCutoutStencil.getString("cutoutThumbHigh");
                    String cutoutCoverPath = jsonObjectCutoutStencil.getString("cutoutCoverPath");
                    String cutoutBackgroundPath = jsonObjectCutoutStencil.getString("cutoutBackgroundPath");

                    int cutoutX = jsonObjectCutoutStencil.getInteger("cutoutX");
                    int cutoutY = jsonObjectCutoutStencil.getInteger("cutoutY");
                    // The JSON key "isBackgroundColor" feeds the isBackgroundColor field through
                    // this local, with 1 meaning true.
                    int isCutoutTransparent = jsonObjectCutoutStencil.getInteger("isCutoutTransparent");
                    int isCutoutBackgroundColor = jsonObjectCutoutStencil.getInteger("isBackgroundColor");
                    String cutoutBackgroundColor = jsonObjectCutoutStencil.getString("cutoutBackgroundColor");

                    int cutoutWidth = jsonObjectCutoutStencil.getInteger("cutoutWidth");
                    int cutoutHeight = jsonObjectCutoutStencil.getInteger("cutoutHeight");
                    int cutoutScale = jsonObjectCutoutStencil.getInteger("cutoutScale");
                    String cutoutFilterName = jsonObjectCutoutStencil.getString("cutoutFilterName");
                    int cutoutStrokePosition = jsonObjectCutoutStencil.getInteger("cutoutStrokePosition");

                    String cutoutCoverLocalPath = jsonObjectCutoutStencil.getString("cutoutCoverLocalPath");
                    String cutoutBackgroundLocalPath = jsonObjectCutoutStencil.getString("cutoutBackgroundLocalPath");
                    String cutoutCoverName = jsonObjectCutoutStencil.getString("cutoutCoverName");
                    String cutoutBackgroundName = jsonObjectCutoutStencil.getString("cutoutBackgroundName");
                    String cutoutThumbName = jsonObjectCutoutStencil.getString("cutoutThumbName");
                    String cutoutThumbLocalPath = jsonObjectCutoutStencil.getString("cutoutThumbLocalPath");

                    int isCutoutCenter = jsonObjectCutoutStencil.getInteger("isCutoutCenter");
                    int cutoutStrokeColorPosition = jsonObjectCutoutStencil.getInteger("cutoutStrokeColorPosition");
                    String cutoutStrokeColor = jsonObjectCutoutStencil.getString("cutoutStrokeColor");
                    int cutoutRotate = jsonObjectCutoutStencil.getInteger("cutoutRotate");
                    int isCutoutShow = jsonObjectCutoutStencil.getInteger("isCutoutShow");

                    int isHot = jsonObjectCutoutStencil.getInteger("isHot");

                    // New stencils start with downloaded false and type 1, under the
                    // "cutout_stencil" tag.
                    CutoutStencil newCutoutStencil = new CutoutStencil(stencilId, "cutout_stencil", stencilName);
                    newCutoutStencil.versionCode = versionCodeSticker;
                    newCutoutStencil.needPay = needToPay;
                    // groupName comes from the parent group's name, read earlier from its
                    // "cutoutStencilGroup" key.
                    newCutoutStencil.groupName = group;
                    // downloadPath is filled from the "cutoutCoverPath" value, so it holds the
                    // same string as cutoutCoverPath; the value under the "downloadPath" key is
                    // not stored.
                    newCutoutStencil.downloadPath = cutoutCoverPath;
                    newCutoutStencil.thumbPath = thumbPlace;
                    newCutoutStencil.downloaded = false;
                    newCutoutStencil.cutoutStencilType = 1;
                    newCutoutStencil.cutoutGroupName = cutoutGroupName;
                    newCutoutStencil.position = position;

                    newCutoutStencil.cutoutThumbPath = cutoutThumbPath;
                    newCutoutStencil.cutoutThumbHigh = cutoutThumbHigh;
                    newCutoutStencil.cutoutCoverPath = cutoutCoverPath;
                    newCutoutStencil.cutoutBackgroundPath = cutoutBackgroundPath;
                    newCutoutStencil.cutoutX = cutoutX;
                    newCutoutStencil.cutoutY = cutoutY;
                    // Each flag is true only when its JSON number is exactly 1; 0, 2 or any other
                    // value gives false.
                    newCutoutStencil.isCutoutTransparent = isCutoutTransparent == 1;
                    newCutoutStencil.isBackgroundColor = isCutoutBackgroundColor == 1;
                    newCutoutStencil.cutoutBackgroundColor = cutoutBackgroundColor;
                    newCutoutStencil.cutoutWidth = cutoutWidth;
                    newCutoutStencil.cutoutHeight = cutoutHeight;
                    newCutoutStencil.cutoutScale = cutoutScale;
                    newCutoutStencil.cutoutFilterName = cutoutFilterName;
                    newCutoutStencil.cutoutStrokePosition = cutoutStrokePosition;
                    // For new rows the local paths and file names are taken as given in the JSON.
                    newCutoutStencil.cutoutCoverLocalPath = cutoutCoverLocalPath;
                    newCutoutStencil.cutoutBackgroundLocalPath = cutoutBackgroundLocalPath;
                    newCutoutStencil.cutoutCoverName = cutoutCoverName;
                    newCutoutStencil.cutoutBackgroundName = cutoutBackgroundName;
                    newCutoutStencil.cutoutThumbName = cutoutThumbName;
                    newCutoutStencil.cutoutThumbLocalPath = cutoutThumbLocalPath;
                    newCutoutStencil.isCutoutCenter = isCutoutCenter == 1;
                    newCutoutStencil.cutoutStrokeColorPosition = cutoutStrokeColorPosition;
                    newCutoutStencil.cutoutStrokeColor = cutoutStrokeColor;
                    newCutoutStencil.cutoutRotate = cutoutRotate;
                    newCutoutStencil.isCutoutShow = isCutoutShow == 1;
                    newCutoutStencil.isHot = isHot == 1;

                    newCutoutStencils.add(newCutoutStencil);
                } else if (!sticker.versionCode.equals(versionCodeSticker)) {
                    // 已插入数据库数据，版本不一致的，更新老数据
                    int position = jsonObjectCutoutStencil.getInteger("position");
                    String thumbPlace = jsonObjectCutoutStencil.getString("thumbPath");
                    String downloadPath = jsonObjectCutoutStencil.getString("downloadPath");
                    boolean needToPay = (jsonObjectCutoutStencil.getInteger("needPay") == 1);
                    String cutoutGroupName = jsonObjectCutoutStencil.getString("cutoutGroupName");

                    String cutoutThumbPath = jsonObjectCutoutStencil.getString("cutoutThumbPath");
                    String cutoutThumbHigh = jsonObjectCutoutStencil.getString("cutoutThumbHigh");
                    String cutoutCoverPath = jsonObjectCutoutStencil.getString("cutoutCoverPath");
                    String cutoutBackgroundPath = jsonObjectCutoutStencil.getString("cutoutBackgroundPath");

                    int cutoutX = jsonObjectCutoutStencil.getInteger("cutoutX");
                    int cutoutY = jsonObjectCutoutStencil.getInteger("cutoutY");
                    int isCutoutTransparent = jsonObjectCutoutStencil.getInteger("isCutoutTransparent");
                    int isCutoutBackgroundColor = jsonObjectCutoutStencil.getInteger("isBackgroundColor");
                    String cutoutBackgroundColor = jsonObjectCutoutStencil.getString("cutoutBackgroundColor");

                    int cutoutWidth = jsonObjectCutoutStencil.getInteger("cutoutWidth");
                    int cutoutHeight = jsonObjectCutoutStencil.getInteger("cutoutHeight");
                    int cutoutScale = jsonObjectCutoutStencil.getInteger("cutoutScale");
                    String cutoutFilterName = jsonObjectCutoutStencil.getString("cutoutFilterName");
                    int cutoutStrokePosition = jsonObjectCutoutStencil.getInteger("cutoutStrokePosition");

                    String cutoutCoverLocalPath = jsonObjectCutoutStencil.getString("cutoutCoverLocalPath");
                    String cutoutBackgroundLocalPath = jsonObjectCutoutStencil.getString("cutoutBackgroundLocalPath");
                    String cutoutCoverName = jsonObjectCutoutStencil.getString("cutoutCoverName");
                    String cutoutBackgroundName = jsonObjectCutoutStencil.getString("cutoutBackgroundName");
                    String cutoutThumbName = jsonObjectCutoutStencil.getString("cutoutThumbName");
                    String cutoutThumbLocalPath = jsonObjectCutoutStencil.getString("cutoutThumbLocalPath");

                    int isCutoutCenter = jsonObjectCutoutStencil.getInteger("isCutoutCenter");
                    int cutoutStrokeColorPosition = jsonObjectCutoutStencil.getInteger("cutoutStrokeColorPosition");
                    String cutoutStrokeColor = jsonObjectCutoutStencil.getString("cutoutStrokeColor");
                    int cutoutRotate = jsonObjectCutoutStencil.getInteger("cutoutRotate");
                    int isCutoutShow = jsonObjectCutoutStencil.getInteger("isCutoutShow");

                    int isHot = jsonObjectCutoutStencil.getInteger("isHot");

                    sticker.versionCode = versionCodeSticker;

                    sticker.thumbPath = thumbPlace;
                    // As on insert, downloadPath mirrors cutoutCoverPath rather than the
                    // "downloadPath" value.
                    sticker.downloadPath = cutoutCoverPath;
                    sticker.position = position;
                    sticker.needPay = needToPay;
                    sticker.cutoutGroupName = cutoutGroupName;

                    sticker.cutoutThumbPath = cutoutThumbPath;
                    sticker.cutoutThumbHigh = cutoutThumbHigh;
                    sticker.cutoutCoverPath = cutoutCoverPath;
                    sticker.cutoutBackgroundPath = cutoutBackgroundPath;
                    sticker.cutoutX = cutoutX;
                    sticker.cutoutY = cutoutY;
                    sticker.isCutoutTransparent = isCutoutTransparent == 1;
                    sticker.isBackgroundColor = isCutoutBackgroundColor == 1;
                    sticker.cutoutBackgroundColor = cutoutBackgroundColor;
                    sticker.cutoutWidth = cutoutWidth;
                    sticker.cutoutHeight = cutoutHeight;
                    sticker.cutoutScale = cutoutScale;
                    sticker.cutoutFilterName = cutoutFilterName;
                    sticker.cutoutStrokePosition = cutoutStrokePosition;

                    // File names are refreshed from the JSON, but their local-path counterparts
                    // stay as stored.
                    sticker.cutoutCoverName = cutoutCoverName;
                    sticker.cutoutBackgroundName = cutoutBackgroundName;
                    sticker.cutoutThumbName = cutoutThumbName;

                    sticker.isCutoutCenter = isCutoutCenter == 1;
                    sticker.cutoutStrokeColorPosition = cutoutStrokeColorPosition;
                    sticker.cutoutStrokeColor = cutoutStrokeColor;
                    sticker.cutoutRotate = cutoutRotate;
                    sticker.isCutoutShow = isCutoutShow == 1;
                    sticker.isHot = isHot == 1;
                    // The stored row itself, now changed, is queued, so the bulk update writes it
                    // back under its existing id.
                    effectiveCutoutStencils.add(sticker);
                }
            }
        }

        // Groups are inserted before any stencil is written. If any bulk call throws, the method
        // returns false and the new-stencil loop never runs, while writes that already completed
        // are left in place.
        try {
            downloadDao.insertCutoutStencilGroups(newCutoutStencilGroups);
            // 已存在表中的分组数据，但版本号不一致的更新新数据
            downloadDao.updateCutoutStencilGroups(effectiveCutoutStencilGroups);

            downloadDao.updateCutoutStencils(effectiveCutoutStencils);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // 逐条保存新数据，失败时若数据已存在则改为更新
        for (CutoutStencil cutoutStencil : newCutoutStencils) {
            try {
                downloadDao.insertCutoutStencil(cutoutStencil);
            } catch (Exception ex) {
                ex.printStackTrace();
                // After a failed insert, a stencil whose row exists is updated with this copy, so
                // with duplicate ids the later JSON entry wins. If no row exists, the stencil is
                // dropped and the loop continues.
                long id = cutoutStencil.id;
                if (downloadDao.getCutoutStencilById(id) != null) {
                    downloadDao.updateCutoutStencil(cutoutStencil);
                }
            }
        }
        // True even when some single inserts were dropped in the loop above.
        return true;
    }

    @Override
    public final ConfigParser getUpdateHandler() {
        // Returns the worker itself, so its own parseConfig is the handler.
        return this;
    }
}
