/*
 * Syncs mosaic groups and their mosaics from a downloaded JSON config into the local Room
 * database. parseConfig reads the "mosaicGroup" array and each group's "mosaic" array. It matches
 * every entry against stored rows by id and versionCode and sorts it into add or update lists
 * before writing anything. Groups are looked up with a hand-built Room query whose cursor is
 * mapped into a MosaicGroup, while mosaics use the DAO lookup. The writes then run as three
 * separate transactions on the DAO's database and adapters, followed by one transaction per new
 * mosaic.
 */
package com.fenvaro.lib.photos.mivarex.prepare;

import android.content.Context;
import android.database.Cursor;

import androidx.work.WorkerParameters;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;

import androidx.room.util.DBUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;
import androidx.room.util.CursorUtil;

import java.util.ArrayList;

import androidx.room.RoomSQLiteQuery;

import com.fenvaro.lib.photos.download.bean.Mosaic;
import com.fenvaro.lib.photos.download.bean.MosaicGroup;

import parser.ConfigParser;

/**
 * Serves both as the download worker and as the parser it supplies; it holds no fields, so all
 * working state is local to parseConfig.
 */
public class MosaicConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {

    public MosaicConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns false when the DAO or "mosaicGroup" array is missing, or when one of the three batch
     * transactions throws; otherwise it returns true, even if single mosaic inserts failed. It
     * reaches into StickerDaoImpl's database and adapter fields directly, so the DAO must be that
     * class.
     */
    @Override
    public final boolean parseConfig(JSONObject root, Context context) {
        DownloadDao stickerDao = DownloadDatabaseManager.getInstance(context).getDownloadDao();
        if (stickerDao == null) return false;

        JSONArray groupsArray = root.getJSONArray("mosaicGroup");
        if (groupsArray == null) return false;

        // Nothing is written until every group and mosaic has been read, so an exception while
        // parsing leaves the database as it was.
        ArrayList<MosaicGroup> addMosaicGroupList = new ArrayList<>();
        ArrayList<MosaicGroup> updateMosaicGroupList = new ArrayList<>();
        ArrayList<Mosaic> addMosaicStickerList = new ArrayList<>();
        ArrayList<Mosaic> updateMosaicStickerList = new ArrayList<>();

        for (int i = 0, size = groupsArray.size(); i < size; i++) {
            JSONObject groupObject = groupsArray.getJSONObject(i);
            if (groupObject == null) continue;
            // getInteger returns a boxed Integer, so a missing "id" unboxes null and throws; the
            // same holds for every mosaic id.
            long id = groupObject.getInteger("id");
            String name = groupObject.getString("name");
            String versionCode = groupObject.getString("versionCode");
            StickerDaoImpl stickerDaoImpl = (StickerDaoImpl) stickerDao;
            // Look up the stored mosaic group with this id.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MosaicGroup WHERE id = ?", 1);
            // The query's single placeholder is 1-based, so index 1 binds the group id.
            query.bindLong(1, id);
            // Room's guard that throws when called inside a suspending transaction; the same check
            // precedes each transaction below.
            stickerDaoImpl.database.assertNotSuspendingTransaction();
            // false leaves the cursor uncopied and null gives no cancellation signal, so the
            // cursor is read directly and must be closed here.
            Cursor cursor = DBUtil.query(stickerDaoImpl.database, query, false, null);
            MosaicGroup group;
            try {
                // Column indices are resolved by name before any row is read.
                // getColumnIndexOrThrow throws if any column is absent, and the finally block
                // still closes the cursor.
                int storeImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storeImg");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int mosaicTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mosaicType");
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
                // Only the first matching row is mapped; no row leaves group null, which the code
                // below treats as a new group.
                if (cursor.moveToFirst()) {
                    long storedId = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String downloadType = cursor.getString(downloadTypeIndex);
                    // The constructor takes id, downloadType and fileName in that order, matching
                    // the columns read here; the other fields are assigned after it.
                    group = new MosaicGroup(storedId, downloadType, fileName);
                    group.storeImg = cursor.getString(storeImgIndex);
                    // Booleans are stored as integers, so any non-zero needPay or downloaded value
                    // reads as true.
                    group.needPay = cursor.getInt(needPayIndex) != 0;
                    group.mosaicType = cursor.getInt(mosaicTypeIndex);
                    group.position = cursor.getInt(positionIndex);
                    group.bgColor = cursor.getString(bgColorIndex);
                    group.enName = cursor.getString(enNameIndex);
                    group.downloadPath = cursor.getString(downloadPathIndex);
                    group.downloaded = cursor.getInt(downloadedIndex) != 0;
                    group.localPath = cursor.getString(localPathIndex);
                    group.groupName = cursor.getString(groupNameIndex);
                    group.thumbPath = cursor.getString(thumbPathIndex);
                    group.versionCode = cursor.getString(versionCodeIndex);
                } else {
                    group = null;
                }
            } finally {
                // The cursor is closed and the pooled query released even when a column lookup
                // throws.
                cursor.close();
                query.release();
            }
            // Unknown id: a new group is built from the JSON, marked not downloaded, with
            // mosaicType 1.
            if (group == null) {
                // Only the exact value 1 means paid, so 0 and 2 both give false; a missing field
                // throws on unboxing.
                boolean needPay = 1 == groupObject.getInteger("needPay");
                int position = groupObject.getInteger("position");
                String thumbPath = groupObject.getString("thumbPath");
                String storeImg = groupObject.getString("storeImg");
                String bgColor = groupObject.getString("bgColor");
                String enName = groupObject.getString("enName");
                group = new MosaicGroup(id, "mosaic", name);
                group.enName = enName;
                group.versionCode = versionCode;
                group.needPay = needPay;
                group.bgColor = bgColor;
                group.thumbPath = thumbPath;
                group.storeImg = storeImg;
                group.downloaded = false;
                group.mosaicType = 1;
                group.position = position;
                addMosaicGroupList.add(group);
            } else {
                // Known id: the group is refreshed only when versionCode differs. For example,
                // stored "3" against remote "4" queues an update, while equal codes skip it.
                // needPay, downloaded and the stored name fields stay unchanged.
                if (!group.versionCode.equals(versionCode)) {
                    int position = groupObject.getInteger("position");
                    String thumbPath = groupObject.getString("thumbPath");
                    String storeImg = groupObject.getString("storeImg");
                    String bgColor = groupObject.getString("bgColor");
                    String enName = groupObject.getString("enName");
                    group.enName = enName;
                    group.versionCode = versionCode;
                    group.thumbPath = thumbPath;
                    group.storeImg = storeImg;
                    group.position = position;
                    group.mosaicType = 1;
                    group.bgColor = bgColor;
                    updateMosaicGroupList.add(group);
                }
            }
            // Mosaics are checked even when their group is unchanged, and a group without a
            // "mosaic" array is still queued.
            JSONArray stickerArray = groupObject.getJSONArray("mosaic");
            if (stickerArray == null) continue;
            Mosaic mosaic;
            for (int j = 0, length = stickerArray.size(); j < length; j++) {
                JSONObject stickerObject = stickerArray.getJSONObject(j);
                if (stickerObject == null) continue;
                long stickerId = stickerObject.getInteger("id");
                String stickerName = stickerObject.getString("name");
                String stickerVersionCode = stickerObject.getString("versionCode");
                // Mosaics are fetched through the DAO method rather than a hand-built query.
                mosaic = stickerDaoImpl.getMosaicById(stickerId);
                if (mosaic == null) {
                    int position = stickerObject.getInteger("position");
                    String thumbPath = stickerObject.getString("thumbPath");
                    String downloadPath = stickerObject.getString("downloadPath");
                    boolean needPay = 1 == stickerObject.getInteger("needPay");
                    int isHot = stickerObject.getInteger("isHot");
                    String mosaicHeightThumb = stickerObject.getString("mosaicHeightThumb");
                    mosaic = new Mosaic(stickerId, "mosaic", stickerName);
                    mosaic.versionCode = stickerVersionCode;
                    mosaic.needPay = needPay;
                    mosaic.groupName = name;
                    mosaic.downloadPath = downloadPath;
                    mosaic.thumbPath = thumbPath;
                    mosaic.downloaded = false;
                    mosaic.mosaicType = 1;
                    mosaic.position = position;
                    mosaic.mosaicHeightThumb = mosaicHeightThumb;
                    // Only isHot equal to 1 marks the mosaic hot; any other number gives false.
                    mosaic.isHot = 1 == isHot;
                    addMosaicStickerList.add(mosaic);
                } else {
                    // A changed mosaic takes the new needPay, isHot and mosaicHeightThumb;
                    // mosaicType, groupName and downloaded stay as stored.
                    if (!mosaic.versionCode.equals(stickerVersionCode)) {
                        int position = stickerObject.getInteger("position");
                        String thumbPath = stickerObject.getString("thumbPath");
                        String downloadPath = stickerObject.getString("downloadPath");
                        boolean needPay = 1 == stickerObject.getInteger("needPay");
                        int isHot = stickerObject.getInteger("isHot");
                        String mosaicHeightThumb = stickerObject.getString("mosaicHeightThumb");
                        mosaic.versionCode = stickerVersionCode;
                        mosaic.thumbPath = thumbPath;
                        mosaic.downloadPath = downloadPath;
                        mosaic.position = position;
                        mosaic.needPay = needPay;
                        mosaic.isHot = 1 == isHot;
                        mosaic.mosaicHeightThumb = mosaicHeightThumb;
                        updateMosaicStickerList.add(mosaic);
                    }
                }
            }
        }

        // Group inserts, group updates and mosaic updates each run in their own transaction. A
        // step commits only if setTransactionSuccessful ran before endTransaction, so an exception
        // rolls back just that step; earlier steps stay committed, and the method returns false.
        try {
            StickerDaoImpl groupInsertDao = (StickerDaoImpl) stickerDao;
            groupInsertDao.database.assertNotSuspendingTransaction();
            groupInsertDao.database.beginTransaction();
            try {
                // The whole list goes through the DAO's insert adapter in one call; an empty list
                // still opens and commits a transaction.
                groupInsertDao.mosaicGroupInsertAdapter.insert(addMosaicGroupList);
                groupInsertDao.database.setTransactionSuccessful();
            } finally {
                groupInsertDao.database.endTransaction();
            }
            StickerDaoImpl groupUpdateDao = (StickerDaoImpl) stickerDao;
            groupUpdateDao.database.assertNotSuspendingTransaction();
            groupUpdateDao.database.beginTransaction();
            try {
                // handleMultiple applies the update adapter to every entity in the list.
                groupUpdateDao.mosaicGroupUpdateAdapter.handleMultiple(updateMosaicGroupList);
                groupUpdateDao.database.setTransactionSuccessful();
            } finally {
                groupUpdateDao.database.endTransaction();
            }
            StickerDaoImpl stickerUpdateDao = (StickerDaoImpl) stickerDao;
            stickerUpdateDao.database.assertNotSuspendingTransaction();
            stickerUpdateDao.database.beginTransaction();
            try {
                // Mosaic updates run last, after both group steps have committed.
                stickerUpdateDao.mosaicUpdateAdapter.handleMultiple(updateMosaicStickerList);
                stickerUpdateDao.database.setTransactionSuccessful();
            } finally {
                stickerUpdateDao.database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Each new mosaic gets its own transaction, so a failed insert rolls back only that mosaic
        // and the loop continues.
        for (Mosaic mosaic : addMosaicStickerList) {
            try {
                StickerDaoImpl insertDao = (StickerDaoImpl) stickerDao;
                insertDao.database.assertNotSuspendingTransaction();
                insertDao.database.beginTransaction();
                try {
                    insertDao.mosaicInsertAdapter.insert(mosaic);
                    insertDao.database.setTransactionSuccessful();
                } finally {
                    insertDao.database.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Insert failed: update the stored mosaic if it already exists.
                long id = mosaic.id;
                // On failure, an existing row with the same id is updated instead; with no such
                // row the mosaic is dropped. An exception from this fallback is not caught.
                StickerDaoImpl lookupDao = (StickerDaoImpl) stickerDao;
                Mosaic m = lookupDao.getMosaicById(id);
                if (m != null) {
                    lookupDao.updateMosaic(mosaic);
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
