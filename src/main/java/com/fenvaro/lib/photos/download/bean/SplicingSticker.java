/*
 * A Room entity row for one splicing template, adding a splicing type and an SVG flag to the
 * download fields that DownloadElement carries.
 */
package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;

/** One splicing template (table SplicingSticker). */
@Entity
public class SplicingSticker extends DownloadElement {
    public int splicingType;
    public boolean isSvg;

    public SplicingSticker(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
