/*
 * Downloads a JSON configuration file in the background and hands it to a subclass's ConfigParser.
 * enqueueConfigDownload schedules one unique request per download path, needing only a network
 * connection and carrying both URLs and the type tag as input data. doWork fetches the CDN URL
 * first and the plain URL only if that attempt threw. It then decides from the JSON's database
 * version fields whether the local database may take the update. It parses the config only when
 * the remote versionCode differs from the one saved in shared preferences for that type.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONObject;

import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;

import app.sticker.dao.DownloadDatabaseManager;

import parser.ConfigParser;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public abstract class DownLoadConfigFileWorker extends Worker {
    public DownLoadConfigFileWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueueConfigDownload(Context context,String downloadPath,String downloadPathCdn,String downloadType,Class<? extends DownLoadConfigFileWorker> clazz){
        android.content.Context applicationContext = context.getApplicationContext();

        LinkedHashSet contentUriTriggers = new LinkedHashSet<>();
        NetworkType networkType = NetworkType.CONNECTED;
        // Either branch gives an empty set, so no content URI triggers are registered on any API
        // level.
        Set set = Build.VERSION.SDK_INT >= 24 ? CollectionsKt.toSet(contentUriTriggers) : EmptySet.INSTANCE;

        // Only a connected network is required; the four boolean requirements are false and both
        // trigger delays are -1.
        Constraints installedNetwork = new Constraints(networkType, false, false, false, false, -1L, -1L, set);

        Data.Builder builder = new Data.Builder();
        builder.putString("downloadPath", downloadPath);
        builder.putString("downloadPathCdn", downloadPathCdn);
        builder.putString("downloadType", downloadType);
        Data inputData = builder.build();

        OneTimeWorkRequest.Builder builder2 = new OneTimeWorkRequest.Builder(clazz);
        builder2.setConstraints(installedNetwork);
        builder2.setInputData(inputData);

        OneTimeWorkRequest configWorkRequest = builder2.build();
        WorkManager instance = WorkManager.getInstance(applicationContext);

        ExistingWorkPolicy existingWorkPolicy = ExistingWorkPolicy.KEEP;
        // Unique work is keyed by downloadPath with KEEP, so a second enqueue for the same path is
        // ignored while the first is still pending or running.
        instance.enqueueUniqueWork(downloadPath, existingWorkPolicy, Collections.singletonList(configWorkRequest));
    }

    @Override
    public final Result doWork() {
        Data inputData = getInputData();
        String downloadPath = inputData.getString("downloadPath");
        String downloadPathCdn = inputData.getString("downloadPathCdn");
        String downloadTag = inputData.getString("downloadType");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.build();
        // Without a type tag nothing is downloaded, because the tag is part of the preference key
        // that stores the version.
        if (downloadTag != null) {
            // The CDN is tried first, the plain path only if that request failed.
            for (int i = 0; i <= 1; i++) {
                Request request = null;

                // A null CDN URL leaves request null on the first pass, so the loop moves straight
                // to the plain URL.
                if (i == 0 && (downloadPathCdn != null)) {
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(downloadPathCdn);
                    request = requestBuilder.build();
                } else if (i > 0 && downloadPath != null){
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(downloadPath);
                    request = requestBuilder.build();
                }
                if (request != null) {
                    try {
                        ResponseBody responseBody = client.newCall(request).execute().body();
                        if (responseBody != null) {
                            Context applicationContext = getApplicationContext();
                            // The call's result is unused; it only makes sure the manager's
                            // instance exists before its version is read.
                            DownloadDatabaseManager.getInstance(applicationContext);
                            SharedPreferences pref = applicationContext.getSharedPreferences(applicationContext.getPackageName(), Context.MODE_PRIVATE);
                            // The saved version defaults to "0", so the first download for a tag
                            // always counts as new unless the JSON also says "0".
                            String versionCode = pref.getString(downloadTag + VERSION_CODE, "0");
                            String json = responseBody.string();
                            JSONObject jsonObject = JSON.parseObject(json);
                            String versionCode_json = jsonObject.getString(VERSION_CODE);
                            boolean canUpdateDb = true;
                            int version = jsonObject.getIntValue("sqlLiteVersionCode");
                            // Example: local database 3, remote 5 and noUpdateSqlLiteVersionCode 4
                            // gives 3 <= 4, so canUpdateDb is false; with 2 instead of 4 it stays
                            // true.
                            if(version > DownloadDatabaseManager.databaseVersion){
                                int noUpdateVersion = jsonObject.getIntValue("noUpdateSqlLiteVersionCode");
                                if(DownloadDatabaseManager.databaseVersion <= noUpdateVersion){
                                    canUpdateDb = false;
                                }
                            }
                            SharedPreferences.Editor editor = pref.edit();
                            // The opposite of canUpdateDb is written on every successful fetch, so
                            // the flag always reflects the latest config.
                            editor.putBoolean("needUpdate", !canUpdateDb).apply();
                            // The versions are compared as strings, so "2" and "2.0" count as
                            // different.
                            if (canUpdateDb && !versionCode.equals(versionCode_json)) {
                                ConfigParser updateHandler = getUpdateHandler();
                                if (updateHandler != null) {
                                    if (updateHandler.parseConfig(jsonObject, applicationContext)) {
                                        // The new version is saved only after parseConfig returns
                                        // true, so a failed parse is retried on the next run.
                                        editor.putString(downloadTag + VERSION_CODE, versionCode_json).apply();
                                    }
                                }
                            }
                        }
                        // After a fetch that did not throw, this extra increment pushes i past 1
                        // so the plain URL is skipped; an exception leaves i unchanged and the
                        // next pass tries it.
                        i++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // The worker reports success in every case, including when both requests failed or nothing
        // was parsed.
        return new Result.Success();
    }

    /**
     * Used both as the JSON field name and as the suffix of the per-tag preference key.
     */
    private static final String VERSION_CODE = "versionCode";
    public abstract ConfigParser getUpdateHandler();
}
