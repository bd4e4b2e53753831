/*
 * Room entity for one free-collage background: the shared download columns plus freeType, matching
 * FreeGroup's field.
 */
package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;

/** One free-collage background (table FreeSticker). */
@Entity
public class FreeSticker extends DownloadElement {
    public int freeType;

    public FreeSticker(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
