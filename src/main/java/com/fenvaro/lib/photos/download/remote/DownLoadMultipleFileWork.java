/*
 * Downloads up to three files (cover, background, thumbnail) for one cutout stencil as a
 * WorkManager job. enqueueDownload turns a DownloadItem into input data, enqueues a one-time
 * request that needs a connected network, and returns LiveData for that request. runWork then
 * loads the CutoutStencil row whose downloadPath matches and queues a task for each file that has
 * a remote path. It downloads each file with a second host as fallback and records the local
 * paths. The row is stored as complete only when every queued file arrived; otherwise it is reset,
 * a failed state is reported and the job fails.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;

import app.imageload.AppConfig;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.EmptySet;

import androidx.room.RoomSQLiteQuery;

import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import entity.FileTask;
import com.fenvaro.lib.photos.download.bean.DownloadItem;

import okhttp3.OkHttpClient;

/**
 * 下载抠图底纹（3个文件）
 */

public class DownLoadMultipleFileWork extends BaseDownLoadWork {
    public DownLoadMultipleFileWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Host choice depends on AppConfig.isChinaRegion, with downloadPath appended to each. In the
     * China region both values use the regional storage host. Elsewhere "key-uri" gets the
     * international storage host and "downloadPathCdn" gets the main CDN host. runWork only checks
     * that "key-uri" is present and builds its own URLs from the stencil's file paths.
     */
    public static LiveData<WorkInfo> enqueueDownload(Context context, DownloadItem downloadItem) {
        String uri;
        String downloadPathCdn;
        if (AppConfig.isChinaRegion) {
            uri = "https://cn-storage.example/library/" + downloadItem.downloadPath;
            downloadPathCdn = "https://cn-storage.example/library/" + downloadItem.downloadPath;
        } else {
            uri = "https://intl-storage.example/library/" + downloadItem.downloadPath;
            downloadPathCdn = "https://main-cdn.example/library/" + downloadItem.downloadPath;
        }
        Context appContext = context.getApplicationContext();
        // The trigger set is always empty; below API 24 the library's empty set replaces it, so
        // either way the request has no content-URI triggers.
        LinkedHashSet contentUriTriggers = new LinkedHashSet<>();
        NetworkType networkType = NetworkType.CONNECTED;
        // 内容 URI 触发器仅在 API 24 及以上可用
        Set triggers = Build.VERSION.SDK_INT >= 24 ? kotlin.collections.CollectionsKt.toSet(contentUriTriggers) : EmptySet.INSTANCE;
        // The four boolean flags are all false, so a connected network is the only requirement the
        // request places on the device.
        Constraints constraints = new Constraints(networkType, false, false, false, false, -1L, -1L, triggers);
        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putString("key-uri", uri);
        dataBuilder.putString("downloadPathCdn", downloadPathCdn);
        dataBuilder.putString("downloadPath", downloadItem.downloadPath);
        dataBuilder.putString("downloadType", downloadItem.downloadType);
        Data requestInput = dataBuilder.build();
        // Four keys are passed: the host-prefixed URI, the CDN URL, the bare path and the type.
        // runWork uses the path to find the row and the type to pick the branch.
        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(DownLoadMultipleFileWork.class);
        requestBuilder.setConstraints(constraints);
        requestBuilder.setInputData(requestInput);
        // Tagging with downloadPath lets callers find or cancel this work by item path through
        // WorkManager's tag queries.
        WorkRequest workRequest = requestBuilder.addTag(downloadItem.downloadPath).build();

        WorkManager mWorkManager = WorkManager.getInstance(appContext);
        mWorkManager.enqueue(workRequest);
        // The LiveData follows this one request by its id, so a caller can watch its state and the
        // progress data set in runWork.
        return mWorkManager.getWorkInfoByIdLiveData(workRequest.getId());
    }

    @NonNull
    @Override
    public final ListenableWorker.Result runWork(OkHttpClient cancellableSignal, Context context) {
        /*
         * 获取参数
         */
        Data inputData = getInputData();
        String uri = inputData.getString("key-uri");
        String downloadPath = inputData.getString("downloadPath");
        String downloadType = inputData.getString("downloadType");
        String downloadPathCdn = inputData.getString("downloadPathCdn");

        // A missing URI, path or type fails the job at once; "downloadPathCdn" is not checked.
        if (uri == null || downloadPath == null || downloadType == null) {
            return new ListenableWorker.Result.Failure();
        }

        // ============================== 数据库操作准备 ============================

        // 获取数据库管理器实例
        DownloadDatabaseManager dbManager = DownloadDatabaseManager.getInstance(context);
        DownloadDao downloadDao = dbManager.getDownloadDao();

        // Without a DAO there is no row to read or update, so the job fails here, unlike the group
        // worker, which succeeds in that case.
        if (downloadDao == null) return new ListenableWorker.Result.Failure();
        boolean success;
        StickerDaoImpl stickerDao;
        CutoutStencil cutoutStencil;
        // Only the "cutout_stencil" type is handled, and any other type fails the job. The DAO is
        // cast so that its Room database can run the raw query below.
        if (downloadType.equals("cutout_stencil")) {
            stickerDao = (StickerDaoImpl) downloadDao;
            // 按下载路径查询抠图底纹
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencil WHERE downloadPath = ?", 1);
            query.bindString(1, downloadPath);
            // Room checks that this call is not inside a suspending transaction before the
            // blocking query runs on the worker thread.
            stickerDao.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(stickerDao.database, query, false);
            try {
                // Every column index is resolved before any row is read. getColumnIndexOrThrow
                // throws if the table lacks a column, and the finally block still closes the
                // cursor.
                int cutoutStencilTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStencilType");
                int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
                int isHotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
                int cutoutGroupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutGroupName");
                int cutoutThumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbPath");
                int cutoutThumbHighIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbHigh");
                int cutoutCoverPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverPath");
                int cutoutBackgroundPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundPath");
                int cutoutXIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutX");
                int cutoutYIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutY");
                int isCutoutTransparentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutTransparent");
                int isBackgroundColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isBackgroundColor");
                int cutoutBackgroundColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundColor");
                int cutoutWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutWidth");
                int cutoutHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutHeight");
                int cutoutScaleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutScale");
                int cutoutFilterNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutFilterName");
                int cutoutStrokePositionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokePosition");
                int cutoutCoverLocalPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverLocalPath");
                int cutoutBackgroundLocalPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundLocalPath");
                int cutoutCoverNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverName");
                int cutoutBackgroundNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundName");
                int cutoutThumbNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbName");
                int cutoutThumbLocalPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbLocalPath");
                int isCutoutCenterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutCenter");
                int cutoutStrokeColorPositionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokeColorPosition");
                int cutoutStrokeColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokeColor");
                int cutoutRotateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutRotate");
                int isCutoutShowIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutShow");
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                // Only the first matching row is read. With no match the stencil stays null and
                // the job ends in Failure below. Booleans are stored as integers, and any nonzero
                // value reads as true.
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String stencilDownloadType = cursor.getString(downloadTypeIndex);
                    // The id, download type and file name go through the constructor; every other
                    // column is assigned field by field.
                    cutoutStencil = new CutoutStencil(id, stencilDownloadType, fileName);
                    cutoutStencil.cutoutStencilType = cursor.getInt(cutoutStencilTypeIndex);
                    cutoutStencil.position = cursor.getInt(positionIndex);
                    cutoutStencil.needPay = cursor.getInt(needPayIndex) != 0;
                    cutoutStencil.progress = cursor.getInt(progressIndex);
                    cutoutStencil.downloadState = cursor.getInt(downloadStateIndex);
                    cutoutStencil.isHot = cursor.getInt(isHotIndex) != 0;
                    cutoutStencil.cutoutGroupName = cursor.getString(cutoutGroupNameIndex);
                    cutoutStencil.cutoutThumbPath = cursor.getString(cutoutThumbPathIndex);
                    cutoutStencil.cutoutThumbHigh = cursor.getString(cutoutThumbHighIndex);
                    cutoutStencil.cutoutCoverPath = cursor.getString(cutoutCoverPathIndex);
                    cutoutStencil.cutoutBackgroundPath = cursor.getString(cutoutBackgroundPathIndex);
                    cutoutStencil.cutoutX = cursor.getInt(cutoutXIndex);
                    cutoutStencil.cutoutY = cursor.getInt(cutoutYIndex);
                    cutoutStencil.isCutoutTransparent = cursor.getInt(isCutoutTransparentIndex) != 0;
                    cutoutStencil.isBackgroundColor = cursor.getInt(isBackgroundColorIndex) != 0;
                    cutoutStencil.cutoutBackgroundColor = cursor.getString(cutoutBackgroundColorIndex);
                    cutoutStencil.cutoutWidth = cursor.getInt(cutoutWidthIndex);
                    cutoutStencil.cutoutHeight = cursor.getInt(cutoutHeightIndex);
                    cutoutStencil.cutoutScale = cursor.getInt(cutoutScaleIndex);
                    cutoutStencil.cutoutFilterName = cursor.getString(cutoutFilterNameIndex);
                    cutoutStencil.cutoutStrokePosition = cursor.getInt(cutoutStrokePositionIndex);
                    cutoutStencil.cutoutCoverLocalPath = cursor.getString(cutoutCoverLocalPathIndex);
                    cutoutStencil.cutoutBackgroundLocalPath = cursor.getString(cutoutBackgroundLocalPathIndex);
                    cutoutStencil.cutoutCoverName = cursor.getString(cutoutCoverNameIndex);
                    cutoutStencil.cutoutBackgroundName = cursor.getString(cutoutBackgroundNameIndex);
                    cutoutStencil.cutoutThumbName = cursor.getString(cutoutThumbNameIndex);
                    cutoutStencil.cutoutThumbLocalPath = cursor.getString(cutoutThumbLocalPathIndex);
                    cutoutStencil.isCutoutCenter = cursor.getInt(isCutoutCenterIndex) != 0;
                    cutoutStencil.cutoutStrokeColorPosition = cursor.getInt(cutoutStrokeColorPositionIndex);
                    cutoutStencil.cutoutStrokeColor = cursor.getString(cutoutStrokeColorIndex);
                    cutoutStencil.cutoutRotate = cursor.getInt(cutoutRotateIndex);
                    cutoutStencil.isCutoutShow = cursor.getInt(isCutoutShowIndex) != 0;
                    cutoutStencil.downloadPath = cursor.getString(downloadPathIndex);
                    cutoutStencil.downloaded = cursor.getInt(downloadedIndex) != 0;
                    cutoutStencil.localPath = cursor.getString(localPathIndex);
                    cutoutStencil.groupName = cursor.getString(groupNameIndex);
                    cutoutStencil.thumbPath = cursor.getString(thumbPathIndex);
                    cutoutStencil.versionCode = cursor.getString(versionCodeIndex);
                } else {
                    cutoutStencil = null;
                }
            } finally {
                // The cursor is closed and the query is released back to Room whether the row was
                // read or a column lookup threw.
                cursor.close();
                query.release();
            }
        } else {
            return new ListenableWorker.Result.Failure();
        }

        List<FileTask> taskList = new ArrayList<>();

        // Up to three files are queued, with the kind marking which local path to update: 0 cover,
        // 1 background, 2 thumbnail. A file is queued only when its remote path is set.
        if (cutoutStencil != null) {
            // The target file is created from the stencil and the file's own name before the
            // remote path is checked, so this call runs for the cover even when no task is queued.
            File file = createNamedDownloadFile(context, cutoutStencil, cutoutStencil.cutoutCoverName);
            FileTask task = new FileTask(file, 0, cutoutStencil.cutoutCoverPath);
            if (!TextUtils.isEmpty(cutoutStencil.cutoutCoverPath)) {
                // With no recorded local path the task is queued directly. Otherwise any file at
                // the recorded path is deleted first and the file is downloaded again, so a set
                // remote path always queues a task.
                if (TextUtils.isEmpty(cutoutStencil.cutoutCoverLocalPath)) {
                    taskList.add(task);
                } else {
                    File localCover = new File(cutoutStencil.cutoutCoverLocalPath);
                    if (localCover.exists()) {
                        localCover.delete();
                    }
                    taskList.add(task);
                }
            }

            // Same steps for the background file, kind 1, using the background name, remote path
            // and local path.
            file = createNamedDownloadFile(context, cutoutStencil, cutoutStencil.cutoutBackgroundName);
            task = new FileTask(file, 1, cutoutStencil.cutoutBackgroundPath);
            if (!TextUtils.isEmpty(cutoutStencil.cutoutBackgroundPath)) {
                if (TextUtils.isEmpty(cutoutStencil.cutoutBackgroundLocalPath)) {
                    taskList.add(task);
                } else {
                    File localCover = new File(cutoutStencil.cutoutBackgroundLocalPath);
                    if (localCover.exists()) {
                        localCover.delete();
                    }
                    taskList.add(task);
                }
            }

            // Same steps for the thumbnail file, kind 2, using the thumbnail name, remote path and
            // local path.
            file = createNamedDownloadFile(context, cutoutStencil, cutoutStencil.cutoutThumbName);
            task = new FileTask(file, 2, cutoutStencil.cutoutThumbPath);
            if (!TextUtils.isEmpty(cutoutStencil.cutoutThumbPath)) {
                if (TextUtils.isEmpty(cutoutStencil.cutoutThumbLocalPath)) {
                    taskList.add(task);
                } else {
                    File localCover = new File(cutoutStencil.cutoutThumbLocalPath);
                    if (localCover.exists()) {
                        localCover.delete();
                    }
                    taskList.add(task);
                }
            }

            // downloadedCount counts only successful downloads and is compared with the queue size
            // after the loop.
            int downloadedCount = 0;
            Data.Builder outputData = new Data.Builder();
            // total is fixed at the queue size, from 0 to 3, before the loop starts.
            for (int i = 0, total = taskList.size(); i < total; i++) {
                FileTask fileTask = taskList.get(i);
                File file1 = fileTask.file;
                String relativePath = fileTask.relativePath;
                // A task with no file or an empty path is skipped without incrementing
                // downloadedCount. For example, a null file makes the whole stencil
                // count as incomplete.
                if (file1 != null && !TextUtils.isEmpty(relativePath)) {
                    // The main CDN is tried first and the international storage host second. In the
                    // China region both tries use the regional host.
                    success = downloadFile(cancellableSignal, file1, (AppConfig.isChinaRegion ? "https://cn-storage.example/library/" : "https://main-cdn.example/library/") + relativePath);
                    if (!success) {
                        success = downloadFile(cancellableSignal, file1, (AppConfig.isChinaRegion ? "https://cn-storage.example/library/" : "https://intl-storage.example/library/") + relativePath);
                    }

                    // The kind picks which local path field receives the new file's path. The
                    // stencil changes only in memory until updateCutoutStencil below.
                    if (success) {
                        if (fileTask.kind == 0) {
                            cutoutStencil.cutoutCoverLocalPath = file1.getPath();
                        } else if (fileTask.kind == 1) {
                            cutoutStencil.cutoutBackgroundLocalPath = file1.getPath();
                        } else if (fileTask.kind == 2) {
                            cutoutStencil.cutoutThumbLocalPath = file1.getPath();
                        }
                        downloadedCount++;
                    }
                }

                // Progress uses the index before this task is counted. With 3 tasks the reports
                // are 0, 33 and 66, since 1 / 3 * 100 = 33.3 truncates to 33. The name key carries
                // the stencil's group name, not the download path.
                int progress = (int) (i * 1.0f / total * 100);
                outputData.putString("key-download-multiple-name", cutoutStencil.cutoutGroupName);
                outputData.putInt("key-download-state", 2);
                outputData.putInt("key-download-multiple-progress", progress);
                setProgressAsync(outputData.build());

            }

            // Every queued task must succeed. taskList is empty only when no remote path is
            // set.
            if (downloadedCount == taskList.size()) {
                // For a complete download, type 2, progress 100 and state 2 are stored and the job
                // succeeds. An empty queue gives 0 == 0, so a stencil with no remote paths is also
                // stored as complete.
                cutoutStencil.cutoutStencilType = 2;
                cutoutStencil.progress = 100;
                cutoutStencil.downloadState = 2;
                stickerDao.updateCutoutStencil(cutoutStencil);
                return new ListenableWorker.Result.Success();
            } else {
                // For an incomplete download, type 1, progress 0 and state 0 are stored. Local
                // paths of files that did arrive stay in the row. A last progress report with
                // state 3 is sent before falling through to Failure.
                cutoutStencil.cutoutStencilType = 1;
                cutoutStencil.progress = 0;
                cutoutStencil.downloadState = 0;
                stickerDao.updateCutoutStencil(cutoutStencil);
                outputData.putInt("key-download-state", 3);
                setProgressAsync(outputData.build());
            }
        }

        // The job reaches this point when no stencil row matched the path, or when at least one
        // queued file was not downloaded.
        return new ListenableWorker.Result.Failure();
    }
}
