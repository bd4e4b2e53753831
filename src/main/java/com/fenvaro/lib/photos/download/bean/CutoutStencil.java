/*
 * Room entity for one cutout stencil, on top of the shared download columns. It stores a path, a
 * local path and a name for each of its cover, background and thumb files, plus a high thumb
 * string. It also holds how the cut-out subject is laid out and styled: integer x, y, width,
 * height, scale and rotation, centring, transparency, visibility, a filter name, and stroke and
 * background colours. Colours are kept as strings, each next to an integer position or a flag.
 */
package com.fenvaro.lib.photos.download.bean;

import androidx.room.Entity;

/** One cutout stencil: cover, background and thumb files with the layout of the cut-out subject (table CutoutStencil). */
@Entity
public class CutoutStencil extends DownloadElement {
    public int cutoutStencilType;
    public String cutoutGroupName;
    public String cutoutThumbPath;
    public String cutoutThumbHigh;
    public String cutoutCoverPath;
    public String cutoutBackgroundPath;
    public int cutoutX;
    public int cutoutY;
    public boolean isCutoutTransparent;
    public boolean isBackgroundColor;
    public String cutoutBackgroundColor;
    public int cutoutWidth;
    public int cutoutHeight;
    public int cutoutScale;
    public String cutoutFilterName;
    public int cutoutStrokePosition;
    public String cutoutCoverLocalPath;
    public String cutoutBackgroundLocalPath;
    public String cutoutCoverName;
    public String cutoutBackgroundName;
    public String cutoutThumbName;
    public String cutoutThumbLocalPath;
    public boolean isCutoutCenter;
    public int cutoutStrokeColorPosition;
    public String cutoutStrokeColor;
    public int cutoutRotate;
    public boolean isCutoutShow;

    public CutoutStencil(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
