/*
 * Seeds the local download database with the free background groups and stickers bundled in the
 * app's assets, then queues a download of the remote config for the same type. doInBackground
 * reads the asset JSON. Only when its top-level versionCode differs from the one saved in shared
 * preferences does it go further: it walks each group and its stickers, sorts them against the DAO
 * into new and changed lists, writes them, and saves the new code. onPostExecute then runs on the
 * main thread. If a callback is still set, it enqueues the remote config download and drops the
 * callback.
 */
package app.config.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import app.localization.LocalizedNames;

import app.imageload.AppConfig;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;
import com.fenvaro.lib.photos.mivarex.prepare.FreeCollageConfigParserWorker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

import com.fenvaro.lib.photos.download.bean.FreeGroup;
import com.fenvaro.lib.photos.download.bean.FreeSticker;

public final class FreeConfigLoadTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Only checked for null and cleared in onPostExecute, so the remote download is enqueued at
     * most once and only when the task was built with a non-null value.
     */
    public LocalizedNames callback;

    public FreeConfigLoadTask(LocalizedNames callback) {
        this.callback = callback;
    }

    /**
     * Returns false only when reading, parsing or the batch write throws. A missing context or
     * DAO, an unchanged version code, or JSON that yields no object all return true.
     */
    @Override
    public final Boolean doInBackground(Void... voids) {
        // Reads the shared static context rather than one passed in, so the task does no database
        // work while that field is null.
        Context context = LocalizedNames.context;
        if (context != null) {
            DownloadDao downloadDao = DownloadDatabaseManager.getInstance(context).getDownloadDao();
            if (downloadDao != null) {
                AssetManager assetManager = context.getAssets();
                try {
                    // The path is relative to the app's assets folder; a missing file throws
                    // IOException and the task returns false.
                    InputStream is = assetManager.open("editor_frees/app_free.json");
                    String json = null;
                    try {
                        // Decodes the whole asset as UTF-8 in one call.
                        json = IOUtils.toString(is, "UTF-8");
                    } catch (NoClassDefFoundError e) {
                        // Reached when the IOUtils class cannot be loaded at run time; the same
                        // stream is then read by hand in 1024-byte chunks, and
                        // ByteArrayOutputStream.toString() decodes with the platform default
                        // charset.
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                        json = bos.toString();
                    } finally {
                        // Closes the asset stream on both paths, and also when reading throws;
                        // that exception then reaches the outer catch.
                        is.close();
                    }
                    // A null result skips all work and the task still returns true.
                    JSONObject jsonObject = JSON.parseObject(json);
                    if (jsonObject != null) {
                        String appCode = jsonObject.getString("versionCode");
                        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(),
                                Context.MODE_PRIVATE);
                        // With the default "0", the first run syncs for any other asset code. For
                        // example, stored "0" and asset "3" syncs and stores "3"; a later run that
                        // finds "3" again skips all database work.
                        String oldCode = sharedPreferences.getString("appFreeVersionCode", "0");
                        if (!oldCode.equals(appCode)) {
                            JSONArray jsonArray = jsonObject.getJSONArray("freeGroup");
                            if (jsonArray != null) {
                                // Groups and stickers are only collected here and written after
                                // the whole array has been read, so an exception while reading a
                                // later group leaves the database untouched.
                                ArrayList<FreeGroup> addFreeGroupList = new ArrayList<>();
                                ArrayList<FreeGroup> updateFreeGroupList = new ArrayList<>();

                                ArrayList<FreeSticker> saveFreeStickerList = new ArrayList<>();
                                ArrayList<FreeSticker> updateFreeStickerList = new ArrayList<>();
                                int size = jsonArray.size();
                                for (int i = 0; i < size; i++) {
                                    JSONObject groupObject = jsonArray.getJSONObject(i);
                                    if (groupObject != null) {
                                        Integer id = groupObject.getInteger("id");
                                        // Ids arrive as Integer and are widened to long for the
                                        // DAO lookups.
                                        long groupId = id.intValue();
                                        String groupName = groupObject.getString("name");
                                        String groupVersionCode = groupObject.getString("versionCode");
                                        // The lookup decides between a new row, an update, or
                                        // leaving the group as stored.
                                        FreeGroup freeGroup = downloadDao.getFreeGroupById(groupId);
                                        // A group id not yet in the database becomes a new row.
                                        // Its thumbPath and highRes names are prefixed with the
                                        // android_asset URI of the editor_frees folder, and it is
                                        // marked downloaded with that asset URI as its local path.
                                        if (freeGroup == null) {
                                            String thumbPath =
                                                    "file:///android_asset/editor_frees/" + groupObject.getString(
                                                            "thumbPath");
                                            String realPath = "file:///android_asset/editor_frees/" + groupObject.getString(
                                                    "highRes");
                                            int position = groupObject.getInteger("position");
                                            FreeGroup group = new FreeGroup(groupId, "free_background", groupName);
                                            group.thumbPath = thumbPath;
                                            group.freeType = 0;
                                            group.localPath = realPath;
                                            group.downloaded = true;
                                            group.versionCode = groupVersionCode;
                                            group.position = position;
                                            addFreeGroupList.add(group);
                                        } else if (!groupVersionCode.equals(freeGroup.versionCode)) {
                                            String thumbPath =
                                                    "file:///android_asset/editor_frees/" + groupObject.getString(
                                                            "thumbPath");
                                            String realPath = "file:///android_asset/editor_frees/" + groupObject.getString(
                                                    "highRes");
                                            int position = groupObject.getInteger("position");

                                            freeGroup.thumbPath = thumbPath;
                                            freeGroup.freeType = 0;
                                            freeGroup.localPath = realPath;
                                            freeGroup.versionCode = groupVersionCode;
                                            freeGroup.position = position;
                                            updateFreeGroupList.add(freeGroup);
                                        }

                                        // Stickers are checked for every group, including groups
                                        // whose own version was unchanged, so a sticker can be
                                        // added or updated under an untouched group.
                                        JSONArray stickerArray = groupObject.getJSONArray("freeSticker");
                                        if (stickerArray != null) {
                                            int stickerSize = stickerArray.size();
                                            for (int j = 0; j < stickerSize; j++) {
                                                JSONObject stickerObject = stickerArray.getJSONObject(j);
                                                if (stickerObject != null) {
                                                    Integer id1 = stickerObject.getInteger("id");
                                                    long stickerId = id1.intValue();
                                                    String stickerName = stickerObject.getString("name");
                                                    String versionCode = stickerObject.getString("versionCode");
                                                    FreeSticker freeSticker = downloadDao.getFreeStickerById(
                                                            stickerId);
                                                    // A sticker id missing from the database is built
                                                    // the same way as a new group, and it also takes the
                                                    // enclosing group's name as groupName.
                                                    if (freeSticker == null) {
                                                        int index = stickerObject.getInteger("position");
                                                        String thumbPath =
                                                                "file:///android_asset/editor_frees/" + stickerObject.getString(
                                                                        "thumbPath");
                                                        String realPath =
                                                                "file:///android_asset/editor_frees/" + stickerObject.getString(
                                                                        "highRes");
                                                        FreeSticker sticker = new FreeSticker(stickerId,
                                                                "free_background",
                                                                stickerName);
                                                        sticker.versionCode = versionCode;
                                                        sticker.groupName = groupName;
                                                        sticker.thumbPath = thumbPath;
                                                        sticker.localPath = realPath;
                                                        sticker.downloaded = true;
                                                        sticker.downloadState = 0;
                                                        sticker.position = index;
                                                        saveFreeStickerList.add(sticker);
                                                    } else if (!freeSticker.versionCode.equals(versionCode)) {
                                                        int index = stickerObject.getInteger("position");
                                                        String thumbPath =
                                                                "file:///android_asset/editor_frees/" + stickerObject.getString(
                                                                        "thumbPath");
                                                        String realPath =
                                                                "file:///android_asset/editor_frees/" + stickerObject.getString(
                                                                        "highRes");
                                                        freeSticker.versionCode = versionCode;
                                                        freeSticker.thumbPath = thumbPath;
                                                        freeSticker.downloadState = 0;
                                                        freeSticker.localPath = realPath;
                                                        freeSticker.position = index;
                                                        updateFreeStickerList.add(freeSticker);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                                // If any call in this block throws, the calls after it in the
                                // block are skipped. The error is passed on, so the version is
                                // not saved and the next run syncs again.
                                try {
                                    // Groups are written before any sticker, so group rows are in
                                    // place by the time stickers are inserted.
                                    downloadDao.insertFreeGroups(addFreeGroupList);
                                    downloadDao.updateFreeGroups(updateFreeGroupList);
                                    downloadDao.updateFreeStickers(updateFreeStickerList);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    throw e;
                                }
                                // New stickers are inserted one at a time, so one failing insert
                                // does not stop the rest. If an insert throws but a row with that
                                // id now exists, the sticker is written as an update instead;
                                // otherwise it is skipped. These errors are not passed on, so the
                                // version code is still saved and a skipped sticker is not tried
                                // again until the asset version changes.
                                for (FreeSticker freeSticker : saveFreeStickerList) {
                                    try {
                                        downloadDao.insertFreeSticker(freeSticker);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (downloadDao.getFreeStickerById(freeSticker.id) != null) {
                                            downloadDao.updateFreeSticker(freeSticker);
                                        }
                                    }
                                }
                            }
                            // Sits outside the freeGroup check, so an asset without a freeGroup
                            // array still records its version code; apply() writes asynchronously.
                            sharedPreferences.edit().putString("appFreeVersionCode", appCode).apply();
                        }
                    }
                } catch (Exception e) {
                    // I/O, JSON and DAO errors all end up here as a false result, which
                    // onPostExecute does not read.
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The remote download is enqueued whatever doInBackground returned, as long as the callback is
     * still set.
     */
    @Override
    public final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (this.callback != null) {
            String destUrl = "";
            String backupUrl = "";
            // Chooses the remote URL pair by region. When AppConfig.isChinaRegion is true, one
            // host serves as both primary and backup; otherwise a separate mirror is the backup.
            if (AppConfig.isChinaRegion) {
                destUrl =
                        "https://cn-storage.example/photolib/background_free_collage_test/free.json";
                backupUrl = destUrl;
            } else {
                destUrl =
                        "https://intl-storage.example/photolib/background_free_collage_test/free.json";
                backupUrl = "https://mirror.example/photolib/background_free_collage_test/free.json";
            }
            // Passes both URLs, the same "free_background" type given to the bundled rows, and the
            // parser worker class to the download worker.
            DownLoadConfigFileWorker.enqueueConfigDownload(LocalizedNames.context, destUrl, backupUrl,
                    "free_background",
                    FreeCollageConfigParserWorker.class);
        }
        // Cleared after use, so the task no longer holds the callback.
        this.callback = null;
    }
}
