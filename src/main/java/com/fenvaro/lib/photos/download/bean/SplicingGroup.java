/*
 * Room entity for a group of splicing templates: the shared shop group columns plus splicingType.
 */
package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;

/** A splicing template group (table SplicingGroup). */
@Entity
public class SplicingGroup extends DownloadGroup {
    public int splicingType;

    public SplicingGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
