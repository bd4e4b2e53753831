package model;

import android.graphics.Color;
import android.text.Layout;

/**
 * The look of a text as the text panel sets it: font, fill, stroke, shadow and background, with
 * the spacing and layout. Alpha values run 0..255; backgroundIndex is 0 for no background, else
 * the background style counted from 1.
 */
public class TextStyle {
    public String fontName = "default";
    public float shadowX;
    public float shadowY;
    public int alpha = 255;
    public float strokeWidth;
    public int bgAlpha = 150;
    public float shadowBlur;
    public int textColor = Color.WHITE;
    public int strokeColor = Color.BLACK;
    public int bgColor = -15536129;
    public int shadowColor = Color.WHITE;
    /** 1 horizontal, 2 vertical. */
    public int layoutMode = 1;
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    public float lineSpacing;
    public float letterSpacing;
    public float fontSizeOffset;
    public int backgroundIndex;
    public float cornerRadius;
}
