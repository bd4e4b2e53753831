package app.background2.model;

import java.util.List;

/** A row of the background panel: its title, type (0 the fixed row, 5 stencils, 6 images) and items. */
public class BackgroundGroup {
    public String title;
    public int titleRes;
    public int type;
    public List<BackgroundItem> items;
    public int selectedIndex;
}
