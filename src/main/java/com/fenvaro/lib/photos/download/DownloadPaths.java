package com.fenvaro.lib.photos.download;

import android.content.Context;

import java.io.File;

/**
 * Where downloaded content goes and where it comes from: the local download folder and the content
 * server's two base addresses (tried in that order).
 */
public final class DownloadPaths {
    private DownloadPaths() {
    }

    /** The download folder in the app's files, created on first use; null if it can't be made. */
    public static String rootPath(Context context) {
        File root = new File(context.getFilesDir(), "download");
        return root.isDirectory() || root.mkdirs() ? root.getPath() : null;
    }

    public static String primaryUrl() {
        return "https://cdn.example/photolib/";
    }

    public static String backupUrl() {
        return "https://assets.example/photolib/";
    }
}
