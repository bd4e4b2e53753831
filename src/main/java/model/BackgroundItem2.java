package model;

import android.graphics.Paint;

/**
 * A stroke style of the stroke panel. index is the style (0 none, 3 double line, 4 traced edge,
 * 6 half shape, 7 glow, 8 doubled traced edge, others the outer outline); position is its colour's
 * place in the colour list; width its line width in dp.
 */
public class BackgroundItem2 {
    public int resId;
    public Paint.Style style = Paint.Style.STROKE;
    public int index;
    public boolean customColor;
    public String colorHex = "#000000";
    public int width = 1;
    public int position;
    public boolean highlighted;
    public boolean shadow;
    public boolean dashed;
    public int layerIndex;
}
