package com.fenvaro.lib.photos.editor.geom;

/** The cells of a layout: all rectangles (QUADRANGLE), or some of another shape. */
public enum ShapeType {
    QUADRANGLE, IRREGULAR
}
