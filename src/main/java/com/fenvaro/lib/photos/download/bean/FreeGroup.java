/*
 * Room entity for a group of free-collage backgrounds: the shared shop group columns plus
 * freeType.
 */
package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;

/** A free-collage background group (table FreeGroup). */
@Entity
public class FreeGroup extends DownloadGroup {
    public int freeType;

    public FreeGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
