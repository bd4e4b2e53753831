/*
 * Loads the sticker groups and stickers bundled in the app's assets into the local database, then
 * starts a remote config download. doInBackground reads editor_stickers/appsticker.json and
 * compares its root versionCode with the value saved under appStickerVersionCode. When they
 * differ, it sorts each group and sticker into insert or update lists by id lookup and per-item
 * versionCode, and puts stickers flagged isDeleted into a delete list. It writes everything
 * through StickerDaoImpl and then saves the root version. onPostExecute queues the sticker group
 * config download when owner is set and then clears owner.
 */
package app.config.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import app.localization.LocalizedNames;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;
import com.fenvaro.lib.photos.mivarex.prepare.StickerGroupConfigFileParserWork;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

import app.imageload.AppConfig;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import com.alibaba.fastjson.JSON;
import com.fenvaro.lib.photos.download.bean.StickerGroup;
import com.fenvaro.lib.photos.download.bean.Sticker;

/**
 * "AppSticker" 貼圖組的下載與更新資料的工作。
 * 將會從 Asset 資料夾底下載入 "editor_stickers/appsticker.json" 檔案。
 * 貼圖與貼圖組資料就在此 JSON 檔案中。
 * 解析結果將會存於資料庫資料表中。
 */
public final class StickerLoadTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * A non-null owner is the only condition for scheduling the remote download in onPostExecute;
     * work uses the static LocalizedNames.context.
     */
    public LocalizedNames owner;

    public StickerLoadTask(LocalizedNames owner) {
        this.owner = owner;
    }

    /**
     * Returns TRUE when there is no context or DAO and after a completed pass, and FALSE only when
     * opening, reading, parsing or a lookup throws; onPostExecute does not check it.
     */
    @Override
    public final Boolean doInBackground(Void... voids) {
        Context context = LocalizedNames.context;
        if (context == null) return Boolean.TRUE;
        DownloadDao dao = DownloadDatabaseManager.getInstance(context).getDownloadDao();
        if (dao == null) return Boolean.TRUE;
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open("editor_stickers/appsticker.json");
            String json;
            try {
                // Reads the asset as UTF-8. If commons-io cannot be loaded, the
                // NoClassDefFoundError is caught and the bytes are copied manually.
                json = IOUtils.toString(inputStream, "UTF-8");
            } catch (NoClassDefFoundError e) {
                // 某些環境下可能無法使用此 Util，改為手動讀取。
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Copies 1 KB per read until -1; the final toString() decodes with the platform
                // default charset.
                byte[] tempBuff = new byte[1024];
                int byteReads;
                while ((byteReads = inputStream.read(tempBuff)) != -1) {
                    outputStream.write(tempBuff, 0, byteReads);
                }
                json = outputStream.toString();
            } finally {
                // Closes the stream on every path, including a failed manual copy whose
                // IOException goes to the outer catch.
                inputStream.close();
            }

            // 將 JSON 字串解析為 JSONObject。
            JSONObject rootJson = JSON.parseObject(json);
            // If parsing yields null, nothing is written, no version is saved and TRUE is
            // returned.
            if (rootJson != null) {
                // 先取得版本碼，並且與本地的版本碼作比較而已決定是否需要寫入資料表中。
                String versionCode = rootJson.getString("versionCode");
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                // The default "0" makes a first run count as an update unless the asset says "0".
                // With saved "7" and asset "8" every entry is compared; with "8" and "8" no lookup
                // or write happens.
                boolean isUpdate = !sharedPreferences.getString("appStickerVersionCode", "0").equals(versionCode);

                if (isUpdate) {
                    // Non-SVG paths get the full asset URI prefix plus the folder, while SVG
                    // sticker paths get only the folder, as chosen below.
                    final String SOURCE_PREFIX = "file:///android_asset/";
                    final String FOLDER = "editor_stickers/";

                    // 取得此項目的貼圖組群陣列。
                    JSONArray stickerGroupJsonArray = rootJson.getJSONArray("stickerGroup");
                    // Without a stickerGroup array no rows are written, but the version is still
                    // saved below, so the asset is skipped until its versionCode changes.
                    if (stickerGroupJsonArray != null) {
                        // 新建各資料列表，分別存放需新增、需更新的貼圖組及貼圖，以及需刪除的貼圖。
                        ArrayList<StickerGroup> stickerGroupInsertList = new ArrayList<>();
                        ArrayList<StickerGroup> stickerGroupUpdateList = new ArrayList<>();
                        ArrayList<Sticker> stickerInsertList = new ArrayList<>();
                        ArrayList<Sticker> stickerUpdateList = new ArrayList<>();
                        ArrayList<Sticker> stickerDeleteList = new ArrayList<>();

                        String thumbPath;
                        String highResPath;

                        // 繞遍所有貼圖組。
                        for (int i = 0, length = stickerGroupJsonArray.size(); i < length; i++) {
                            JSONObject stickerGroupJson = stickerGroupJsonArray.getJSONObject(i);
                            if (stickerGroupJson != null) {
                                // getLong returns a Long, so a missing group id or position
                                // unboxes null and throws; the outer catch then returns FALSE
                                // before anything is written.
                                long id = stickerGroupJson.getLong("id");
                                String name = stickerGroupJson.getString("name");
                                String groupVersionCode = stickerGroupJson.getString("versionCode");
                                long position;

                                // An unknown id creates a group marked downloaded with type 0 and
                                // a thumbnail only; groups get no localPath here. A known id is
                                // rewritten only when the group versionCode differs.
                                StickerGroup stickerGroup = ((StickerDaoImpl) dao).getStickerGroupById(id);
                                if (stickerGroup == null) {
                                    // 當發現資料庫中沒有此組資料的話，建立新物件並放進新增列表。
                                    thumbPath = stickerGroupJson.getString("thumbPath");
                                    position = stickerGroupJson.getLong("position");

                                    stickerGroup = new StickerGroup(id, "sticker", name);
                                    stickerGroup.thumbPath = SOURCE_PREFIX + FOLDER + thumbPath;
                                    stickerGroup.type = 0;
                                    stickerGroup.downloaded = true;
                                    stickerGroup.versionCode = groupVersionCode;
                                    stickerGroup.position = position;

                                    stickerGroupInsertList.add(stickerGroup);
                                } else if (!groupVersionCode.equals(stickerGroup.versionCode)) {
                                    // Besides paths, version, type and position, this update path
                                    // also renames the group by setting fileName from the JSON
                                    // name.
                                    thumbPath = stickerGroupJson.getString("thumbPath");
                                    position = stickerGroupJson.getLong("position");

                                    stickerGroup.fileName = name;
                                    stickerGroup.thumbPath = SOURCE_PREFIX + FOLDER + thumbPath;
                                    stickerGroup.type = 0;
                                    stickerGroup.versionCode = groupVersionCode;
                                    stickerGroup.position = position;

                                    stickerGroupUpdateList.add(stickerGroup);
                                }

                                // Stickers are compared even when their group was unchanged, since
                                // each has its own versionCode and isDeleted flag.
                                JSONArray stickerArray = stickerGroupJson.getJSONArray("sticker");
                                if (stickerArray != null) {
                                    boolean isSvg;
                                    for (int j = 0, stickerLength = stickerArray.size(); j < stickerLength; j++) {
                                        JSONObject stickerJson = stickerArray.getJSONObject(j);
                                        if (stickerJson != null) {
                                            // getLongValue returns a primitive long, so a missing
                                            // sticker id reads as 0 instead of throwing, unlike
                                            // the group id above.
                                            id = stickerJson.getLongValue("id");
                                            String stickerVersionCode = stickerJson.getString("versionCode");
                                            Sticker stickerItem = ((StickerDaoImpl) dao).getStickerById(id);
                                            // isDeleted must be present on every sticker entry:
                                            // getBoolean returns a Boolean, and a missing key
                                            // unboxes null and ends the pass with FALSE.
                                            boolean isDeleted = stickerJson.getBoolean("isDeleted");
                                            if (!isDeleted) {
                                                // 假使此張貼圖沒有被標記 isDeleted=true，則新增資料物件或者用貼圖版本號碼作編輯。
                                                position = stickerJson.getLong("position");
                                                // With isSvg true, a thumbPath of hearts/1.svg
                                                // becomes editor_stickers/hearts/1.svg. With isSvg
                                                // false, the android_asset URI prefix is added in
                                                // front of that.
                                                isSvg = stickerJson.getBoolean("isSvg");

                                                // SVG 貼圖使用相對於 Asset 的路徑，其餘使用完整的 Asset URI。
                                                String source = isSvg ? FOLDER : SOURCE_PREFIX + FOLDER;

                                                // A new sticker takes the enclosing group's name as
                                                // groupName and is marked downloaded.
                                                if (stickerItem == null) {
                                                    String stickerName = stickerJson.getString("name");
                                                    thumbPath = source + stickerJson.getString("thumbPath");
                                                    highResPath = source + stickerJson.getString("highRes");

                                                    stickerItem = new Sticker(id, "sticker", stickerName);
                                                    stickerItem.versionCode = stickerVersionCode;
                                                    stickerItem.groupName = name;
                                                    stickerItem.thumbPath = thumbPath;
                                                    stickerItem.localPath = highResPath;
                                                    stickerItem.downloaded = true;
                                                    stickerItem.isSvg = isSvg;
                                                    stickerItem.type = 0;
                                                    stickerItem.position = position;

                                                    stickerInsertList.add(stickerItem);
                                                } else if (!stickerItem.versionCode.equals(stickerVersionCode)) {
                                                    // Unlike the poster and splicing tasks, the update
                                                    // path here also refreshes the sticker's fileName
                                                    // and groupName from the JSON; it leaves downloaded
                                                    // as stored.
                                                    String stickerName = stickerJson.getString("name");
                                                    thumbPath = source + stickerJson.getString("thumbPath");
                                                    highResPath = source + stickerJson.getString("highRes");

                                                    stickerItem.versionCode = stickerVersionCode;
                                                    stickerItem.fileName = stickerName;
                                                    stickerItem.groupName = name;
                                                    stickerItem.thumbPath = thumbPath;
                                                    stickerItem.isSvg = isSvg;
                                                    stickerItem.type = 0;
                                                    stickerItem.localPath = highResPath;
                                                    stickerItem.position = position;

                                                    stickerUpdateList.add(stickerItem);
                                                }
                                            } else if (stickerItem != null) {
                                                // 假如此貼圖物件有被標記為刪除(isDeleted=true)，則將他放進刪除列中。
                                                stickerDeleteList.add(stickerItem);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // 資料庫操作。
                        try {
                            ((StickerDaoImpl) dao).insertStickerGroups(stickerGroupInsertList);
                            ((StickerDaoImpl) dao).updateStickerGroups(stickerGroupUpdateList);
                            ((StickerDaoImpl) dao).updateStickers(stickerUpdateList);
                            ((StickerDaoImpl) dao).deleteStickers(stickerDeleteList);
                        } catch (Exception e) {
                            // A failure in any of the four batch calls skips the ones after it,
                            // including deletes, but the per-sticker inserts and the version save
                            // still run.
                            e.printStackTrace();
                        }
                        // Stickers are inserted one at a time after the group, update and delete
                        // batches. If the same sticker id is listed twice, both copies are queued
                        // because the lookups preceded every write. The second insert throws and
                        // is turned into an update of the first row.
                        for (Sticker stickerItem : stickerInsertList) {
                            try {
                                ((StickerDaoImpl) dao).insertSticker(stickerItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                                long id = stickerItem.id;
                                // Updates only when a row with this id exists; otherwise the
                                // failed sticker is skipped for this pass.
                                if (((StickerDaoImpl) dao).getStickerById(id) != null) {
                                    ((StickerDaoImpl) dao).updateSticker(stickerItem);
                                }
                            }
                        }
                    }
                    // Saved even after caught batch or insert failures, so later runs skip all
                    // work until the asset's root versionCode changes.
                    sharedPreferences.edit().putString("appStickerVersionCode", versionCode).apply();
                }
            }
        } catch (Exception e) {
            // Ends the pass with no version saved, so every entry is compared again on the next
            // run.
            e.printStackTrace();
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Runs on the main thread after doInBackground and schedules the remote download whenever
     * owner is set, regardless of the result. It then clears owner so the task keeps no reference
     * to it.
     */
    @Override
    public final void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // 工作結束後，若 owner 仍存在，則排程下載遠端的貼圖組設定檔。
        if (owner != null) {
            String backupUrl;
            String url;
            // The two branches fetch different file names as well as different hosts; in the
            // first, the backup URL equals the primary.
            if (AppConfig.isChinaVersion) {// 國内版本
                url = "https://assets-one.example/photolib/STICKER/sticker_groups_cn.json";
                backupUrl = url;
            } else {// 国际版本
                url = "https://assets-two.example/photolib/STICKER/sticker_groups.json";
                backupUrl = "https://assets-three.example/photolib/STICKER/sticker_groups.json";
            }

            // Queues the download through DownLoadConfigFileWorker with the "sticker" category and
            // StickerGroupConfigFileParserWork. The category matches the one given to every
            // StickerGroup and Sticker created above.
            DownLoadConfigFileWorker.enqueueConfigDownload(LocalizedNames.context,  url, backupUrl, "sticker", StickerGroupConfigFileParserWork.class);
        }
        owner = null;
    }
}
