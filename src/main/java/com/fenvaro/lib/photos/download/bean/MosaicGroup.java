/*
 * Room entity for a group of mosaic brushes: the shared shop group columns plus mosaicType.
 */
package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;

/** A mosaic group (table MosaicGroup). */
@Entity
public class MosaicGroup extends DownloadGroup {
    public int mosaicType;

    public MosaicGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
