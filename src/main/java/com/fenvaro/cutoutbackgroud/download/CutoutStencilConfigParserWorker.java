/*
 * Reads the downloaded cutout-stencil config JSON and syncs its stencil groups and stencils into
 * the local download database. parseConfigFile walks each entry of the "cutoutStencilGroup" array
 * and looks each group, and each stencil in its nested "cutoutStencil" array, up by id through the
 * DAO. Unknown ids become new CutoutStencilGroup or CutoutStencil objects filled from the JSON;
 * stored ones are refreshed only when their versionCode string differs. New and changed records
 * wait in four lists until the walk ends: groups and changed stencils are written in one guarded
 * batch, then new stencils one by one with an update fallback. getUpdateHandler returns the worker
 * itself, so it serves as its own ConfigParser.
 */
package com.fenvaro.cutoutbackgroud.download;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.util.ArrayList;

import model.CutoutStencil;
import model.CutoutStencilGroup;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import parser.ConfigParser;

public class CutoutStencilConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {
    /**
     * Forwards the WorkManager context and parameters to the base worker; no fields are kept here.
     */
    public CutoutStencilConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns false with nothing written when the DAO or the group array is missing, or when the
     * batch write throws; otherwise returns true, even if some single-stencil writes failed. Every
     * DAO call casts downloadDao to StickerDaoImpl, so any other DownloadDao class throws
     * ClassCastException. JSON reading is outside any try: fastjson getInteger yields null for an
     * absent key, and unboxing it into one of the many int locals throws NullPointerException out
     * of this method. A stencil missing cutoutRotate, for example, aborts the whole run.
     */
    @Override
    public final boolean parseConfigFile(JSONObject jsonObject, Context context) {
        DownloadDao downloadDao = DownloadDatabaseManager.getInstance(context).getDownloadDao();
        if (downloadDao == null)
            return false;
        // A missing key returns false at once. An empty array is accepted and results in empty
        // lists being passed to the DAO.
        JSONArray groupArr = jsonObject.getJSONArray("cutoutStencilGroup");
        if (groupArr == null)
            return false;


        int groupSize = groupArr.size();
        // The lists are only flushed after the loop, so lookups inside it always see the database
        // as it stood before this run. An unknown id listed twice in the JSON is queued for insert
        // twice.
        ArrayList<CutoutStencilGroup> insertGroups = new ArrayList<>();
        ArrayList<CutoutStencilGroup> updateGroups = new ArrayList<>();
        ArrayList<CutoutStencil> insertItems = new ArrayList<>();
        ArrayList<CutoutStencil> updateItems = new ArrayList<>();
        long groupId;
        String groupName;
        JSONArray itemArray;
        int nextIndex;
        JSONObject itemObj;
        long itemId;
        String itemName;
        String versionCode;
        CutoutStencil item;
        JSONObject groupObj;
        CutoutStencilGroup backgroundGroup;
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
                // The group's display name is read from a field called "cutoutStencilGroup" inside
                // each group object, not from "name". Stencils created below copy this value into
                // their groupName.
                groupName = groupObj.getString("cutoutStencilGroup");
                versionCode = groupObj.getString("versionCode");
                // Null means the group id is not stored yet. Otherwise the returned object is
                // edited in place and queued, so any field the update branch does not assign keeps
                // its stored value.
                backgroundGroup = ((StickerDaoImpl) downloadDao).getCutoutStencilGroupById(groupId);
                if (backgroundGroup == null) {
                    // needPay is true only for the value 1; 0 or any other number gives false.
                    isNeedPay = groupObj.getInteger("needPay") == 1;
                    position = groupObj.getInteger("position");
                    thumbPath = groupObj.getString("thumbPath");
                    storeImg = groupObj.getString("storeImg");
                    bgColor = groupObj.getString("bgColor");
                    enName = groupObj.getString("enName");
                    backgroundGroup = new CutoutStencilGroup(groupId,
                            "cutout_stencil",
                            groupName);
                    backgroundGroup.enName = enName;
                    backgroundGroup.versionCode = versionCode;
                    backgroundGroup.needPay = isNeedPay;
                    backgroundGroup.bgColor = bgColor;
                    backgroundGroup.thumbPath = thumbPath;
                    backgroundGroup.storeImg = storeImg;
                    // Every group created here starts with purchased false and remoteData 1,
                    // regardless of what the JSON holds.
                    backgroundGroup.purchased = false;
                    backgroundGroup.remoteData = 1;
                    backgroundGroup.position = position;
                    // 增加一个
                    insertGroups.add(backgroundGroup);
                } else {
                    // The version check is a string equality: stored "5" versus incoming "6"
                    // queues an update, while an equal string skips the group even if its
                    // thumbnails or position changed. needPay, name and purchased are not
                    // refreshed, so a stored purchase is kept.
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

                // Stencils are examined even when their group was unchanged, since each carries
                // its own versionCode. The shared versionCode local is overwritten here, after the
                // group branch has finished with it.
                itemArray = groupObj.getJSONArray("cutoutStencil");
                if (itemArray != null) {
                    nextIndex = itemArray.size();
                    for (int j = 0; j < nextIndex; j++) {
                        itemObj = itemArray.getJSONObject(j);
                        if (itemObj != null) {
                            itemId = itemObj.getInteger("id");
                            itemName = itemObj.getString("name");
                            versionCode = itemObj.getString("versionCode");
                            // A null result sends the stencil down the insert path; a stored one
                            // is refreshed only on a version mismatch.
                            item = ((StickerDaoImpl) downloadDao).getCutoutStencilById(itemId);
                            if (item == null) {
                                // Each integer flag field is turned into a boolean by comparing
                                // with 1. For example, isCutoutTransparent 1 gives true, while 0
                                // or 2 gives false; isBackgroundColor, isCutoutCenter,
                                // isCutoutShow and isHot follow the same rule.
                                position = itemObj.getInteger("position");
                                thumbPath = itemObj.getString("thumbPath");
                                downloadPath = itemObj.getString("downloadPath");
                                isNeedPay = itemObj.getInteger("needPay") == 1;
                                String cutoutGroupName = itemObj.getString("cutoutGroupName");
                                // JSON keys and model fields differ in naming: most JSON keys
                                // without a prefix are stored in model fields prefixed "def". For
                                // example, "cutoutCoverPath" goes into defCutoutCoverPath and
                                // "cutoutX" into defCutoutX. cutoutThumbHigh and
                                // cutoutStrokeColorPosition keep their names.
                                String defCutoutThumbPath = itemObj.getString("cutoutThumbPath");
                                String cutoutThumbHigh = itemObj.getString("cutoutThumbHigh");
                                String defCutoutCoverPath = itemObj.getString("cutoutCoverPath");
                                String defCutoutBackgroundPath = itemObj.getString("cutoutBackgroundPath");
                                int cutoutX = itemObj.getInteger("cutoutX");
                                int cutoutY = itemObj.getInteger("cutoutY");
                                int transparentInt = itemObj.getInteger("isCutoutTransparent");
                                boolean isCutoutTransparent = transparentInt == 1;
                                // The boolean from isBackgroundColor goes into the
                                // cutoutBackgroundColor field. The colour string from the
                                // "cutoutBackgroundColor" key goes into defCutoutBackgroundColor.
                                int hasBgColorInt = itemObj.getInteger("isBackgroundColor");
                                boolean isCutoutBackgroundColor = hasBgColorInt == 1;
                                String cutoutBackgroundColor = itemObj.getString("cutoutBackgroundColor");
                                int cutoutWidth = itemObj.getInteger("cutoutWidth");
                                int cutoutHeight = itemObj.getInteger("cutoutHeight");
                                int cutoutScale = itemObj.getInteger("cutoutScale");
                                String cutoutFilterName = itemObj.getString("cutoutFilterName");
                                int cutoutStrokePosition = itemObj.getInteger("cutoutStrokePosition");
                                String defCutoutCoverLocalPath = itemObj.getString("cutoutCoverLocalPath");
                                String defCutoutBackgroundLocalPath = itemObj.getString("cutoutBackgroundLocalPath");
                                String defCutoutCoverName = itemObj.getString("cutoutCoverName");
                                String defCutoutBackgroundName = itemObj.getString("cutoutBackgroundName");
                                String defCutoutThumbName = itemObj.getString("cutoutThumbName");
                                String defCutoutThumbLocalPath = itemObj.getString("cutoutThumbLocalPath");
                                int cutoutCenterInt = itemObj.getInteger("isCutoutCenter");
                                boolean isCutoutCenter = cutoutCenterInt == 1;
                                int cutoutStrokeColorPosition = itemObj.getInteger("cutoutStrokeColorPosition");
                                String defCutoutStrokeColor = itemObj.getString("cutoutStrokeColor");
                                int defCutoutRotate = itemObj.getInteger("cutoutRotate");
                                int cutoutShowInt = itemObj.getInteger("isCutoutShow");
                                boolean isCutoutShow = cutoutShowInt == 1;
                                int hotInt = itemObj.getInteger("isHot");
                                isHot = hotInt == 1;
                                // Built with the fixed type string "cutout_stencil" and the
                                // stencil's "name"; purchased is then forced false and remoteData
                                // set to 1 for every new stencil.
                                item = new CutoutStencil(itemId, "cutout_stencil",
                                        itemName);
                                item.versionCode = versionCode;
                                item.needPay = isNeedPay;
                                // groupName comes from the enclosing group's "cutoutStencilGroup"
                                // field, so a stencil always records the group it was listed under
                                // in this JSON.
                                item.groupName = groupName;
                                // downloadPath is filled from the cover path, so it and
                                // defCutoutCoverPath hold the same string.
                                item.downloadPath = defCutoutCoverPath;
                                item.thumbPath = thumbPath;
                                item.purchased = false;
                                item.remoteData = 1;
                                item.cutoutGroupName = cutoutGroupName;
                                item.position = position;
                                item.defCutoutThumbPath = defCutoutThumbPath;
                                item.cutoutThumbHigh = cutoutThumbHigh;
                                item.defCutoutCoverPath = defCutoutCoverPath;
                                item.defCutoutBackgroundPath = defCutoutBackgroundPath;
                                item.defCutoutX = cutoutX;
                                item.defCutoutY = cutoutY;
                                item.cutoutTransparent = isCutoutTransparent;
                                item.cutoutBackgroundColor = isCutoutBackgroundColor;
                                item.defCutoutBackgroundColor = cutoutBackgroundColor;
                                item.defCutoutWidth = cutoutWidth;
                                item.defCutoutHeight = cutoutHeight;
                                item.defCutoutScale = cutoutScale;
                                item.defCutoutFilterName = cutoutFilterName;
                                item.defCutoutStrokePosition = cutoutStrokePosition;
                                item.defCutoutCoverLocalPath = defCutoutCoverLocalPath;
                                item.defCutoutBackgroundLocalPath = defCutoutBackgroundLocalPath;
                                item.defCutoutCoverName = defCutoutCoverName;
                                item.defCutoutBackgroundName = defCutoutBackgroundName;
                                item.defCutoutThumbName = defCutoutThumbName;
                                item.defCutoutThumbLocalPath = defCutoutThumbLocalPath;
                                item.cutoutCenter = isCutoutCenter;
                                item.cutoutStrokeColorPosition = cutoutStrokeColorPosition;
                                item.defCutoutStrokeColor = defCutoutStrokeColor;
                                item.defCutoutRotate = defCutoutRotate;
                                item.defCutoutShow = isCutoutShow;
                                item.hot = isHot;
                                insertItems.add(item);
                            } else {
                                // The same string version check as for groups applies. On update,
                                // name, groupName, purchased, remoteData and the three local-path
                                // fields (defCutoutCoverLocalPath, defCutoutBackgroundLocalPath,
                                // defCutoutThumbLocalPath) keep their stored values; every other
                                // field listed here is overwritten from the JSON.
                                if (!item.versionCode.equals(versionCode)) {
                                    position = itemObj.getInteger("position");
                                    thumbPath = itemObj.getString("thumbPath");
                                    downloadPath = itemObj.getString("downloadPath");
                                    isNeedPay = itemObj.getInteger("needPay") == 1;
                                    String cutoutGroupName = itemObj.getString("cutoutGroupName");
                                    String defCutoutThumbPath = itemObj.getString("cutoutThumbPath");
                                    String cutoutThumbHigh = itemObj.getString("cutoutThumbHigh");
                                    String defCutoutCoverPath = itemObj.getString("cutoutCoverPath");
                                    String defCutoutBackgroundPath = itemObj.getString("cutoutBackgroundPath");
                                    int cutoutX = itemObj.getInteger("cutoutX");
                                    int cutoutY = itemObj.getInteger("cutoutY");
                                    int transparentInt = itemObj.getInteger("isCutoutTransparent");
                                    boolean isCutoutTransparent = transparentInt == 1;
                                    int hasBgColorInt = itemObj.getInteger("isBackgroundColor");
                                    boolean isCutoutBackgroundColor = hasBgColorInt == 1;
                                    String cutoutBackgroundColor = itemObj.getString("cutoutBackgroundColor");
                                    int cutoutWidth = itemObj.getInteger("cutoutWidth");
                                    int cutoutHeight = itemObj.getInteger("cutoutHeight");
                                    int cutoutScale = itemObj.getInteger("cutoutScale");
                                    String cutoutFilterName = itemObj.getString("cutoutFilterName");
                                    int cutoutStrokePosition = itemObj.getInteger("cutoutStrokePosition");
                                    itemObj.getString("cutoutCoverLocalPath");
                                    itemObj.getString("cutoutBackgroundLocalPath");
                                    String defCutoutCoverName = itemObj.getString("cutoutCoverName");
                                    String defCutoutBackgroundName = itemObj.getString("cutoutBackgroundName");
                                    String defCutoutThumbName = itemObj.getString("cutoutThumbName");
                                    itemObj.getString("cutoutThumbLocalPath");
                                    int cutoutCenterInt = itemObj.getInteger("isCutoutCenter");
                                    boolean isCutoutCenter = cutoutCenterInt == 1;
                                    int cutoutStrokeColorPosition = itemObj.getInteger("cutoutStrokeColorPosition");
                                    String defCutoutStrokeColor = itemObj.getString("cutoutStrokeColor");
                                    int defCutoutRotate = itemObj.getInteger("cutoutRotate");
                                    int cutoutShowInt = itemObj.getInteger("isCutoutShow");
                                    boolean isCutoutShow = cutoutShowInt == 1;
                                    int hotInt = itemObj.getInteger("isHot");
                                    isHot = hotInt == 1;
                                    item.versionCode = versionCode;
                                    item.thumbPath = thumbPath;
                                    // As on insert, downloadPath mirrors the cover path from the
                                    // JSON.
                                    item.downloadPath = defCutoutCoverPath;
                                    item.position = position;
                                    item.needPay = isNeedPay;
                                    item.cutoutGroupName = cutoutGroupName;
                                    item.defCutoutThumbPath = defCutoutThumbPath;
                                    item.cutoutThumbHigh = cutoutThumbHigh;
                                    item.defCutoutCoverPath = defCutoutCoverPath;
                                    item.defCutoutBackgroundPath = defCutoutBackgroundPath;
                                    item.defCutoutX = cutoutX;
                                    item.defCutoutY = cutoutY;
                                    item.cutoutTransparent = isCutoutTransparent;
                                    item.cutoutBackgroundColor = isCutoutBackgroundColor;
                                    item.defCutoutBackgroundColor = cutoutBackgroundColor;
                                    item.defCutoutWidth = cutoutWidth;
                                    item.defCutoutHeight = cutoutHeight;
                                    item.defCutoutScale = cutoutScale;
                                    item.defCutoutFilterName = cutoutFilterName;
                                    item.defCutoutStrokePosition = cutoutStrokePosition;
                                    item.defCutoutCoverName = defCutoutCoverName;
                                    item.defCutoutBackgroundName = defCutoutBackgroundName;
                                    item.defCutoutThumbName = defCutoutThumbName;
                                    item.cutoutCenter = isCutoutCenter;
                                    item.cutoutStrokeColorPosition = cutoutStrokeColorPosition;
                                    item.defCutoutStrokeColor = defCutoutStrokeColor;
                                    item.defCutoutRotate = defCutoutRotate;
                                    item.defCutoutShow = isCutoutShow;
                                    item.hot = isHot;
                                    // The edited stored object is queued, not a copy, so the DAO
                                    // receives it with both its kept and its refreshed fields.
                                    updateItems.add(item);
                                }
                            }


                        }
                    }
                }
            }
        }
        // The three batch calls run in one try: new groups, changed groups, then changed stencils.
        // A throw from any of them returns false before any new stencil is written, and unlike the
        // background worker nothing is logged beyond the stack trace.
        try {
            ((StickerDaoImpl) downloadDao).insertCutoutStencilGroups(insertGroups);
            ((StickerDaoImpl) downloadDao).insertStickerGroups(updateGroups);
            ((StickerDaoImpl) downloadDao).insertStickerGroupsByFileName(updateItems);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // 保证插入的数据正常
        for (CutoutStencil itemModel : insertItems) {
            // Each new stencil is inserted on its own so one failure does not block the others.
            // After a throw the id is looked up again: an existing row is overwritten with
            // updateCutoutStencil, and if none is found the stencil is left out for this run.
            try {
                ((StickerDaoImpl) downloadDao).insertCutoutStencil(itemModel);
            } catch (Exception e) {
                e.printStackTrace();
                itemId = itemModel.id;
                if (((StickerDaoImpl) downloadDao).getCutoutStencilById(itemId) != null) {
                    ((StickerDaoImpl) downloadDao).updateCutoutStencil(itemModel);
                }
            }
        }
        // Still true when individual stencil writes failed, because those exceptions are only
        // printed.
        return true;
    }

    /**
     * Returns this instance, making parseConfigFile above the parser the base worker uses.
     */
    @Override
    public final ConfigParser getUpdateHandler() {
        return this;
    }
}
