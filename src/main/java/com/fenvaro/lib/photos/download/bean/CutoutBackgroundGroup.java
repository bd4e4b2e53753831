/*
 * Room entity for a group of cutout backgrounds: the shared shop group columns plus
 * cutoutBackgroundType, a field CutoutBackground also has.
 */
package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;

/** A cutout background group (table CutoutBackgroundGroup). */
@Entity
public class CutoutBackgroundGroup extends DownloadGroup {
    public int cutoutBackgroundType;

    public CutoutBackgroundGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
