package app.editor.layer;

import android.graphics.Bitmap;

import app.pipeline.Controllable;

/**
 * One row of the layer list: its picture (a Bitmap, or an Integer drawable id with a blank
 * bitmap of the layer's size beside it), whether the layer shows, the layer, its first element,
 * and the layer's index in the stack when the list was read.
 */
public class LayerItem {
    public final Object icon;
    public final Bitmap bitmap;
    public final boolean visible;
    public final Controllable controllable;
    public final Object element;
    public final int position;

    public LayerItem(Object icon, Bitmap bitmap, boolean visible, Controllable controllable, Object element, int position) {
        this.icon = icon;
        this.bitmap = bitmap;
        this.visible = visible;
        this.controllable = controllable;
        this.element = element;
        this.position = position;
    }
}
