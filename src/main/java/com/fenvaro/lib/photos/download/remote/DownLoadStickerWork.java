/*
 * Runs as a background job that downloads one sticker group, named by the "groupName" input, into
 * local storage and records the result in the sticker database. runWork first ensures the group
 * has sticker rows, and if none are stored it fetches sticker.json from the primary and backup
 * servers and inserts the parsed rows. It then downloads the group icon and every sticker file
 * that is not already on disk, trying the primary server and then the backup, and publishes
 * progress after each sticker. The final database update runs only when every sticker download
 * succeeds. enqueueStickerDownload schedules this job with a connected-network constraint and the
 * group name as both input and tag.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkerParameters;

import androidx.work.WorkManager;
import com.alibaba.fastjson.JSON;
import com.fenvaro.lib.photos.download.DownloadPaths;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import com.fenvaro.lib.photos.download.bean.StickerGroup;
import com.fenvaro.lib.photos.download.bean.Sticker;
import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class DownLoadStickerWork extends BaseDownLoadWork {

    public DownLoadStickerWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public final ListenableWorker.Result runWork(@NonNull OkHttpClient okHttpClient, @NonNull Context context) {
        // The key must match the one written by enqueueStickerDownload. A missing name, a missing
        // DAO or an unknown group all fall through to the Success at the end without doing any
        // work.
        String groupName = getInputData().getString("groupName");
        DownloadDao dao = DownloadDatabaseManager.getInstance(context).getDownloadDao();
        if (groupName != null && dao != null) {
            // The DAO is cast to its implementation because the fetch below uses its database and
            // insertion adapter directly.
            StickerDaoImpl daoImpl = (StickerDaoImpl) dao;
            ArrayList<Sticker> stickerItems = daoImpl.getStickersByGroupName(groupName);
            StickerGroup group = daoImpl.getStickerGroupByFileName(groupName);
            if (group != null) {
                // Rows are fetched from the servers only when none exist yet; a group that already
                // has rows skips straight to the file downloads.
                if (stickerItems.isEmpty()) {
                    OkHttpClient jsonClient = new OkHttpClient.Builder().build();
                    boolean success = false;
                    String url1 = DownloadPaths.primaryUrl() + "STICKER/" + groupName + "/sticker.json";
                    String url2 = DownloadPaths.backupUrl() + "STICKER/" + groupName + "/sticker.json";
                    // Both servers are queried; any parsed response counts as a successful fetch
                    for (int i = 0; i <= 1; ++i) {
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(i == 0 ? url1 : url2);
                        Request request = requestBuilder.build();

                        JSONObject result;
                        try {
                            // A null body, a network error or unparseable text moves on to the
                            // next server without setting success.
                            ResponseBody response = jsonClient.newCall(request).execute().body();
                            if (response == null) {
                                continue;
                            }
                            result = JSON.parseObject(response.string());
                        } catch (Exception ignore) {
                            continue;
                        }

                        // Everything in this block, including a missing "sticker" array or a
                        // failing insert, is swallowed, so success is set as soon as a body has
                        // been read and parsed.
                        try {
                            String versionCode = result.getString("versionCode");
                            JSONArray stickerArray = result.getJSONArray("sticker");
                            if (stickerArray != null) {
                                int stickerItemSize = stickerArray.size();
                                ArrayList<Sticker> newStickerItems = new ArrayList<>();

                                for (int j = 0; j < stickerItemSize; ++j) {
                                    JSONObject stickerItem = stickerArray.getJSONObject(j);
                                    long id = stickerItem.getLongValue("id");
                                    String name = stickerItem.getString("name");
                                    long position = stickerItem.getLong("position");
                                    String thumbPath = stickerItem.getString("thumbPath");
                                    String downloadPath = stickerItem.getString("downloadPath");
                                    boolean isSvg = stickerItem.getBoolean("isSvg");

                                    // Each entry becomes an undownloaded row of type 1 tagged with
                                    // the group name and the response's shared versionCode.
                                    Sticker item = new Sticker(id, "sticker", name);
                                    item.versionCode = versionCode;
                                    item.groupName = groupName;
                                    item.downloadPath = downloadPath;
                                    item.thumbPath = thumbPath;
                                    item.downloaded = false;
                                    item.type = 1;
                                    item.isSvg = isSvg;
                                    item.position = position;
                                    newStickerItems.add(item);
                                }

                                // Insert the parsed stickers inside one database transaction
                                daoImpl.database.assertNotSuspendingTransaction();
                                daoImpl.database.beginTransaction();
                                try {
                                    daoImpl.stickerItemInsertionAdapter.insert(newStickerItems);
                                    daoImpl.database.setTransactionSuccessful();
                                } finally {
                                    daoImpl.database.endTransaction();
                                }
                            }
                        } catch (Exception ignore) {
                        }

                        success = true;
                    }

                    // The job fails only when neither server returned a parseable body.
                    if (!success) {
                        return new ListenableWorker.Result.Failure();
                    }

                    // The list is reloaded from the database so the download loop works on the
                    // stored rows rather than the in-memory ones.
                    stickerItems = daoImpl.getStickersByGroupName(groupName);
                }

                // Files go under <root>/sticker/<group fileName>/, and both folders are created
                // when missing.
                String rootPath = DownloadPaths.rootPath(context);
                if (rootPath != null) {
                    File rootFile = new File(rootPath + File.separator + "sticker");
                    if (!rootFile.exists()) {
                        rootFile.mkdir();
                    }

                    String groupIcon = group.fileName;
                    if (groupIcon != null) {
                        File groupFile = new File(rootFile, File.separator + groupIcon);
                        if (!groupFile.exists()) {
                            groupFile.mkdir();
                        }

                        String iconName = FilenameUtils.getName(group.thumbPath);
                        File file = new File(groupFile, iconName);

                        try {
                            // Any old icon is deleted and an empty file created so the download
                            // writes into a fresh file.
                            if (file.exists()) {
                                FileUtils.forceDelete(file);
                            }

                            if (file.createNewFile()) {
                                String iconUrl1 = DownloadPaths.primaryUrl() + group.thumbPath;
                                boolean complete = downloadFileWithProgress(okHttpClient, file, iconUrl1);
                                if (!complete) {
                                    String iconUrl2 = DownloadPaths.backupUrl() + group.thumbPath;
                                    complete = downloadFileWithProgress(okHttpClient, file, iconUrl2);
                                }

                                // localPath is set only when one of the two URLs succeeds. An icon
                                // failure or an IOException is only logged and does not fail the
                                // job.
                                if (complete) {
                                    group.localPath = file.getPath();
                                }
                            }
                        } catch (IOException e) {
                            Log.i("downLoadStickerGroup", "IOException " + e.getMessage());
                        }
                    }
                }

                int stickerSize = stickerItems.size();
                int complete = 0;
                Data.Builder data = new Data.Builder();

                for (int i = 0; i < stickerSize; ++i) {
                    Sticker item = stickerItems.get(i);
                    // The primary URL is tried first in both branches below; the backup URL
                    // replaces it only after a failed attempt.
                    String downloadPath = DownloadPaths.primaryUrl() + item.downloadPath;
                    boolean temp;
                    if (!item.downloaded) {
                        File file = createDownloadFile(context, item);
                        // If no target file can be created, the job fails immediately and nothing
                        // is written back to the database.
                        if (file == null) {
                            return new ListenableWorker.Result.Failure();
                        }
                        temp = downloadFileWithProgress(okHttpClient, file, downloadPath);
                        if (!temp) {
                            downloadPath = DownloadPaths.backupUrl() + item.downloadPath;
                            temp = downloadFileWithProgress(okHttpClient, file, downloadPath);
                        }

                        if (temp) {
                            item.downloaded = true;
                            item.localPath = file.getPath();
                        }
                    } else {
                        // A row already marked downloaded is downloaded again when its file has
                        // gone from disk; otherwise it counts as done with no network call.
                        File stickerFile = new File(item.localPath);
                        if (!stickerFile.exists()) {
                            File file = createDownloadFile(context, item);
                            if (file == null) {
                                return new ListenableWorker.Result.Failure();
                            }
                            temp = downloadFileWithProgress(okHttpClient, file, downloadPath);
                            if (!temp) {
                                downloadPath = DownloadPaths.backupUrl() + item.downloadPath;
                                temp = downloadFileWithProgress(okHttpClient, file, downloadPath);
                            }

                            if (temp) {
                                item.downloaded = true;
                                item.localPath = file.getPath();
                            }
                        } else {
                            temp = true;
                        }
                    }

                    // One sticker that fails on both servers fails the whole job, so stickers done
                    // earlier in this run are not saved.
                    if (!temp) {
                        return new ListenableWorker.Result.Failure();
                    }

                    ++complete;
                    // Progress is a percentage of the stickers processed so far; for example, 3
                    // done out of 4 gives 0.75, published as 75 with state 2.
                    float progress = complete * 1.0F / (float) stickerSize;
                    data.putString("key-download-group-name", groupName);
                    data.putInt("key-download-state", 2);
                    data.putFloat("key-download-progress", progress * 100.0F);
                    setProgressAsync(data.build());
                }

                // Reached only when every sticker succeeded: this stores each row's downloaded
                // flag and localPath, then marks the group downloaded with the current time.
                daoImpl.updateStickers(stickerItems);
                group.downloaded = true;
                group.downloadTime = System.currentTimeMillis();
                daoImpl.updateStickerGroup(group);
            }
        }

        return new ListenableWorker.Result.Success();
    }


    /**
     * Enqueues a one-time run of this worker. The group name is the input that runWork reads, and
     * it is also the tag, so callers can find or cancel the work by group.
     */
    public static void enqueueStickerDownload(Context context, String groupName) {
        Context applicationContext = context.getApplicationContext();
        LinkedHashSet contentUris = new LinkedHashSet<>();
        NetworkType networkType = NetworkType.CONNECTED;
        Set contentUriSet;
        if (Build.VERSION.SDK_INT >= 24) {
            // contentUris is never filled, so both branches give an empty trigger set.
            contentUriSet = CollectionsKt.toSet(contentUris);
        } else {
            contentUriSet = EmptySet.INSTANCE;
        }
        // The only requirement is a connected network. The four false flags leave charging, idle,
        // battery and storage unrequired, and the -1 values set no content-trigger delays.
        Constraints constraints = new Constraints(networkType, false, false, false, false, -1L, -1L, contentUriSet);

        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putString("groupName", groupName);
        Data inputData = dataBuilder.build();

        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(DownLoadStickerWork.class);
        requestBuilder.setConstraints(constraints);
        requestBuilder = requestBuilder.addTag(groupName);
        requestBuilder.setInputData(inputData);
        OneTimeWorkRequest request = requestBuilder.build();
        WorkManager.getInstance(applicationContext).enqueue(request);
    }
}
