package com.fenvaro.lib.photos.download.bean;

import androidx.room.PrimaryKey;

/**
 * Columns shared by every table of the download database: the row id, where the file is fetched
 * from and kept, whether it has been downloaded, and the config version that wrote the row.
 */
public class DownloadItem {
    @PrimaryKey
    public long id;
    public String fileName;
    public String downloadPath;
    public boolean downloaded;
    public String localPath;
    public String groupName;
    public String downloadType;
    public String thumbPath;
    public String versionCode;

    public DownloadItem(long id, String downloadType, String fileName) {
        this.id = id;
        this.downloadType = downloadType;
        this.fileName = fileName;
    }
}
