package model;

import app.color.CustomColorItem2;

/**
 * The free collage's background as its panel left it: a background from the list
 * (selectPosition, path; 0 is the colour entry), a colour (colorPosition, color; a custom one in
 * hueInfo), or a custom image blurred by radius.
 */
public class FreeSettings {
    public int radius = 5;
    public String path;
    public boolean isCustomImage;
    public int selectPosition;
    public boolean isShowColor = true;
    public boolean isCustomColor;
    public int colorPosition = 1;
    public int color = -1;
    public CustomColorItem2 hueInfo;
}
