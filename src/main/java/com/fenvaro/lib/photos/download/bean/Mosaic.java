package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;
import androidx.room.Ignore;

/** One mosaic brush (table Mosaic). */
@Entity
public class Mosaic extends DownloadElement {
    public int mosaicType;
    public String mosaicHeightThumb;
    public int mosaicId;
    /** Drawable of a built-in mosaic shape, which has no row; not a column. */
    @Ignore
    public int resId;

    public Mosaic(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
