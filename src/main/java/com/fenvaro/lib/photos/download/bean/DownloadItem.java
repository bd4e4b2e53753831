package com.fenvaro.lib.photos.download.bean;

import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * Columns shared by every table of the download database: the row id, where the file is fetched
 * from and kept, whether it has been downloaded, and the config version that wrote the row.
 */
public class DownloadItem extends model.ResourceItem {
    @PrimaryKey
    public long id;
    public String fileName;
    public String downloadPath;
    public boolean downloaded;
    public String groupName;
    public String downloadType;
    public String thumbPath;
    public String versionCode;
    /** Folder under groupName that a download is filed in, when set; not a column. */
    @Ignore
    public String subGroupName;

    public DownloadItem(long id, String downloadType, String fileName) {
        this.id = id;
        this.downloadType = downloadType;
        this.fileName = fileName;
    }

    public long getId() {
        return id;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getLocalPath() {
        return localPath;
    }
}
