package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;

/** A sticker group of the sticker shop (table StickerGroup). */
@Entity
public class StickerGroup extends DownloadItem {
    public String storeImg;
    public boolean needPay;
    public int type;
    public long position;
    public String bgColor;
    public String enName;
    public long downloadTime;
    public int shopPosition;
    public String displayImg;
    public String modelImg;
    public int stickerSize;

    public StickerGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
