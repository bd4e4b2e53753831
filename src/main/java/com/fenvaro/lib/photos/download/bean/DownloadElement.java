package com.fenvaro.lib.photos.download.bean;

/** Columns of the downloadable item tables besides their own type column. */
public abstract class DownloadElement extends DownloadItem {
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean isHot;

    public DownloadElement(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
