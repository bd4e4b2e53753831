package listener;

import model.FreeSettings;

/** The editor as the background panels reach it: each choice goes to the canvas background at once. */
public interface EditorListener {
    /** A colour of the list (color; -1 keeps the one in force) at position. */
    void onColorChanged(int color, int position);

    /** A background image of the list, or a custom image. */
    void onPathChanged(int position, String path);

    /** The custom image's blur. */
    void onRadiusChanged(int radius);

    /** Puts back the background as it was (the panel's cancel). */
    void onFreeStateChanged(FreeSettings settings);
}
