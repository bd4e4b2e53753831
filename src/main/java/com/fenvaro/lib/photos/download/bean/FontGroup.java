/*
 * Room entity for a group of fonts: the shared shop group columns plus fontType.
 */
package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;

/** A font group (table FontGroup). */
@Entity
public class FontGroup extends DownloadGroup {
    public int fontType;

    public FontGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
