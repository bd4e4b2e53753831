package com.fenvaro.lib.photos.download.bean;

/** Columns of the shop group tables besides their own type column. */
public abstract class DownloadGroup extends DownloadItem {
    public String storeImg;
    public boolean needPay;
    public int position;
    public String bgColor;
    public String enName;

    public DownloadGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
