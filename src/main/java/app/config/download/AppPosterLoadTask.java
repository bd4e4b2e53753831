/*
 * Loads the poster groups and poster stickers bundled in the app's assets into the local database,
 * then starts a remote config download. In the background, doInBackground reads
 * editor_posters/app_poster.json. It does nothing further when the root versionCode equals the one
 * saved in SharedPreferences. Otherwise it looks up each group and sticker by id and sorts it into
 * an insert list or an update list by comparing its own versionCode. Writes go through
 * StickerDaoImpl only after the whole JSON has been walked, and the root version is saved last. On
 * the main thread, onPostExecute queues the poster config download when owner is set, then clears
 * owner.
 */
package app.config.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import app.localization.LocalizedNames;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;
import com.fenvaro.lib.photos.mivarex.prepare.PosterCollageConfigParserWorker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

import app.imageload.AppConfig;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import com.alibaba.fastjson.JSON;
import com.fenvaro.lib.photos.download.bean.PosterGroup;
import com.fenvaro.lib.photos.download.bean.PosterSticker;

/**
 * "AppPoster" 貼紙組的下載與更新資料的工作。
 * 將會從 Asset 資料夾底下載入 "editor_posters/app_poster.json" 檔案。
 * 這裡有封面相關資訊以及靜態貼紙的相關資料。
 * 解析結果將會存於資料庫資料表中。
 */
public final class AppPosterLoadTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * A non-null owner is the only condition for scheduling the remote download in onPostExecute;
     * the Context used for work comes from the static LocalizedNames.context, not from this field.
     */
    public LocalizedNames owner;

    public AppPosterLoadTask(LocalizedNames owner) {
        this.owner = owner;
    }

    /**
     * Returns TRUE when there is nothing to do (no context or no DAO) and after a completed pass.
     * It returns FALSE only when opening, reading, parsing or a lookup throws; onPostExecute does
     * not branch on this value.
     */
    @Override
    public final Boolean doInBackground(Void... voids) {
        Context context = LocalizedNames.context;
        if (context == null) return Boolean.TRUE;
        DownloadDao dao = DownloadDatabaseManager.getInstance(context).getDownloadDao();
        if (dao == null) return Boolean.TRUE;
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open("editor_posters/app_poster.json");
            String json;
            try {
                // Reads the whole asset as UTF-8. If commons-io cannot be loaded at runtime, the
                // NoClassDefFoundError is caught and the stream is copied by hand instead.
                json = IOUtils.toString(inputStream, "UTF-8");
            } catch (NoClassDefFoundError e) {
                // 某些環境下可能無法使用此 util，改為手動讀取。
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Copies in 1 KB chunks until read returns -1; ByteArrayOutputStream.toString()
                // then decodes the bytes with the platform default charset.
                byte[] tempBuff = new byte[1024];
                int byteReads;
                while ((byteReads = inputStream.read(tempBuff)) != -1) {
                    outputStream.write(tempBuff, 0, byteReads);
                }
                json = outputStream.toString();
            } finally {
                // Runs on both paths, so the asset stream is released even when the manual copy
                // throws an IOException, which then reaches the outer catch.
                inputStream.close();
            }

            // 將 JSON 字串解析為 JSONObject。
            JSONObject rootJson = JSON.parseObject(json);
            // When parsing yields null, no table is touched, no version is saved and the method
            // returns TRUE.
            if (rootJson != null) {
                // 先取得版本碼，並且與本地的版本碼作比較而已決定是否需要寫入資料表中。
                String versionCode = rootJson.getString("versionCode");
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                // The default "0" makes a first run count as an update unless the asset itself
                // says "0". For example, saved "2" and asset "3" give isUpdate true, while saved
                // "3" and asset "3" skip every database step.
                boolean isUpdate = !sharedPreferences.getString("appPosterVersionCode", "0").equals(versionCode);
                if (isUpdate) {
                    // 取得此項目的貼紙組群陣列。
                    JSONArray posterGroupJsonArray = rootJson.getJSONArray("posterGroup");
                    // Without a posterGroup array no rows are written, but the root version is
                    // still saved below, so this asset is not read again until its versionCode
                    // changes.
                    if (posterGroupJsonArray != null) {
                        // 新建各資料列表，分別存放需新增與需更新的貼紙組及貼紙。
                        ArrayList<PosterGroup> posterGroupInsertList = new ArrayList<>();
                        ArrayList<PosterGroup> posterGroupUpdateList = new ArrayList<>();
                        ArrayList<PosterSticker> posterStickerInsertList = new ArrayList<>();
                        ArrayList<PosterSticker> posterStickerUpdateList = new ArrayList<>();

                        // Both prefixes name the same asset folder, and JSON paths are relative to
                        // it; a thumbPath of g1/cover.png becomes this prefix followed by
                        // g1/cover.png.
                        String thumbPathPrefix = "file:///android_asset/editor_posters/", highResPathPrefix = "file:///android_asset/editor_posters/";

                        // 繞遍所有貼紙組。
                        for (int i = 0, length = posterGroupJsonArray.size(); i < length; i++) {
                            JSONObject posterGroupJson = posterGroupJsonArray.getJSONObject(i);
                            if (posterGroupJson != null) {
                                // getInteger returns an Integer, so a missing id, position or
                                // isHot unboxes null and throws; the outer catch then returns
                                // FALSE before any write or version save.
                                long id = posterGroupJson.getInteger("id");
                                String name = posterGroupJson.getString("name");
                                String groupVersionCode = posterGroupJson.getString("versionCode");
                                int position;

                                // An unknown id creates a new group marked downloaded with
                                // posterType 0. A known id is rewritten only when the per-group
                                // versionCode differs. An equal version leaves the group
                                // untouched, but its stickers are still checked below.
                                PosterGroup posterGroup = ((StickerDaoImpl) dao).getPosterGroupById(id);
                                if (posterGroup == null) {
                                    // 當發現資料庫中沒有此組資料的話，建立新物件並放進新增列表。
                                    String thumbPath = posterGroupJson.getString("thumbPath");
                                    String highResPath = posterGroupJson.getString("highRes");
                                    position = posterGroupJson.getInteger("position");

                                    posterGroup = new PosterGroup(id, "poster_cover", name);
                                    posterGroup.thumbPath = thumbPathPrefix + thumbPath;
                                    posterGroup.posterType = 0;
                                    posterGroup.downloaded = true;
                                    posterGroup.localPath = highResPathPrefix + highResPath;
                                    posterGroup.versionCode = groupVersionCode;
                                    posterGroup.position = position;

                                    posterGroupInsertList.add(posterGroup);
                                } else if (!groupVersionCode.equals(posterGroup.versionCode)) {
                                    // The update path keeps the stored name and downloaded flag
                                    // and replaces only the paths, type, version and position from
                                    // the JSON.
                                    String thumbPath = posterGroupJson.getString("thumbPath");
                                    String highResPath = posterGroupJson.getString("highRes");
                                    position = posterGroupJson.getInteger("position");

                                    posterGroup.thumbPath = thumbPathPrefix + thumbPath;
                                    posterGroup.posterType = 0;
                                    posterGroup.localPath = highResPathPrefix + highResPath;
                                    posterGroup.versionCode = groupVersionCode;
                                    posterGroup.position = position;

                                    posterGroupUpdateList.add(posterGroup);
                                }

                                // Stickers are examined even when their group was unchanged,
                                // because each sticker carries its own versionCode.
                                JSONArray posterStickerArray = posterGroupJson.getJSONArray("posterSticker");
                                if (posterStickerArray != null) {
                                    int isHot;
                                    for (int j = 0, posterStickerLength = posterStickerArray.size(); j < posterStickerLength; j++) {
                                        JSONObject posterStickerJson = posterStickerArray.getJSONObject(j);
                                        if (posterStickerJson != null) {
                                            // Reuses the group's id variable for the sticker id;
                                            // the group id is not read again after this point.
                                            id = posterStickerJson.getInteger("id");
                                            String stickerName = posterStickerJson.getString("name");
                                            String stickerVersionCode = posterStickerJson.getString("versionCode");

                                            PosterSticker posterSticker = ((StickerDaoImpl) dao).getPosterStickerById(id);
                                            // New stickers take the enclosing group's name as
                                            // groupName. The update branch below keeps the stored
                                            // groupName and name but sets downloaded back to true.
                                            if (posterSticker == null) {
                                                position = posterStickerJson.getInteger("position");
                                                isHot = posterStickerJson.getInteger("isHot");
                                                String thumbPath = posterStickerJson.getString("thumbPath");
                                                String highResPath = posterStickerJson.getString("highRes");

                                                posterSticker = new PosterSticker(id, "poster_cover", stickerName);
                                                posterSticker.versionCode = stickerVersionCode;
                                                posterSticker.groupName = name;
                                                posterSticker.thumbPath = thumbPathPrefix + thumbPath;
                                                posterSticker.localPath = highResPathPrefix + highResPath;
                                                posterSticker.downloaded = true;
                                                posterSticker.posterType = 0;
                                                posterSticker.position = position;
                                                // Any non-zero isHot value, not just 1, marks the
                                                // sticker hot.
                                                posterSticker.isHot = isHot != 0;

                                                posterStickerInsertList.add(posterSticker);
                                            } else if (!posterSticker.versionCode.equals(stickerVersionCode)) {
                                                position = posterStickerJson.getInteger("position");
                                                isHot = posterStickerJson.getInteger("isHot");
                                                String thumbPath = posterStickerJson.getString("thumbPath");
                                                String highResPath = posterStickerJson.getString("highRes");

                                                posterSticker.versionCode = stickerVersionCode;
                                                posterSticker.thumbPath = thumbPathPrefix + thumbPath;
                                                posterSticker.posterType = 0;
                                                posterSticker.localPath = highResPathPrefix + highResPath;
                                                posterSticker.position = position;
                                                posterSticker.downloaded = true;
                                                posterSticker.isHot = isHot != 0;

                                                posterStickerUpdateList.add(posterSticker);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // 資料庫操作。
                        try {
                            ((StickerDaoImpl) dao).insertPosterGroups(posterGroupInsertList);
                            ((StickerDaoImpl) dao).updatePosterGroups(posterGroupUpdateList);
                            ((StickerDaoImpl) dao).updatePosterStickers(posterStickerUpdateList);
                        } catch (Exception e) {
                            // A failure in one batch call skips the batch calls after it in this
                            // try, but the sticker inserts and the version save below still run.
                            Log.e("AppPosterParserTask", "onChanged e=" + e.getMessage());
                            e.printStackTrace();
                        }
                        // Groups are written before any sticker insert, and stickers are inserted
                        // one at a time so one failing row does not stop the rest. For example, if
                        // a sticker id appears twice in the JSON, both copies land in the insert
                        // list because every lookup ran before any write. The second insert
                        // throws, the lookup below finds the first row, and that row is updated
                        // with the later copy.
                        for (PosterSticker posterSticker : posterStickerInsertList) {
                            try {
                                ((StickerDaoImpl) dao).insertPosterSticker(posterSticker);
                            } catch (Exception e) {
                                e.printStackTrace();
                                long id = posterSticker.id;
                                // Falls back to an update only when a row with this id now exists;
                                // otherwise the sticker is left out of this pass.
                                if (((StickerDaoImpl) dao).getPosterStickerById(id) != null) {
                                    ((StickerDaoImpl) dao).updatePosterSticker(posterSticker);
                                }
                            }
                        }
                    }

                    // Runs whether or not the caught batch or insert exceptions occurred, so the
                    // next run skips all work until the asset's root versionCode changes.
                    sharedPreferences.edit().putString("appPosterVersionCode", versionCode).apply();
                }
            }
        } catch (Exception e) {
            // Ends the pass with no version saved, so the whole asset is processed again on the
            // next run.
            e.printStackTrace();
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Runs on the main thread after doInBackground. When owner is set it schedules the remote
     * config download, whether the local pass returned TRUE or FALSE. It then clears owner so the
     * task keeps no reference to it.
     */
    @Override
    public final void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // 工作結束後，若 owner 仍存在，則排程下載遠端的海報設定檔。
        if (owner != null) {
            String backupUrl;
            String url;
            // Picks the primary and backup hosts from AppConfig.isChinaVersion; in the first
            // branch both URLs are identical, so the backup gives no second host.
            if (AppConfig.isChinaVersion) {// 國内版本
                url = "https://assets-one.example/photolib/poster_collage/poster_2.json";
                backupUrl = "https://assets-one.example/photolib/poster_collage/poster_2.json";
            } else {// 国际版本
                url = "https://assets-two.example/photolib/poster_collage/poster_2.json";
                backupUrl = "https://assets-three.example/photolib/poster_collage/poster_2.json";
            }
            // Passes the URLs, the "poster_cover" category and PosterCollageConfigParserWorker to
            // DownLoadConfigFileWorker to queue the download. The category matches the one given
            // to every PosterGroup and PosterSticker created above.
            DownLoadConfigFileWorker.enqueueConfigDownload(LocalizedNames.context, url, backupUrl, "poster_cover", PosterCollageConfigParserWorker.class);
        }
        owner = null;
    }
}
