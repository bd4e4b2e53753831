package app.background;

import java.io.File;

/**
 * A picture of editor_backgrounds/backgrounds.xml: its small picture (icon) for the panel and its
 * large one (highRes) for the canvas, both under the folder of its group.
 */
public final class BackgroundItem {
    public final String name;
    public final String icon;
    public final String highRes;
    public final int id;
    public final String groupName;
    /** "photo" for a picture. */
    public final String type;
    /** A downloaded picture's file; null for one of the assets. */
    public final String path;

    public BackgroundItem(String name, String icon, String highRes, int id, String groupName, String type, String path) {
        this.name = name;
        this.icon = icon;
        this.highRes = highRes;
        this.id = id;
        this.groupName = groupName;
        this.type = type;
        this.path = path;
    }

    public final String getIconUrl() {
        return "file:///android_asset/editor_backgrounds" + File.separatorChar + groupName + File.separatorChar + icon;
    }

    public final String getHighResUrl() {
        return path != null ? path : "file:///android_asset/editor_backgrounds" + File.separatorChar + groupName + File.separatorChar + highRes;
    }
}
