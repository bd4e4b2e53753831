/*
 * Room entity for one downloadable cutout background: the shared download columns plus its type,
 * group name, thumbHigh string and integer width and height.
 */
package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;

/** One cutout background (table CutoutBackground). */
@Entity
public class CutoutBackground extends DownloadElement {
    public int cutoutBackgroundType;
    public String cutoutGroupName;
    public String thumbHigh;
    public int width;
    public int height;

    public CutoutBackground(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
