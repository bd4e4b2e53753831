/*
 * Room entity for a group of cutout stencils: the shared shop group columns plus
 * cutoutStencilType.
 */
package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;

/** A cutout stencil group (table CutoutStencilGroup). */
@Entity
public class CutoutStencilGroup extends DownloadGroup {
    public int cutoutStencilType;

    public CutoutStencilGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
