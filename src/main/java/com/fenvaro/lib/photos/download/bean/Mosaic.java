package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;

/** One mosaic brush (table Mosaic). */
@Entity
public class Mosaic extends DownloadElement {
    public int mosaicType;
    public String mosaicHeightThumb;
    public int mosaicId;

    public Mosaic(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
