package com.fenvaro.lib.photos.download.bean;

import androidx.room.Ignore;

/** Columns of the downloadable item tables besides their own type column. */
public abstract class DownloadElement extends DownloadItem {
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean isHot;
    /** 1 while a download the user started shows its percentage; not a column. */
    @Ignore
    public int showProgress;

    public DownloadElement(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
