/*
 * Synchronises stored sticker groups and their stickers with a downloaded configuration JSON.
 * getUpdateHandler hands this worker out as its own ConfigParser. parseConfig first walks every
 * group and its nested stickers, compares each with the stored row of the same id, and sorts it
 * into insert, update or delete lists without writing anything. Only after that walk does it apply
 * the lists through StickerDaoImpl. The DownloadDao from DownloadDatabaseManager must be a
 * StickerDaoImpl, or the casts throw ClassCastException.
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

import java.io.File;
import java.util.ArrayList;

import model.StickerGroup;
import model.StickerItem;

import parser.ConfigParser;

public class CutoutStickerConfigFileParserWork extends DownLoadConfigFileWorker implements ConfigParser {
    public CutoutStickerConfigFileParserWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final ConfigParser getUpdateHandler() {
        return this;
    }

    /**
     * Returns false without writing when there is no DAO or no stickerGroup array, and also when
     * any batch write throws. Otherwise it returns true once every new sticker insert has either
     * succeeded or been handled in its catch block.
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
                // Each group or sticker lands in at most one list: new rows, rows whose
                // versionCode changed, or stored rows the server marks deleted. Rows with an
                // unchanged versionCode go in none and stay untouched.
                ArrayList<StickerGroup> stickerGroupList = new ArrayList<>();
                ArrayList<StickerGroup> updateStickerGroupList = new ArrayList<>();
                ArrayList<StickerGroup> deleteStickerGroupList = new ArrayList<>();

                ArrayList<StickerItem> stickerList = new ArrayList<>();
                ArrayList<StickerItem> updateStickerList = new ArrayList<>();
                ArrayList<StickerItem> deleteStickerList = new ArrayList<>();


                int size = jsonArray.size();
                for (int i = 0; i < size; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    // getLong returns a boxed Long that is unboxed here, so a group without an id
                    // throws NullPointerException. The same holds for isDeleted below.
                    long id = object.getLong("id");
                    StickerDaoImpl daoImpl = (StickerDaoImpl) stickerDao;
                    StickerGroup local = daoImpl.getStickerGroupById(id);
                    String name = object.getString("name");
                    String versionCode = object.getString("versionCode");
                    boolean isDeleted = object.getBoolean("isDeleted");
                    // A deleted group is queued only if it is stored. local keeps the lookup
                    // result, so its stickers below still see the stored group, or null when there
                    // was none.
                    if (isDeleted) {
                        if (local != null) {
                            deleteStickerGroupList.add(local);
                        }
                    } else {
                        if (local == null) {
                            boolean needPay = object.getInteger("needPay") == 1;
                            long position = object.getLong("position");
                            String thumbPath = object.getString("thumbPath");
                            String storeImg = object.getString("storeImg");
                            String bgColor = object.getString("bgColor");
                            String enName = object.getString("enName");
                            int shopPosition = object.getInteger("shopPosition");
                            StickerGroup newStickerGroup = new StickerGroup(id, "sticker", name);
                            newStickerGroup.enName = enName;
                            newStickerGroup.versionCode = versionCode;
                            newStickerGroup.needPay = needPay;
                            newStickerGroup.bgColor = bgColor;
                            newStickerGroup.thumbPath = thumbPath;
                            newStickerGroup.storeImg = storeImg;
                            // This downloaded = false also makes every changed sticker of a newly
                            // created group reset its own downloaded flag in the sticker loop
                            // below.
                            newStickerGroup.downloaded = false;
                            newStickerGroup.downloadType = 1;
                            newStickerGroup.position = position;
                            newStickerGroup.shopPosition = shopPosition;
                            stickerGroupList.add(newStickerGroup);
                            // Pointing local at the new object lets the sticker loop read its
                            // isLocal and downloaded flags as if the group were already stored.
                            local = newStickerGroup;
                        } else if (!TextUtils.equals(local.versionCode, versionCode)) {
                            String storeImg = object.getString("storeImg");
                            String bgColor = object.getString("bgColor");
                            String enName = object.getString("enName");
                            int shopPosition = object.getInteger("shopPosition");
                            long position = object.getInteger("position");
                            boolean isLocal = object.getBoolean("isLocal");
                            // A non-local group takes its thumbnail from the server. A changed
                            // thumbPath clears downloaded so the group is fetched again:
                            // downloaded true with a.png, then b.png arrives, gives downloaded
                            // false. A local group keeps its thumbPath and gets downloadType 0.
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
                            updateStickerGroupList.add(local);
                        }
                    }

                    // Stickers of the group are processed whether or not the group itself is deleted
                    JSONArray stickerArray = object.getJSONArray("sticker");
                    if (stickerArray != null) {
                        int stickerSize = stickerArray.size();
                        for (int k = 0; k < stickerSize; k++) {
                            JSONObject stickerObject = stickerArray.getJSONObject(k);
                            if (stickerObject == null) {
                                continue;
                            }

                            // getLongValue yields 0 for a missing sticker id instead of throwing,
                            // unlike the group id.
                            long stickerId = stickerObject.getLongValue("id");
                            String stickerName = stickerObject.getString("name");
                            String stickerVersionCode = stickerObject.getString("versionCode");
                            StickerItem stickerLocal = daoImpl.getStickerById(stickerId);
                            boolean deleted = stickerObject.getBoolean("isDeleted");
                            // The downloaded file is removed from disk at once, before any
                            // database delete runs, and the result of File.delete is ignored.
                            if (deleted) {
                                if (stickerLocal != null) {
                                    deleteStickerList.add(stickerLocal);
                                    if (stickerLocal.downloaded && stickerLocal.localPath != null) {
                                        File file = new File(stickerLocal.localPath);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                }
                            } else {
                                if (stickerLocal == null) {
                                    long stickerPosition = stickerObject.getLong("position");
                                    String thumbPath = stickerObject.getString("thumbPath");
                                    String downloadPath = stickerObject.getString("downloadPath");
                                    boolean isSvg = stickerObject.getBoolean("isSvg");
                                    StickerItem newStickerItem = new StickerItem(stickerId, "sticker", stickerName);
                                    newStickerItem.versionCode = stickerVersionCode;
                                    newStickerItem.groupName = name;
                                    newStickerItem.downloadPath = downloadPath;
                                    newStickerItem.thumbPath = thumbPath;
                                    newStickerItem.downloaded = false;
                                    newStickerItem.downloadType = 1;
                                    newStickerItem.isSvg = isSvg;
                                    newStickerItem.position = stickerPosition;

                                    stickerList.add(newStickerItem);
                                } else if (!TextUtils.equals(stickerLocal.versionCode, stickerVersionCode)) {
                                    long stickerPosition = stickerObject.getLong("position");
                                    boolean isSvg = stickerObject.getBoolean("isSvg");
                                    // local is null only for a deleted group with no stored row.
                                    // Paths come from the server unless the group is flagged
                                    // isLocal. downloaded is cleared whenever the group is not
                                    // downloaded, which always holds for a group created in this
                                    // run.
                                    if (local != null && !local.isLocal) {
                                        String thumbPath = stickerObject.getString("thumbPath");
                                        String downloadPath = stickerObject.getString("downloadPath");
                                        stickerLocal.thumbPath = thumbPath;
                                        stickerLocal.downloadPath = downloadPath;
                                    }
                                    if (local != null && !local.downloaded) {
                                        stickerLocal.downloaded = false;
                                    }
                                    stickerLocal.isSvg = isSvg;
                                    stickerLocal.groupName = name;
                                    stickerLocal.versionCode = stickerVersionCode;
                                    stickerLocal.position = stickerPosition;
                                    updateStickerList.add(stickerLocal);
                                }
                            }
                        }
                    }
                }

                // Order: new groups, changed groups, deleted groups, changed stickers (through
                // insertStickersBatch), deleted stickers. An exception returns false without
                // undoing earlier writes here, and deleted sticker files are already gone.
                try {
                    StickerDaoImpl daoImpl = (StickerDaoImpl) stickerDao;
                    daoImpl.insertStickerGroupsBatch(stickerGroupList);
                    daoImpl.updateStickerGroups(updateStickerGroupList);

                    daoImpl.deleteStickerGroups(deleteStickerGroupList);
                    daoImpl.insertStickersBatch(updateStickerList);
                    daoImpl.deleteStickers(deleteStickerList);
                } catch (Exception ex) {
                    return false;
                }

                // New stickers are inserted one at a time so one failure does not stop the rest.
                // After a failure the id is looked up, and insertSticker is called once more only
                // if that id is now stored. An exception from that second call leaves parseConfig.
                for (StickerItem item : stickerList) {
                    try {
                        ((StickerDaoImpl) stickerDao).insertSticker(item);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        long localId = item.id;
                        StickerDaoImpl daoImpl = (StickerDaoImpl) stickerDao;
                        if (daoImpl.getStickerById(localId) != null) {
                            daoImpl.insertSticker(item);
                        }
                    }
                }
                return true;
            }
        }
        return result;
    }
}
