/*
 * Room entity for one poster template: the shared download columns plus posterType, matching
 * PosterGroup's field.
 */
package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;

/** One poster template (table PosterSticker). */
@Entity
public class PosterSticker extends DownloadElement {
    public int posterType;

    public PosterSticker(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
