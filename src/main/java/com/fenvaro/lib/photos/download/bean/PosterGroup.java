/*
 * Room entity for a group of poster templates: the shared shop group columns plus posterType.
 */
package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;

/** A poster template group (table PosterGroup). */
@Entity
public class PosterGroup extends DownloadGroup {
    public int posterType;

    public PosterGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
