/*
 * Holds one editor background group: id, name, icon file and the BackgroundItems added to it while
 * parsing.
 */
package app.background;

import java.io.File;
import java.util.ArrayList;

public final class BackgroundGroup {
    public final int id;
    public final String name;
    public final String icon;
    public final ArrayList<BackgroundItem> backgrounds;


    public BackgroundGroup(int id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.backgrounds = new ArrayList<>();
    }

    public final String getAssetUrl() {
        return "file:///android_asset/editor_backgrounds" + File.separatorChar + name + File.separatorChar + icon;
    }
}
