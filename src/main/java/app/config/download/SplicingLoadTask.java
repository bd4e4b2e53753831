/*
 * Loads the splicing groups and splicing stickers bundled in the app's assets into the local
 * database, then starts a remote config download. doInBackground reads
 * editor_splicings/app_splicing.json and compares its root versionCode with the one saved in
 * SharedPreferences under appSplicingVersionCode. When they differ, it looks up each group and
 * sticker by id and sorts it into insert or update lists by per-item versionCode, writes the lists
 * through StickerDaoImpl, and saves the root version. onPostExecute queues the splicing config
 * download when owner is set and then clears owner.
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
import com.fenvaro.lib.photos.mivarex.prepare.SplicingCollageConfigParserWorker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

import app.imageload.AppConfig;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import com.alibaba.fastjson.JSON;
import com.fenvaro.lib.photos.download.bean.SplicingGroup;
import com.fenvaro.lib.photos.download.bean.SplicingSticker;

/**
 * "AppSplicing" 拼图組的下載與更新資料的工作。
 * 將會從 Asset 資料夾底下載入 "editor_splicings/app_splicing.json" 檔案。
 * 這裡有封面相關資訊以及靜態貼圖的相關資料。
 * 解析結果將會存於資料庫資料表中。
 */
public final class SplicingLoadTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * A non-null owner is the only condition for scheduling the remote download in onPostExecute;
     * the Context used for work comes from the static LocalizedNames.context.
     */
    public LocalizedNames owner;

    public SplicingLoadTask(LocalizedNames owner) {
        this.owner = owner;
    }

    /**
     * Returns TRUE when there is no context or DAO and after a completed pass, and FALSE only when
     * opening, reading, parsing or a lookup throws; onPostExecute ignores the value.
     */
    @Override
    public final Boolean doInBackground(Void... voids) {
        Context context = LocalizedNames.context;
        if (context == null) return Boolean.TRUE;
        DownloadDao dao = DownloadDatabaseManager.getInstance(context).getDownloadDao();
        if (dao == null) return Boolean.TRUE;
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open("editor_splicings/app_splicing.json");
            String json;
            try {
                // Reads the whole asset as UTF-8. If commons-io cannot be loaded at runtime, the
                // NoClassDefFoundError is caught and the stream is copied by hand.
                json = IOUtils.toString(inputStream, "UTF-8");
            } catch (NoClassDefFoundError e) {
                // 某些環境下可能無法使用此 util，改為手動讀取。
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Copies 1 KB at a time until read returns -1; ByteArrayOutputStream.toString()
                // decodes the result with the platform default charset.
                byte[] tempBuff = new byte[1024];
                int byteReads;
                while ((byteReads = inputStream.read(tempBuff)) != -1) {
                    outputStream.write(tempBuff, 0, byteReads);
                }
                json = outputStream.toString();
            } finally {
                // Runs on both read paths, so the stream is released even when the manual copy
                // throws into the outer catch.
                inputStream.close();
            }

            // 將 JSON 字串解析為 JSONObject。
            JSONObject rootJson = JSON.parseObject(json);
            // When parsing yields null, nothing is written, no version is saved and the method
            // returns TRUE.
            if (rootJson != null) {
                // 先取得版本碼，並且與本地的版本碼作比較而已決定是否需要寫入資料表中。
                String versionCode = rootJson.getString("versionCode");
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                // The default "0" makes a first install count as an update unless the asset's
                // versionCode is also "0". With saved "5" and asset "6" every entry is checked;
                // with saved "6" and asset "6" no lookup or write happens.
                boolean isUpdate = !sharedPreferences.getString("appSplicingVersionCode", "0").equals(versionCode);

                if (isUpdate) {
                    // 取得此項目的拼圖組群陣列。
                    JSONArray splicingGroupJsonArray = rootJson.getJSONArray("splicingGroup");
                    // A missing splicingGroup array writes no rows, yet the root version is still
                    // saved below, so the asset is skipped until its versionCode changes.
                    if (splicingGroupJsonArray != null) {
                        // 新建各資料列表，分別存放需新增與需更新的拼圖組及貼圖。
                        ArrayList<SplicingGroup> splicingGroupInsertList = new ArrayList<>();
                        ArrayList<SplicingGroup> splicingGroupUpdateList = new ArrayList<>();
                        ArrayList<SplicingSticker> splicingStickerInsertList = new ArrayList<>();
                        ArrayList<SplicingSticker> splicingStickerUpdateList = new ArrayList<>();

                        // thumbPath and highResPath are shared by the group and sticker branches
                        // and are reassigned before each use. Each JSON path is appended to the
                        // editor_splicings asset prefix, so a JSON path of a/b.png becomes that
                        // prefix followed by a/b.png.
                        String thumbPath;
                        String thumbPathPrefix = "file:///android_asset/editor_splicings/";
                        String highResPath;
                        String highResPathPrefix = "file:///android_asset/editor_splicings/";

                        // 繞遍所有貼圖組。
                        for (int i = 0, length = splicingGroupJsonArray.size(); i < length; i++) {
                            JSONObject splicingGroupJson = splicingGroupJsonArray.getJSONObject(i);
                            if (splicingGroupJson != null) {
                                // getInteger returns an Integer, so a missing id, position, isHot
                                // or isSvg unboxes null and throws; the outer catch returns FALSE
                                // before any write or version save.
                                long id = splicingGroupJson.getInteger("id");
                                String name = splicingGroupJson.getString("name");
                                String groupVersionCode = splicingGroupJson.getString("versionCode");
                                int position;

                                // An unknown id creates a group marked downloaded with
                                // splicingType 0. A known id is changed only when the group
                                // versionCode differs. An unchanged group is not rewritten, though
                                // its stickers are still compared below.
                                SplicingGroup splicingGroup = ((StickerDaoImpl) dao).getSplicingGroupById(id);
                                if (splicingGroup == null) {
                                    // 當發現資料庫中沒有此組資料的話，建立新物件並放進新增列表。
                                    thumbPath = splicingGroupJson.getString("thumbPath");
                                    highResPath = splicingGroupJson.getString("highRes");
                                    position = splicingGroupJson.getInteger("position");

                                    splicingGroup = new SplicingGroup(id, "splicing_cover", name);
                                    splicingGroup.thumbPath = thumbPathPrefix + thumbPath;
                                    splicingGroup.splicingType = 0;
                                    splicingGroup.downloaded = true;
                                    splicingGroup.localPath = highResPathPrefix + highResPath;
                                    splicingGroup.versionCode = groupVersionCode;
                                    splicingGroup.position = position;

                                    splicingGroupInsertList.add(splicingGroup);
                                } else if (!groupVersionCode.equals(splicingGroup.versionCode)) {
                                    // The update path keeps the stored name and downloaded flag
                                    // and replaces paths, type, version and position.
                                    thumbPath = splicingGroupJson.getString("thumbPath");
                                    highResPath = splicingGroupJson.getString("highRes");
                                    position = splicingGroupJson.getInteger("position");

                                    splicingGroup.thumbPath = thumbPathPrefix + thumbPath;
                                    splicingGroup.splicingType = 0;
                                    splicingGroup.localPath = highResPathPrefix + highResPath;
                                    splicingGroup.versionCode = groupVersionCode;
                                    splicingGroup.position = position;

                                    splicingGroupUpdateList.add(splicingGroup);
                                }

                                // Each sticker carries its own versionCode, so stickers are
                                // checked even when their group was unchanged.
                                JSONArray stickerArray = splicingGroupJson.getJSONArray("splicingSticker");
                                if (stickerArray != null) {
                                    int isHot, isSvg;
                                    for (int j = 0, stickerLength = stickerArray.size(); j < stickerLength; j++) {
                                        JSONObject stickerJson = stickerArray.getJSONObject(j);
                                        if (stickerJson != null) {
                                            // Reuses the group's id variable for the sticker id;
                                            // the group id is not needed after this point.
                                            id = stickerJson.getInteger("id");
                                            String stickerName = stickerJson.getString("name");
                                            String stickerVersionCode = stickerJson.getString("versionCode");

                                            SplicingSticker splicingSticker = ((StickerDaoImpl) dao).getSplicingStickerById(id);
                                            // New stickers take the enclosing group's name as
                                            // groupName and are marked downloaded.
                                            if (splicingSticker == null) {
                                                position = stickerJson.getInteger("position");
                                                isHot = stickerJson.getInteger("isHot");
                                                isSvg = stickerJson.getInteger("isSvg");
                                                thumbPath = stickerJson.getString("thumbPath");
                                                highResPath = stickerJson.getString("highRes");

                                                splicingSticker = new SplicingSticker(id, "splicing_cover", stickerName);
                                                splicingSticker.versionCode = stickerVersionCode;
                                                splicingSticker.groupName = name;
                                                splicingSticker.thumbPath = thumbPathPrefix + thumbPath;
                                                splicingSticker.localPath = highResPathPrefix + highResPath;
                                                splicingSticker.downloaded = true;
                                                splicingSticker.splicingType = 0;
                                                splicingSticker.position = position;
                                                splicingSticker.isHot = isHot != 0;
                                                // isHot and isSvg are int flags in the JSON; any
                                                // non-zero value sets the boolean, not just 1.
                                                splicingSticker.isSvg = isSvg != 0;

                                                splicingStickerInsertList.add(splicingSticker);
                                            } else if (!splicingSticker.versionCode.equals(stickerVersionCode)) {
                                                // Unlike the insert branch, this path leaves
                                                // groupName, name and downloaded as stored and
                                                // replaces only version, paths, type, position and
                                                // the two flags.
                                                position = stickerJson.getInteger("position");
                                                isHot = stickerJson.getInteger("isHot");
                                                isSvg = stickerJson.getInteger("isSvg");
                                                thumbPath = stickerJson.getString("thumbPath");
                                                highResPath = stickerJson.getString("highRes");

                                                splicingSticker.versionCode = stickerVersionCode;
                                                splicingSticker.thumbPath = thumbPathPrefix + thumbPath;
                                                splicingSticker.splicingType = 0;
                                                splicingSticker.localPath = highResPathPrefix + highResPath;
                                                splicingSticker.position = position;
                                                splicingSticker.isHot = isHot != 0;
                                                splicingSticker.isSvg = isSvg != 0;

                                                splicingStickerUpdateList.add(splicingSticker);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // 資料庫操作。
                        try {
                            ((StickerDaoImpl) dao).insertSplicingGroups(splicingGroupInsertList);
                            ((StickerDaoImpl) dao).updateSplicingGroups(splicingGroupUpdateList);
                            ((StickerDaoImpl) dao).updateSplicingStickers(splicingStickerUpdateList);
                        } catch (Exception e) {
                            // A failure in one batch call skips the batch calls after it in this
                            // try, but the sticker inserts and the version save still run.
                            Log.e("AppSplicingParserTask", "onChanged e=" + e.getMessage());
                            e.printStackTrace();
                        }
                        // Groups are written before stickers are inserted, one sticker at a time,
                        // so one failing row does not stop the others. If the JSON lists the same
                        // sticker id twice, both copies enter the insert list because lookups ran
                        // before any write. The second insert throws, and the check below turns it
                        // into an update of the first row.
                        for (SplicingSticker splicingSticker : splicingStickerInsertList) {
                            try {
                                ((StickerDaoImpl) dao).insertSplicingSticker(splicingSticker);
                            } catch (Exception e) {
                                e.printStackTrace();
                                long id = splicingSticker.id;
                                // Updates only when a row with this id exists; otherwise the
                                // failed sticker is left out of this pass.
                                if (((StickerDaoImpl) dao).getSplicingStickerById(id) != null) {
                                    ((StickerDaoImpl) dao).updateSplicingSticker(splicingSticker);
                                }
                            }
                        }
                    }

                    // Runs even when the batch or insert calls threw and were caught, so the next
                    // run does nothing until the asset's root versionCode changes.
                    sharedPreferences.edit().putString("appSplicingVersionCode", versionCode).apply();
                }
            }
        } catch (Exception e) {
            // Ends the pass without saving the version, so the whole asset is processed again next
            // time.
            e.printStackTrace();
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Runs on the main thread after doInBackground and schedules the remote download whenever
     * owner is set, whatever the result. It then clears owner so the task keeps no reference to
     * it.
     */
    @Override
    public final void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // 工作結束後，若 owner 仍存在，則排程下載遠端的拼圖設定檔。
        if (owner != null) {
            String url, backupUrl;
            // The relative path is shared by both host choices; only the host part differs between
            // the branches.
            String mUrl = "photolib/splicing_collage/splicing.json";
            // When AppConfig.isChinaVersion is true, the backup is the same URL as the primary, so
            // a failed primary has no separate host to fall back to.
            if (AppConfig.isChinaVersion) {// 國内版本
                url = "https://assets-one.example/" + mUrl;
                backupUrl = url;
            } else {// 国际版本
                url = "https://assets-two.example/" + mUrl;
                backupUrl = "https://assets-three.example/" + mUrl;
            }

            // Queues the download through DownLoadConfigFileWorker with the "splicing_cover"
            // category and SplicingCollageConfigParserWorker. The category matches the one given
            // to every splicing group and sticker created above.
            DownLoadConfigFileWorker.enqueueConfigDownload(LocalizedNames.context, url, backupUrl, "splicing_cover", SplicingCollageConfigParserWorker.class);
        }
        owner = null;
    }
}
