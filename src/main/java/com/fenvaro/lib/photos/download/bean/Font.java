/*
 * Room entity for one font file: the shared download columns plus fontType, fontName and a
 * shopPosition kept apart from the inherited position.
 */
package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;

/** One font file (table Font). */
@Entity
public class Font extends DownloadElement {
    public int fontType;
    public String fontName;
    public int shopPosition;

    public Font(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
