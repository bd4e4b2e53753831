package app.background2.model;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.CutoutStencil;

import app.cutout.gradient.GradientParams;

/**
 * An entry of the background panel. itemType: 0 none, 1 colour picked from the cutout, 2 gallery
 * photo, 3 colour (checked: the custom colour entry), 4 gradient, 5 stencil, 6 image.
 */
public class BackgroundItem {
    public int itemType;
    public int iconRes;
    public boolean selected;
    public boolean checked;
    public int groupType;
    public int color;
    public String colorName;
    public boolean isAbsorbing;
    public GradientParams gradient;
    public CutoutStencil stencil;
    public CutoutBackground background;
}
