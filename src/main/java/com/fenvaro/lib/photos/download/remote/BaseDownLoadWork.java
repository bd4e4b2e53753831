/*
 * Base WorkManager worker for file downloads. doWork builds a new OkHttpClient for each run and
 * passes it, with the application context, to the subclass's runWork. The static helpers build a
 * target file under the download root from group, optional subgroup and file name, refusing any
 * path that resolves outside the root. They delete any file already there and create it empty
 * before the download helpers stream a URL into it. downloadFileWithProgress also posts a
 * percentage through WorkManager progress data after each chunk.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenvaro.lib.photos.download.DownloadPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import com.fenvaro.lib.photos.download.bean.DownloadItem;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BaseDownLoadWork extends Worker {

    public BaseDownLoadWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final Result doWork() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.build();
        // The result of runWork becomes the worker's result without change.
        return runWork(client,getApplicationContext());
    }
    public abstract Result runWork(OkHttpClient client,Context context);

    public static File createDownloadFile(Context context, DownloadItem downloadItem){
        String rootPath = DownloadPaths.rootPath(context);
        // A null root path makes the method return null without touching the disk.
        if(rootPath != null){
            File root = new File(rootPath);
            File obj = new File(rootPath+ File.separator+downloadItem.groupName);
            // Each level is checked after canonical resolution, so a groupName such as "../other"
            // that climbs out of the root yields null.
            if (!isInsideRoot(root, obj)) {
                return null;
            }
            if(!obj.exists()) {
                // mkdir creates one level only; its result is not checked, so a failure shows up
                // later as an IOException from createNewFile.
                obj.mkdir();
            }

            File file;
            if(downloadItem.subGroupName!=null){
                // A leading separator in the child name still resolves under the parent directory,
                // because File(parent, child) joins the two.
                File dirFlie = new File(obj,File.separator+downloadItem.subGroupName);
                if (!isInsideRoot(root, dirFlie)) {
                    return null;
                }
                if(!dirFlie.exists()){
                    dirFlie.mkdir();
                }
                file = new File(dirFlie,File.separator+downloadItem.fileName);
            }else{
                file = new File(obj,File.separator+downloadItem.fileName);
            }
            if (!isInsideRoot(root, file)) {
                return null;
            }
            try {
                // Any earlier file at this path is deleted first, so the caller always receives an
                // empty new file.
                if(file.exists()){
                    FileUtils.forceDelete(file);
                }
                file.createNewFile();
                return file;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same path building and root checks as createDownloadFile, but the file name is passed in and
     * the directories come from the stencil.
     */
    public static File createNamedDownloadFile(Context context, CutoutStencil stencil,String fileName) {
        String rootPath = DownloadPaths.rootPath(context);
        if(rootPath != null){
            File root = new File(rootPath);
            File obj = new File(rootPath+ File.separator+stencil.groupName);
            if (!isInsideRoot(root, obj)) {
                return null;
            }
            if(!obj.exists()) {
                obj.mkdir();
            }

            File file;
            if(stencil.subGroupName!=null){
                File dirFlie = new File(obj,File.separator+stencil.subGroupName);
                if (!isInsideRoot(root, dirFlie)) {
                    return null;
                }
                if(!dirFlie.exists()){
                    dirFlie.mkdir();
                }
                file = new File(dirFlie,File.separator+fileName);
            }else{
                file = new File(obj,File.separator+fileName);
            }
            if (!isInsideRoot(root, file)) {
                return null;
            }
            try {
                if(file.exists()){
                    FileUtils.forceDelete(file);
                }
                file.createNewFile();
                return file;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static boolean isInsideRoot(File root, File target) {
        try {
            String rootPath = root.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The separator suffix stops a sibling with a longer name from passing: for root
            // /data/x, /data/xy fails while /data/x/y passes.
            return targetPath.equals(rootPath) || targetPath.startsWith(rootPath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false on a non-2xx status, a missing body or an I/O error; the file is deleted only
     * on an I/O error.
     */
    public static boolean downloadFile(OkHttpClient client, File file, String url) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                // The response is closed here because the body is never opened on this path.
                response.close();
                return false;
            }
            ResponseBody responseBody = response.body();
            if (responseBody == null)
                return false;
            inputStream = responseBody.byteStream();
            outputStream = new FileOutputStream(file);
            byte[] buff = new byte[1024];
            int length;
            // The body is copied in 1024-byte chunks until read returns -1 at end of stream.
            while ((length = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, length);
            }
            return true;
        } catch (IOException e) {
            Log.e("BaseDownLoadWork", "downloadFile e=" + e.getMessage());
            // A partly written file is deleted, so a failed download leaves nothing behind.
            file.delete();
            return false;
        } finally {
            // Both streams are closed whether the copy succeeded or not; a failure while closing
            // is only printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Instance method because setProgressAsync belongs to the worker; otherwise it behaves like
     * downloadFile.
     */
    public final boolean downloadFileWithProgress(OkHttpClient client, File file, String url) {
        Data.Builder data = new Data.Builder();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                return false;
            }
            ResponseBody responseBody = response.body();
            if (responseBody == null)
                return false;
            // contentLength is -1 when the server sends no length, which makes every posted
            // progress 0.
            long responseLength = responseBody.contentLength();
            inputStream = responseBody.byteStream();
            outputStream = new FileOutputStream(file);
            byte[] buff = new byte[1024];
            int length;
            int bytesCopied = 0;
            while ((length = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, length);
                bytesCopied += length;
                // Multiplying by 100L does the math in long, so the int byte count cannot
                // overflow; example: 512 of 2048 bytes gives 51200 / 2048 = 25.
                int progress = responseLength > 0 ? (int)((bytesCopied * 100L) / responseLength) : 0;
                data.putString("key-download-group-name",file.getName());
                data.putInt("key-download-state", 2);
                data.putInt("key-download-progress", progress);
                // One progress update per chunk, carrying the file name, state 2 and the
                // percentage; the builder is reused, so each call overwrites the same keys.
                setProgressAsync(data.build());
            }
            return true;
        } catch (IOException e) {
            Log.e("BaseDownLoadWork", "downloadFile e=" + e.getMessage());
            file.delete();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
