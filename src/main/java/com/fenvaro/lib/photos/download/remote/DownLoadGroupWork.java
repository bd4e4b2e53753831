/*
 * Downloads every sticker of one named group as a WorkManager job and records the result in the
 * sticker database. runWork reads the group name and download type from the input data, then loads
 * the group's stickers and the group row through the DAO. It walks the stickers in order, fetching
 * each missing file from the primary host and, if that fails, from the backup host, and publishes
 * progress after each one. Only after the loop are all stickers and the group row written back, so
 * a sticker that cannot be fetched ends the job with Failure before anything is stored.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.fenvaro.lib.photos.download.DownloadPaths;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.fenvaro.lib.photos.download.bean.DownloadItem;
import com.fenvaro.lib.photos.download.bean.StickerGroup;
import com.fenvaro.lib.photos.download.bean.Sticker;

import okhttp3.OkHttpClient;

/**
 * 下载分组（下载分组内的所有素材）
 */

public class DownLoadGroupWork extends BaseDownLoadWork {
    public DownLoadGroupWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * The OkHttpClient argument is only passed through to downloadFileWithProgress; the context
     * opens the database and creates target files.
     */
    @NonNull
    @Override
    public final ListenableWorker.Result runWork(OkHttpClient cancellableSignal, Context context) {
        /*
         * 获取参数
         */
        Data inputData = getInputData();
        // Both keys must be put by whoever enqueues this work; a key that is absent reads as null.
        String groupName = inputData.getString("groupName");
        String downloadType = inputData.getString("downloadType");
        // ============================== 数据库操作准备 ============================

        // 获取数据库管理器实例
        DownloadDatabaseManager dbManager = DownloadDatabaseManager.getInstance(context);
        DownloadDao downloadDao = dbManager.getDownloadDao();

        // Missing input or a missing DAO ends the job with Success rather than Failure, so
        // WorkManager does not retry it and nothing is written.
        if (downloadType == null || groupName == null || downloadDao == null) {
            return new ListenableWorker.Result.Success();
        }

        List<DownloadItem> itemsToDownload = new ArrayList<>();
        StickerGroup stickerGroup = null;

        // Only the "sticker" type fills the list. Any other type leaves it empty, so the loop and
        // the write-back are both skipped and the job still succeeds.
        if (downloadType.equals("sticker")) {
            itemsToDownload.addAll(((StickerDaoImpl) downloadDao).getStickersByGroupName(groupName));
            stickerGroup = ((StickerDaoImpl) downloadDao).getStickerGroupByFileName(groupName);
        }

        int totalSize = itemsToDownload.size();
        Data.Builder outputData = new Data.Builder();
        int downloadedCount = 0;
        boolean success;

        for (int i = 0; i < totalSize; i++) {
            DownloadItem downloadItem = itemsToDownload.get(i);
            String downloadUrl = DownloadPaths.primaryUrl() + downloadItem.downloadPath;
            // A sticker not yet marked downloaded is fetched into the file returned by
            // createDownloadFile, and a null file aborts the whole job.
            if (!downloadItem.downloaded) {//没有下载
                File file = createDownloadFile(context, downloadItem);
                if (file == null) return new ListenableWorker.Result.Failure();

                // 首先尝试从主要 CDN 下载
                success = downloadFileWithProgress(cancellableSignal, file, downloadUrl);
                if (!success) {
                    // 如果主要 CDN 下载失败，则尝试从备用 CDN 下载
                    success = downloadFileWithProgress(cancellableSignal, file, DownloadPaths.backupUrl() + downloadItem.downloadPath);
                }
                // A successful fetch only updates the item in memory; the database sees the change
                // in the write-back after the loop.
                if (success) {
                    downloadItem.downloaded = true;
                    downloadItem.localPath = file.getPath();
                }
            } else {
                //已经下载了
                if (!new File(downloadItem.localPath).exists()) {
                    //文件被删除了，需要下载

                    File file = createDownloadFile(context, downloadItem);
                    if (file == null) return new ListenableWorker.Result.Failure();

                    // 首先尝试从主要 CDN 下载
                    success = downloadFileWithProgress(cancellableSignal, file, downloadUrl);
                    if (!success) {
                        // 如果主要 CDN 下载失败，则尝试从备用 CDN 下载
                        success = downloadFileWithProgress(cancellableSignal, file, DownloadPaths.backupUrl() + downloadItem.downloadPath);
                    }
                    if (success) {
                        downloadItem.downloaded = true;
                        downloadItem.localPath = file.getPath();
                    }
                } else {
                    // A sticker that is flagged as downloaded and whose file still exists counts
                    // as done, with no network call.
                    success = true;
                }
            }


            // One failed sticker ends the job here, so flags set earlier in this run are never
            // written back.
            if (!success) {
                return new ListenableWorker.Result.Failure();
            }
            downloadedCount++;
            outputData.putString("key-download-group-name", groupName);
            outputData.putInt("key-download-state", 2);
            // Progress is the share of stickers finished so far, as a percentage. With 4 stickers,
            // the third completion reports 3 / 4 * 100 = 75.0 and the last reports 100.0. The
            // builder is reused, so the name and state 2 are put again each time.
            outputData.putFloat("key-download-progress", downloadedCount * 1.0f / totalSize * 100);
            setProgressAsync(outputData.build());
        }

        // Every Sticker in the list is written back, including items that did not change.
        if (downloadType.equals("sticker")) {
            List<Sticker> stickerItems = new ArrayList<>();
            for (DownloadItem item : itemsToDownload) {
                if (item instanceof Sticker) stickerItems.add((Sticker) item);
            }
            ((StickerDaoImpl) downloadDao).updateStickers(stickerItems);
            // The group is marked downloaded, with the current time, only when every sticker
            // succeeded. A missing group row is skipped, but the stickers are still stored.
            if (stickerGroup != null) {
                stickerGroup.downloaded = true;
                stickerGroup.downloadTime = System.currentTimeMillis();
                ((StickerDaoImpl) downloadDao).updateStickerGroup(stickerGroup);
            }
        }


        return new ListenableWorker.Result.Success();
    }
}
