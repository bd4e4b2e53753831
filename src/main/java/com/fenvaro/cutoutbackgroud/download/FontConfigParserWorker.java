/*
 * Synchronises stored font groups and fonts with the fontGroup array of a downloaded configuration
 * JSON. getUpdateHandler returns this worker as its own ConfigParser. parseConfig walks each group
 * and its nested font array. It finds the stored group with a raw Room query on the FontGroup
 * table and the stored font through getFontById, then sorts each entry into an insert or update
 * list. There is no delete path. The lists are written through StickerDaoImpl's database and
 * adapters, each step in its own transaction, and new fonts are inserted one by one at the end.
 */
package com.fenvaro.cutoutbackgroud.download;

import android.content.Context;
import android.database.Cursor;

import androidx.work.WorkerParameters;

import androidx.room.util.DBUtil;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;
import androidx.room.util.CursorUtil;

import java.util.ArrayList;

import androidx.room.RoomSQLiteQuery;

import com.fenvaro.lib.photos.download.bean.Font;
import com.fenvaro.lib.photos.download.bean.FontGroup;

import parser.ConfigParser;

public class FontConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {
    public FontConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final ConfigParser getUpdateHandler() {
        return this;
    }

    /**
     * Returns false when there is no DAO, when fontGroup is missing, or when one of the three bulk
     * transactions throws. Otherwise it returns true after the per-font inserts.
     */
    @Override
    public final boolean parseConfig(JSONObject jsonObject, Context context) {
        boolean result;
        DownloadDao stickerDao = DownloadDatabaseManager.getInstance(context).getDownloadDao();
        if (stickerDao == null) {
            result = false;
        } else {
            JSONArray jsonArray = jsonObject.getJSONArray("fontGroup");
            if (jsonArray == null) {
                result = false;
            } else {
                // Rows whose versionCode is unchanged land in neither list and are left as stored.
                ArrayList<FontGroup> fontGroupList = new ArrayList<>();
                ArrayList<FontGroup> updateFontGroupList = new ArrayList<>();

                ArrayList<Font> fontList = new ArrayList<>();
                ArrayList<Font> updateFontList = new ArrayList<>();

                int size = jsonArray.size();
                for (int i = 0; i < size; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    // The group id is read with getInteger and widened to long, so a missing id
                    // throws NullPointerException on unboxing.
                    long id = object.getInteger("id");
                    String name = object.getString("name");
                    String versionCode = object.getString("versionCode");
                    StickerDaoImpl daoImpl = (StickerDaoImpl) stickerDao;
                    // Read the stored font group with this id, if any
                    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM FontGroup WHERE id = ?", 1);
                    query.bindLong(1, id);
                    // Room's check that this blocking query is not run inside a suspending
                    // transaction.
                    daoImpl.database.assertNotSuspendingTransaction();
                    // false asks DBUtil not to copy the cursor, and null passes no cancellation
                    // signal.
                    Cursor cursor = DBUtil.query(daoImpl.database, query, false, null);
                    FontGroup local;
                    try {
                        // Column indexes are resolved before any row is read, so a FontGroup table
                        // missing one of these columns throws even when no row matches the id.
                        int storeImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storeImg");
                        int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                        int fontTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fontType");
                        int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                        int bgColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bgColor");
                        int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "enName");
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                        int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                        int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                        int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                        int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                        int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                        int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                        int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                        // Only the first row is read. The stored fileName and downloadType columns
                        // fill the constructor's name and type slots, where a new group below
                        // passes the JSON name and the literal font.
                        if (cursor.moveToFirst()) {
                            long localId = cursor.getLong(idIndex);
                            String fileName = cursor.getString(fileNameIndex);
                            String downloadType = cursor.getString(downloadTypeIndex);
                            local = new FontGroup(localId, downloadType, fileName);
                            local.storeImg = cursor.getString(storeImgIndex);
                            // needPay and downloaded are stored as integers, and any non-zero
                            // value means true.
                            local.needPay = cursor.getInt(needPayIndex) != 0;
                            local.fontType = cursor.getInt(fontTypeIndex);
                            local.position = cursor.getInt(positionIndex);
                            local.bgColor = cursor.getString(bgColorIndex);
                            local.enName = cursor.getString(enNameIndex);
                            local.downloadPath = cursor.getString(downloadPathIndex);
                            local.downloaded = cursor.getInt(downloadedIndex) != 0;
                            local.localPath = cursor.getString(localPathIndex);
                            local.groupName = cursor.getString(groupNameIndex);
                            local.thumbPath = cursor.getString(thumbPathIndex);
                            local.versionCode = cursor.getString(versionCodeIndex);
                        } else {
                            local = null;
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }
                    // A new group gets fontType 1 and downloaded false. needPay counts as paid
                    // only when it is 1.
                    if (local == null) {
                        boolean needPay = object.getInteger("needPay") == 1;
                        int position = object.getInteger("position");
                        String thumbPath = object.getString("thumbPath");
                        String storeImg = object.getString("storeImg");
                        String bgColor = object.getString("bgColor");
                        String enName = object.getString("enName");
                        FontGroup newFontGroup = new FontGroup(id, "font", name);
                        newFontGroup.enName = enName;
                        newFontGroup.versionCode = versionCode;
                        newFontGroup.needPay = needPay;
                        newFontGroup.bgColor = bgColor;
                        newFontGroup.thumbPath = thumbPath;
                        newFontGroup.storeImg = storeImg;
                        newFontGroup.downloaded = false;
                        newFontGroup.fontType = 1;
                        newFontGroup.position = position;
                        fontGroupList.add(newFontGroup);
                    } else if (!local.versionCode.equals(versionCode)) {
                        int position = object.getInteger("position");
                        String thumbPath = object.getString("thumbPath");
                        String storeImg = object.getString("storeImg");
                        String bgColor = object.getString("bgColor");
                        String enName = object.getString("enName");
                        local.enName = enName;
                        local.versionCode = versionCode;
                        local.thumbPath = thumbPath;
                        local.storeImg = storeImg;
                        local.position = position;
                        local.fontType = 1;
                        local.bgColor = bgColor;
                        updateFontGroupList.add(local);
                    }

                    // Fonts are read whether their group was new, changed or unchanged, and are
                    // matched to stored rows by id alone.
                    JSONArray stickerArray = object.getJSONArray("font");
                    if (stickerArray != null) {
                        int stickerSize = stickerArray.size();
                        for (int k = 0; k < stickerSize; k++) {
                            JSONObject stickerObject = stickerArray.getJSONObject(k);
                            if (stickerObject == null) {
                                continue;
                            }

                            // Font ids, like group ids, are read with getInteger and widened, so a
                            // font without an id throws on unboxing.
                            long stickerId = stickerObject.getInteger("id");
                            String stickerName = stickerObject.getString("name");
                            String stickerVersionCode = stickerObject.getString("versionCode");
                            Font stickerLocal = daoImpl.getFontById(stickerId);
                            // needPay and isHot arrive as integers, and only 1 counts as true. New
                            // fonts get fontType 1, downloaded false and the group's name as
                            // groupName.
                            if (stickerLocal == null) {
                                int position = stickerObject.getInteger("position");
                                String thumbPath = stickerObject.getString("thumbPath");
                                String downloadPath = stickerObject.getString("downloadPath");
                                boolean needPay = stickerObject.getInteger("needPay") == 1;
                                int ishot = stickerObject.getInteger("isHot");
                                String fontName = stickerObject.getString("fontName");
                                int shopPosition = stickerObject.getInteger("shopPosition");
                                Font newSticker = new Font(stickerId, "font", stickerName);
                                newSticker.versionCode = stickerVersionCode;
                                newSticker.groupName = name;
                                newSticker.downloadPath = downloadPath;
                                newSticker.thumbPath = thumbPath;
                                newSticker.position = position;
                                newSticker.needPay = needPay;
                                newSticker.downloaded = false;
                                newSticker.fontType = 1;
                                newSticker.isHot = ishot == 1;
                                newSticker.fontName = fontName;
                                newSticker.shopPosition = shopPosition;
                                fontList.add(newSticker);
                            } else if (!stickerLocal.versionCode.equals(stickerVersionCode)) {
                                int position = stickerObject.getInteger("position");
                                String thumbPath = stickerObject.getString("thumbPath");
                                String downloadPath = stickerObject.getString("downloadPath");
                                boolean needPay = stickerObject.getInteger("needPay") == 1;
                                int ishot = stickerObject.getInteger("isHot");
                                String fontName = stickerObject.getString("fontName");
                                int shopPosition = stickerObject.getInteger("shopPosition");
                                stickerLocal.versionCode = stickerVersionCode;
                                stickerLocal.thumbPath = thumbPath;
                                stickerLocal.downloadPath = downloadPath;
                                stickerLocal.position = position;
                                stickerLocal.needPay = needPay;
                                stickerLocal.isHot = ishot == 1;
                                stickerLocal.fontName = fontName;
                                stickerLocal.shopPosition = shopPosition;
                                updateFontList.add(stickerLocal);
                            }
                        }
                    }
                }

                // Three separate transactions apply new groups, changed groups and changed fonts,
                // in that order. Each commits on its own, so if a later one throws, the earlier
                // ones stay committed while the method returns false. setTransactionSuccessful
                // must precede endTransaction in each, or that step is rolled back.
                try {
                    StickerDaoImpl daoImpl = (StickerDaoImpl) stickerDao;
                    daoImpl.database.assertNotSuspendingTransaction();
                    daoImpl.database.beginTransaction();
                    try {
                        daoImpl.fontGroupInsertAdapter.insert(fontGroupList);
                        daoImpl.database.setTransactionSuccessful();
                    } finally {
                        daoImpl.database.endTransaction();
                    }
                    daoImpl.database.assertNotSuspendingTransaction();
                    daoImpl.database.beginTransaction();
                    try {
                        daoImpl.fontGroupUpdateAdapter.handleMultiple(updateFontGroupList);
                        daoImpl.database.setTransactionSuccessful();
                    } finally {
                        daoImpl.database.endTransaction();
                    }
                    daoImpl.database.assertNotSuspendingTransaction();
                    daoImpl.database.beginTransaction();
                    try {
                        daoImpl.fontUpdateAdapter.handleMultiple(updateFontList);
                        daoImpl.database.setTransactionSuccessful();
                    } finally {
                        daoImpl.database.endTransaction();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }

                // Each new font is inserted in a transaction of its own, so one failure does not
                // stop the rest. After a failed insert the id is looked up again, and updateFont
                // is called with the new font if that id is already stored. An exception from that
                // lookup or update leaves parseConfig.
                for (Font font : fontList) {
                    StickerDaoImpl daoImpl = (StickerDaoImpl) stickerDao;
                    try {
                        daoImpl.database.assertNotSuspendingTransaction();
                        daoImpl.database.beginTransaction();
                        try {
                            daoImpl.fontInsertAdapter.insert(font);
                            daoImpl.database.setTransactionSuccessful();
                        } finally {
                            daoImpl.database.endTransaction();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        long localId = font.id;
                        Font sticker = daoImpl.getFontById(localId);
                        if (sticker != null) {
                            daoImpl.updateFont(font);
                        }
                    }
                }
                return true;
            }
        }
        return result;
    }
}
