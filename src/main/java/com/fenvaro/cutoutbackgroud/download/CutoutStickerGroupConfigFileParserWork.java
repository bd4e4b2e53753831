/*
 * Synchronises only the stored sticker groups with the stickerGroup array of a downloaded
 * configuration JSON; stickers inside each group are not read. getUpdateHandler hands this worker
 * out as its own ConfigParser. parseConfig sorts each group into insert, update or delete lists by
 * comparing it with the stored row of the same id, then applies the lists through StickerDaoImpl.
 * The DownloadDao must be a StickerDaoImpl, or the casts throw.
 */
package com.fenvaro.cutoutbackgroud.download;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.WorkerParameters;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import java.util.ArrayList;

import model.StickerGroup;

import parser.ConfigParser;

public class CutoutStickerGroupConfigFileParserWork extends DownLoadConfigFileWorker implements ConfigParser {
    public CutoutStickerGroupConfigFileParserWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final ConfigParser getUpdateHandler() {
        return this;
    }

    /**
     * Returns false when there is no DAO, when stickerGroup is missing, or when a database write
     * throws; otherwise it returns true.
     */
    @Override
    public final boolean parseConfig(JSONObject jsonObject, Context context) {
        boolean result;
        DownloadDao stickerDao = DownloadDatabaseManager.getInstance(context).getDownloadDao();
        if (stickerDao == null) {
            result = false;
        } else {
            JSONArray jsonArray = jsonObject.getJSONArray("stickerGroup");
            if (jsonArray == null) {
                result = false;
            } else {
                ArrayList<StickerGroup> stickerGroupList = new ArrayList<>();
                ArrayList<StickerGroup> updateStickerGroupList = new ArrayList<>();
                ArrayList<StickerGroup> deleteStickerGroupList = new ArrayList<>();


                // Groups with an unchanged versionCode land in none of the three lists and are
                // left alone.
                int size = jsonArray.size();
                for (int i = 0; i < size; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    long id = object.getLong("id");
                    StickerGroup local = ((StickerDaoImpl) stickerDao).getStickerGroupById(id);
                    String name = object.getString("name");
                    String versionCode = object.getString("versionCode");
                    // isDeleted is unboxed from a Boolean, so a group without it throws
                    // NullPointerException. A deleted group is queued only if it is stored.
                    boolean isDeleted = object.getBoolean("isDeleted");
                    if (isDeleted) {
                        if (local != null) {
                            deleteStickerGroupList.add(local);
                        }
                    } else {
                        // A new group copies isLocal from the JSON but always gets downloadType 1
                        // and downloaded false. needPay counts as paid only when it is 1.
                        if (local == null) {
                            boolean needPay = object.getInteger("needPay") == 1;
                            long position = object.getLong("position");
                            String thumbPath = object.getString("thumbPath");
                            String storeImg = object.getString("storeImg");
                            String bgColor = object.getString("bgColor");
                            String enName = object.getString("enName");
                            int shopPosition = object.getInteger("shopPosition");
                            String displayImg = object.getString("displayImg");
                            String modelImg = object.getString("modelImg");
                            int stickerSize = object.getInteger("stickerSize");
                            boolean isLocal = object.getBoolean("isLocal");
                            StickerGroup newStickerGroup = new StickerGroup(id, "sticker", name);
                            newStickerGroup.enName = enName;
                            newStickerGroup.versionCode = versionCode;
                            newStickerGroup.needPay = needPay;
                            newStickerGroup.bgColor = bgColor;
                            newStickerGroup.thumbPath = thumbPath;
                            newStickerGroup.storeImg = storeImg;
                            newStickerGroup.downloaded = false;
                            newStickerGroup.isLocal = isLocal;
                            newStickerGroup.downloadType = 1;
                            newStickerGroup.position = position;
                            newStickerGroup.shopPosition = shopPosition;
                            newStickerGroup.displayImg = displayImg;
                            newStickerGroup.modelImg = modelImg;
                            newStickerGroup.stickerSize = stickerSize;
                            stickerGroupList.add(newStickerGroup);
                        } else if (!TextUtils.equals(local.versionCode, versionCode)) {
                            String storeImg = object.getString("storeImg");
                            String bgColor = object.getString("bgColor");
                            String enName = object.getString("enName");
                            String displayImg = object.getString("displayImg");
                            String modelImg = object.getString("modelImg");
                            int stickerSize = object.getInteger("stickerSize");
                            int shopPosition = object.getInteger("shopPosition");
                            long position = object.getInteger("position");
                            boolean isLocal = object.getBoolean("isLocal");
                            // The server thumbPath applies only to non-local groups, and a changed
                            // thumbPath clears downloaded so the group is fetched again. Local
                            // groups keep their thumbnail and get downloadType 0.
                            if (!isLocal) {
                                String thumbPath = object.getString("thumbPath");
                                if (local.downloaded && !local.thumbPath.equals(thumbPath)) {
                                    local.downloaded = false;
                                }
                                local.thumbPath = thumbPath;
                                local.downloadType = 1;
                            } else {
                                local.downloadType = 0;
                            }
                            local.name = name;
                            local.enName = enName;
                            local.versionCode = versionCode;
                            local.storeImg = storeImg;
                            local.position = position;
                            local.shopPosition = shopPosition;
                            local.bgColor = bgColor;
                            local.isLocal = isLocal;
                            local.displayImg = displayImg;
                            local.modelImg = modelImg;
                            local.stickerSize = stickerSize;
                            updateStickerGroupList.add(local);
                        }
                    }
                }

                // Inserts, updates and deletes run in that order. After the group rows are
                // deleted, deleteStickerGroupByFileName runs with each deleted group's stored
                // name. An exception returns false without undoing the writes made before it.
                try {
                    StickerDaoImpl daoImpl = (StickerDaoImpl) stickerDao;
                    daoImpl.insertStickerGroups(stickerGroupList);
                    daoImpl.updateStickerGroups(updateStickerGroupList);
                    daoImpl.deleteStickerGroups(deleteStickerGroupList);
                    for (StickerGroup group : deleteStickerGroupList) {
                        daoImpl.deleteStickerGroupByFileName(group.name);
                    }
                } catch (Exception ex) {
                    return false;
                }

                result = true;
            }
        }
        return result;
    }
}
