/*
 * Downloads one asset file in the background with WorkManager and records the result in the app's
 * Room database. enqueueDownload builds a CDN URL and an origin URL from an item's downloadPath,
 * puts them into the work's input Data together with the path and type, and schedules a one-time
 * request that needs a connected network. When the worker runs, runWork reads that Data back,
 * loads the matching row from the table chosen by downloadType, and gets a target file from the
 * base class. It tries the CDN URL and then the origin URL, and writes the new download state back
 * through the same DAO. The input keys written in enqueueDownload must stay identical to the ones
 * read in runWork.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import androidx.room.util.CursorUtil;

import app.imageload.AppConfig;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;

import okhttp3.OkHttpClient;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.DownloadItem;
import com.fenvaro.lib.photos.download.bean.Font;
import com.fenvaro.lib.photos.download.bean.FreeSticker;
import com.fenvaro.lib.photos.download.bean.Mosaic;
import com.fenvaro.lib.photos.download.bean.PosterSticker;
import com.fenvaro.lib.photos.download.bean.SplicingSticker;
import com.fenvaro.lib.photos.download.bean.Sticker;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;

/**
 * Worker for a single asset, built on BaseDownLoadWork. It uses the base class's
 * createDownloadFile and downloadFileWithProgress helpers, and this class schedules its own
 * requests through the static enqueueDownload.
 */
public class DownLoadSingleFileWork extends BaseDownLoadWork {
    /**
     * By default WorkManager creates workers through this two-argument constructor, so the
     * signature must stay as it is unless a custom WorkerFactory builds the worker.
     */
    public DownLoadSingleFileWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Schedules the download of one item and returns LiveData that tracks that request's WorkInfo.
     * Callers can watch its state and progress, including the download-state value that runWork
     * sets on failure. The item's downloadPath and downloadType must be set, because runWork fails
     * at once when either one is missing from the input.
     */
    public static LiveData<WorkInfo> enqueueDownload(Context context, DownloadItem downloadItem) {
        String keyUrl, keyUrlCdn;
        // Picks the host prefixes by region. Outside the China region the CDN and origin prefixes
        // differ, so the fallback in runWork really contacts a second host. Inside it both
        // prefixes are the same, so the second attempt repeats the same URL. For example, the path
        // "stickers/a.png" becomes the CDN prefix followed by "stickers/a.png".
        if (AppConfig.isChinaRegion) {
            keyUrl = "https://assets-cn.example/photolib/" + downloadItem.downloadPath;
            keyUrlCdn = "https://assets-cn.example/photolib/" + downloadItem.downloadPath;
        } else {
            keyUrl = "https://assets.example/photolib/" + downloadItem.downloadPath;
            keyUrlCdn = "https://cdn.example/photolib/" + downloadItem.downloadPath;
        }
        // Uses the application context so that the WorkManager lookup does not hold on to a
        // shorter-lived context such as an Activity.
        Context applicationContext = context.getApplicationContext();
        LinkedHashSet<Constraints.ContentUriTrigger> contentUriTriggers = new LinkedHashSet<>();
        // A connected network is the only real requirement here. The four boolean flags turn off
        // the charging, idle, battery and storage conditions. The trigger set is empty on every
        // API level, so content URI triggers play no part.
        Constraints constraints = new Constraints(NetworkType.CONNECTED,
                false, false, false,
                false, -1, -1,
                Build.VERSION.SDK_INT >= 24 ? CollectionsKt.toSet(contentUriTriggers) : (Set) EmptySet.INSTANCE);

        // These four keys make up the contract with runWork. key-uri, downloadPath and
        // downloadType are required there, and downloadPathCdn is read for the first download
        // attempt.
        Data inputData = new Data.Builder()
                .putString("key-uri", keyUrl)
                .putString("downloadPathCdn", keyUrlCdn)
                .putString("downloadPath", downloadItem.downloadPath)
                .putString("downloadType", downloadItem.downloadType)
                .build();

        // Tagging the request with the downloadPath lets other code find or cancel the work for
        // one asset through WorkManager's tag queries, without knowing the request id.
        OneTimeWorkRequest confirmWork = new OneTimeWorkRequest.Builder(DownLoadSingleFileWork.class)
                .setConstraints(constraints)
                .setInputData(inputData)
                .addTag(downloadItem.downloadPath).build();

        WorkManager stickerDownloader = WorkManager.getInstance(applicationContext);
        stickerDownloader.enqueue(confirmWork);
        // The id comes from the request built just above, so the LiveData follows this exact
        // enqueue and not other work that shares the same tag.
        return stickerDownloader.getWorkInfoByIdLiveData(confirmWork.getId());
    }

    /**
     * Runs the download for the input set by enqueueDownload. The steps are: validate the input,
     * load the database row, create the target file, try the CDN and then the origin, and persist
     * the new state. Every early exit returns failure without touching the database. A row is
     * updated only after at least one download attempt has finished.
     */
    @Override
    public final ListenableWorker.Result runWork(OkHttpClient coroutineScope, Context applicationContext) {
        Data inputData = getInputData();
        String keyUri = inputData.getString("key-uri");
        String downloadPath = inputData.getString("downloadPath");
        String downloadType = inputData.getString("downloadType");
        String keyUriCdn = inputData.getString("downloadPathCdn");
        // downloadPathCdn is not part of this check, so only the three keys needed for the lookup
        // and the fallback URL decide whether the work starts at all.
        if (keyUri == null || downloadPath == null || downloadType == null) {
            return Result.failure();
        }
        // Every downloadType branch below casts this DAO to StickerDaoImpl. The database manager
        // must therefore hand out that implementation, or the cast throws ClassCastException.
        DownloadDatabaseManager instance = DownloadDatabaseManager.getInstance(applicationContext);
        DownloadDao downloadDao = instance.getDownloadDao();
        if (downloadDao == null) {
            return Result.failure();
        }
        // Stays null when downloadType matches no branch or the lookup finds no row, and the null
        // check after the branches turns both cases into failure.
        DownloadItem downloadItem = null;
        if (downloadType.equals("sticker")) {
            StickerDaoImpl stickerDao = (StickerDaoImpl) downloadDao;
            // Room keeps a pool of RoomSQLiteQuery objects. acquire takes one with a single bind
            // slot, and the release in the finally block gives it back. Without that release the
            // pooled query would never be reused.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Sticker WHERE downloadPath = ?", 1);
            query.bindString(1, downloadPath);
            // Room's guard throws if this blocking query runs inside a suspending transaction on
            // this thread.
            stickerDao.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(stickerDao.database, query, false);
            try {
                // getColumnIndexOrThrow throws IllegalArgumentException when the Sticker table
                // lacks a column. Any schema change must keep all fourteen names, or this branch
                // fails before it reads a single row.
                int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                int lastClickTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastClickTime");
                int clickCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clickCount");
                int isSvgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSvg");
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                // Only the first matching row is used. If several rows share a downloadPath, the
                // rest are ignored, and an empty result leaves downloadItem null.
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String itemDownloadType = cursor.getString(downloadTypeIndex);
                    // The id, downloadType and fileName go through the constructor, and the
                    // remaining columns are copied onto public fields. In this table position,
                    // lastClickTime and clickCount are read as longs.
                    Sticker stickerItem = new Sticker(id, itemDownloadType, fileName);
                    stickerItem.type = cursor.getInt(typeIndex);
                    stickerItem.position = cursor.getLong(positionIndex);
                    stickerItem.lastClickTime = cursor.getLong(lastClickTimeIndex);
                    stickerItem.clickCount = cursor.getLong(clickCountIndex);
                    // SQLite has no boolean type, so flags are stored as integers and any non-zero
                    // value maps to true. For example, 1 gives true and 0 gives false.
                    stickerItem.isSvg = cursor.getInt(isSvgIndex) != 0;
                    stickerItem.downloadPath = cursor.getString(downloadPathIndex);
                    stickerItem.downloaded = cursor.getInt(downloadedIndex) != 0;
                    stickerItem.localPath = cursor.getString(localPathIndex);
                    stickerItem.groupName = cursor.getString(groupNameIndex);
                    stickerItem.thumbPath = cursor.getString(thumbPathIndex);
                    stickerItem.versionCode = cursor.getString(versionCodeIndex);
                    downloadItem = stickerItem;
                }
            } finally {
                // The cursor is closed before the query goes back to the pool. Both steps sit in
                // finally, so they still run when a missing column throws.
                cursor.close();
                query.release();
            }
        } else if (downloadType.equals("free_background")) {
            // Same lookup pattern as the sticker branch, against the FreeSticker table. This table
            // adds freeType, needPay, progress, downloadState and isHot to the shared columns and
            // has no click statistics.
            StickerDaoImpl stickerDao = (StickerDaoImpl) downloadDao;
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM FreeSticker WHERE downloadPath = ?", 1);
            query.bindString(1, downloadPath);
            stickerDao.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(stickerDao.database, query, false);
            try {
                int freeTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "freeType");
                int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
                int isHotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                // As in every branch, a missing row leaves downloadItem null and the worker fails.
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String itemDownloadType = cursor.getString(downloadTypeIndex);
                    FreeSticker freeSticker = new FreeSticker(id, itemDownloadType, fileName);
                    freeSticker.freeType = cursor.getInt(freeTypeIndex);
                    // In this table position is read as an int, unlike the long used for Sticker.
                    freeSticker.position = cursor.getInt(positionIndex);
                    freeSticker.needPay = cursor.getInt(needPayIndex) != 0;
                    freeSticker.progress = cursor.getInt(progressIndex);
                    freeSticker.downloadState = cursor.getInt(downloadStateIndex);
                    freeSticker.isHot = cursor.getInt(isHotIndex) != 0;
                    freeSticker.downloadPath = cursor.getString(downloadPathIndex);
                    freeSticker.downloaded = cursor.getInt(downloadedIndex) != 0;
                    freeSticker.localPath = cursor.getString(localPathIndex);
                    freeSticker.groupName = cursor.getString(groupNameIndex);
                    freeSticker.thumbPath = cursor.getString(thumbPathIndex);
                    freeSticker.versionCode = cursor.getString(versionCodeIndex);
                    downloadItem = freeSticker;
                }
            } finally {
                cursor.close();
                query.release();
            }
        } else if (downloadType.equals("poster_cover")) {
            // The PosterSticker lookup mirrors the FreeSticker one, with posterType in the place
            // of freeType.
            StickerDaoImpl stickerDao = (StickerDaoImpl) downloadDao;
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PosterSticker WHERE downloadPath = ?", 1);
            query.bindString(1, downloadPath);
            stickerDao.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(stickerDao.database, query, false);
            try {
                // The first column index is the type field specific to each table. It is read in
                // the same way as in the other branches.
                int posterTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "posterType");
                int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
                int isHotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String itemDownloadType = cursor.getString(downloadTypeIndex);
                    PosterSticker posterSticker = new PosterSticker(id, itemDownloadType, fileName);
                    posterSticker.posterType = cursor.getInt(posterTypeIndex);
                    posterSticker.position = cursor.getInt(positionIndex);
                    posterSticker.needPay = cursor.getInt(needPayIndex) != 0;
                    posterSticker.progress = cursor.getInt(progressIndex);
                    posterSticker.downloadState = cursor.getInt(downloadStateIndex);
                    posterSticker.isHot = cursor.getInt(isHotIndex) != 0;
                    posterSticker.downloadPath = cursor.getString(downloadPathIndex);
                    posterSticker.downloaded = cursor.getInt(downloadedIndex) != 0;
                    posterSticker.localPath = cursor.getString(localPathIndex);
                    posterSticker.groupName = cursor.getString(groupNameIndex);
                    posterSticker.thumbPath = cursor.getString(thumbPathIndex);
                    posterSticker.versionCode = cursor.getString(versionCodeIndex);
                    downloadItem = posterSticker;
                }
            } finally {
                cursor.close();
                query.release();
            }
        } else if (downloadType.equals("splicing_cover")) {
            // The SplicingSticker lookup has the same columns as PosterSticker, plus isSvg.
            StickerDaoImpl stickerDao = (StickerDaoImpl) downloadDao;
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SplicingSticker WHERE downloadPath = ?", 1);
            query.bindString(1, downloadPath);
            stickerDao.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(stickerDao.database, query, false);
            try {
                int splicingTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "splicingType");
                int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
                int isHotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
                // isSvg exists only in the Sticker and SplicingSticker tables, so it is read only
                // in those two branches.
                int isSvgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSvg");
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String itemDownloadType = cursor.getString(downloadTypeIndex);
                    SplicingSticker splicingSticker = new SplicingSticker(id, itemDownloadType, fileName);
                    splicingSticker.splicingType = cursor.getInt(splicingTypeIndex);
                    splicingSticker.position = cursor.getInt(positionIndex);
                    splicingSticker.needPay = cursor.getInt(needPayIndex) != 0;
                    splicingSticker.progress = cursor.getInt(progressIndex);
                    splicingSticker.downloadState = cursor.getInt(downloadStateIndex);
                    splicingSticker.isHot = cursor.getInt(isHotIndex) != 0;
                    splicingSticker.isSvg = cursor.getInt(isSvgIndex) != 0;
                    splicingSticker.downloadPath = cursor.getString(downloadPathIndex);
                    splicingSticker.downloaded = cursor.getInt(downloadedIndex) != 0;
                    splicingSticker.localPath = cursor.getString(localPathIndex);
                    splicingSticker.groupName = cursor.getString(groupNameIndex);
                    splicingSticker.thumbPath = cursor.getString(thumbPathIndex);
                    splicingSticker.versionCode = cursor.getString(versionCodeIndex);
                    downloadItem = splicingSticker;
                }
            } finally {
                cursor.close();
                query.release();
            }
        } else if (downloadType.equals("cutout_background")) {
            StickerDaoImpl stickerDao = (StickerDaoImpl) downloadDao;
            // The CutoutBackground table maps to CutoutBackground. It adds cutoutGroupName,
            // thumbHigh, width and height to the common columns.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutBackground WHERE downloadPath = ?", 1);
            query.bindString(1, downloadPath);
            stickerDao.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(stickerDao.database, query, false);
            try {
                // cutoutBackgroundType plays the same role here as the other tables' type field,
                // and the success and failure steps set it the same way.
                int cutoutBackgroundTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundType");
                int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
                int isHotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
                int cutoutGroupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutGroupName");
                int thumbHighIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbHigh");
                int widthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "width");
                int heightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "height");
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String itemDownloadType = cursor.getString(downloadTypeIndex);
                    CutoutBackground backgroundItem = new CutoutBackground(id, itemDownloadType, fileName);
                    backgroundItem.cutoutBackgroundType = cursor.getInt(cutoutBackgroundTypeIndex);
                    backgroundItem.position = cursor.getInt(positionIndex);
                    backgroundItem.needPay = cursor.getInt(needPayIndex) != 0;
                    backgroundItem.progress = cursor.getInt(progressIndex);
                    backgroundItem.downloadState = cursor.getInt(downloadStateIndex);
                    backgroundItem.isHot = cursor.getInt(isHotIndex) != 0;
                    // cutoutGroupName and thumbHigh are strings, while width and height are read
                    // as ints. A NULL in width or height would be returned as 0.
                    backgroundItem.cutoutGroupName = cursor.getString(cutoutGroupNameIndex);
                    backgroundItem.thumbHigh = cursor.getString(thumbHighIndex);
                    backgroundItem.width = cursor.getInt(widthIndex);
                    backgroundItem.height = cursor.getInt(heightIndex);
                    backgroundItem.downloadPath = cursor.getString(downloadPathIndex);
                    backgroundItem.downloaded = cursor.getInt(downloadedIndex) != 0;
                    backgroundItem.localPath = cursor.getString(localPathIndex);
                    backgroundItem.groupName = cursor.getString(groupNameIndex);
                    backgroundItem.thumbPath = cursor.getString(thumbPathIndex);
                    backgroundItem.versionCode = cursor.getString(versionCodeIndex);
                    downloadItem = backgroundItem;
                }
            } finally {
                cursor.close();
                query.release();
            }
        } else if (downloadType.equals("mosaic")) {
            // Mosaic and font rows come from lookups on the DAO by downloadPath rather than inline
            // queries. A null result from either lookup leads to the same failure path.
            downloadItem = ((StickerDaoImpl) downloadDao).getMosaicByDownloadPath(downloadPath);
        } else if (downloadType.equals("font")) {
            downloadItem = ((StickerDaoImpl) downloadDao).getFontByDownloadPath(downloadPath);
        }
        if (downloadItem == null) {
            return Result.failure();
        }
        // The target file comes from the base class and depends on the loaded item. A null file
        // stops the work before any network request, so no row changes in that case.
        File file = createDownloadFile(applicationContext, downloadItem);
        if (file == null) {
            return Result.failure();
        }
        // Try the CDN address first and fall back to the origin address.
        boolean cdnIsSuccess;
        // The CDN URL is tried first, and the origin URL is used only when that attempt returns
        // false. Both attempts write to the same File object.
        cdnIsSuccess = downloadFileWithProgress(coroutineScope, file, keyUriCdn);
        if (!cdnIsSuccess) {
            cdnIsSuccess = downloadFileWithProgress(coroutineScope, file, keyUri);
        }
        // Success means at least one of the two attempts returned true. The item is then marked
        // downloaded and its localPath is set to the file that was written, so later reads find
        // the file through the database.
        if (cdnIsSuccess) {
            downloadItem.downloaded = true;
            downloadItem.localPath = file.getPath();
            // A Sticker row gets only the downloaded flag and localPath. It has no type, progress
            // or downloadState fields to set.
            if (downloadType.equals("sticker")) {
                ((StickerDaoImpl) downloadDao).updateSticker((Sticker) downloadItem);
            } else if (downloadType.equals("free_background")) {
                // For the other six types, success stores the type field as 2, progress as 100 and
                // downloadState as 2 before the DAO update. The casts are safe because each branch
                // matches the one that loaded the item for the same downloadType.
                FreeSticker freeSticker = (FreeSticker) downloadItem;
                freeSticker.freeType = 2;
                freeSticker.progress = 100;
                freeSticker.downloadState = 2;
                ((StickerDaoImpl) downloadDao).updateFreeSticker(freeSticker);
            } else if (downloadType.equals("poster_cover")) {
                PosterSticker posterSticker = (PosterSticker) downloadItem;
                posterSticker.posterType = 2;
                posterSticker.progress = 100;
                posterSticker.downloadState = 2;
                ((StickerDaoImpl) downloadDao).updatePosterSticker(posterSticker);
            } else if (downloadType.equals("splicing_cover")) {
                SplicingSticker splicingSticker = (SplicingSticker) downloadItem;
                splicingSticker.splicingType = 2;
                splicingSticker.progress = 100;
                splicingSticker.downloadState = 2;
                ((StickerDaoImpl) downloadDao).updateSplicingSticker(splicingSticker);
            } else if (downloadType.equals("cutout_background")) {
                CutoutBackground backgroundItem = (CutoutBackground) downloadItem;
                backgroundItem.cutoutBackgroundType = 2;
                backgroundItem.progress = 100;
                backgroundItem.downloadState = 2;
                ((StickerDaoImpl) downloadDao).updateCutoutBackground(backgroundItem);
            } else if (downloadType.equals("mosaic")) {
                // A Mosaic or Font item is cast from whatever the DAO lookup returned for this
                // downloadType, so that lookup must return that class.
                Mosaic mosaic = (Mosaic) downloadItem;
                mosaic.mosaicType = 2;
                mosaic.progress = 100;
                mosaic.downloadState = 2;
                ((StickerDaoImpl) downloadDao).updateMosaic(mosaic);
            } else if (downloadType.equals("font")) {
                Font font = (Font) downloadItem;
                font.fontType = 2;
                font.progress = 100;
                font.downloadState = 2;
                ((StickerDaoImpl) downloadDao).updateFont(font);
            }
            // Success is reported only after the row update has been issued, so observers of the
            // WorkInfo see success after the database write.
            return Result.success();
        } else {
            // On failure a Sticker row is left unchanged, and its downloaded flag and localPath
            // keep their earlier values. Every other type is reset below.
            if (!downloadType.equals("sticker")) {
                if (downloadType.equals("free_background")) {
                    // On failure the type field is set to 1 and progress and downloadState to 0.
                    // For example, a free background that was partly downloaded goes back from its
                    // stored progress to 0.
                    FreeSticker freeSticker = (FreeSticker) downloadItem;
                    freeSticker.freeType = 1;
                    freeSticker.progress = 0;
                    freeSticker.downloadState = 0;
                    ((StickerDaoImpl) downloadDao).updateFreeSticker(freeSticker);
                } else if (downloadType.equals("poster_cover")) {
                    PosterSticker posterSticker = (PosterSticker) downloadItem;
                    posterSticker.posterType = 1;
                    posterSticker.progress = 0;
                    posterSticker.downloadState = 0;
                    ((StickerDaoImpl) downloadDao).updatePosterSticker(posterSticker);
                } else if (downloadType.equals("splicing_cover")) {
                    SplicingSticker splicingSticker = (SplicingSticker) downloadItem;
                    splicingSticker.splicingType = 1;
                    splicingSticker.progress = 0;
                    splicingSticker.downloadState = 0;
                    ((StickerDaoImpl) downloadDao).updateSplicingSticker(splicingSticker);
                } else if (downloadType.equals("cutout_background")) {
                    CutoutBackground backgroundItem = (CutoutBackground) downloadItem;
                    backgroundItem.cutoutBackgroundType = 1;
                    backgroundItem.progress = 0;
                    backgroundItem.downloadState = 0;
                    ((StickerDaoImpl) downloadDao).updateCutoutBackground(backgroundItem);
                } else if (downloadType.equals("mosaic")) {
                    Mosaic mosaic = (Mosaic) downloadItem;
                    mosaic.mosaicType = 1;
                    mosaic.progress = 0;
                    mosaic.downloadState = 0;
                    ((StickerDaoImpl) downloadDao).updateMosaic(mosaic);
                } else if (downloadType.equals("font")) {
                    Font font = (Font) downloadItem;
                    font.fontType = 1;
                    font.progress = 0;
                    font.downloadState = 0;
                    ((StickerDaoImpl) downloadDao).updateFont(font);
                }
            }
            // Publishes key-download-state 3 as progress before the failure result, so the
            // LiveData returned by enqueueDownload can show a failed download through the progress
            // Data. That value is set only on this path.
            setProgressAsync(new Data.Builder().putInt("key-download-state", 3).build());
            // Failure is returned, not retry, so WorkManager does not run this request again, and
            // a new download needs another call to enqueueDownload.
            return Result.failure();
        }
    }
}
