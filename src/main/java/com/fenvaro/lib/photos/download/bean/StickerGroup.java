/*
 * A Room entity row for one sticker group. It holds shop and display images, a pay flag, a
 * background colour, an English name, positions, a download time and a sticker size on top of
 * DownloadItem's fields. Plain setters fill these persisted fields one at a time. isLocal is
 * marked @Ignore, so Room keeps no column for it and its value lives only on the object in memory.
 */
package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;
import androidx.room.Ignore;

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
    /** The config's isLocal flag while one config is parsed; not a column. */
    @Ignore
    public boolean isLocal;

    public StickerGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }

    public void setStoreImg(String storeImg) {
        this.storeImg = storeImg;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setShopPosition(int shopPosition) {
        this.shopPosition = shopPosition;
    }

    public void setDisplayImg(String displayImg) {
        this.displayImg = displayImg;
    }

    public void setModelImg(String modelImg) {
        this.modelImg = modelImg;
    }

    public void setStickerSize(int stickerSize) {
        this.stickerSize = stickerSize;
    }

    /**
     * isLocal() and setLocal() give a getter/setter pair over the ignored field; a row read back
     * from the table leaves it at Java's default, false.
     */
    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        this.isLocal = local;
    }
}
