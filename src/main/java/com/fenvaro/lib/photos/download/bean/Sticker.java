/*
 * A Room entity row for one sticker of a group. It adds a type, a list position, the last click
 * time, a click count and an SVG flag to the download fields inherited from DownloadItem.
 */
package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;

/** One sticker file of a sticker group (table Sticker). */
@Entity
public class Sticker extends DownloadItem {
    public int type;
    public long position;
    public long lastClickTime;
    public long clickCount;
    public boolean isSvg;

    public Sticker(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }

    public void setSvg(boolean isSvg) {
        this.isSvg = isSvg;
    }
}
