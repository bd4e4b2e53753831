/*
 * Base of every shop group table: a store image, a pay flag, a sort position, a background colour
 * string and an English name, on top of the columns every download table shares.
 */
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

    /**
     * Each setter only assigns its field, without checking the value or writing anything to the
     * database.
     */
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

    public void setPosition(int position) {
        this.position = position;
    }
}
