package model;

import android.graphics.Bitmap;

import layer.Layer;

/** A row of the layer list: a layer of the stack, its sticker and the stack index it stands at. */
public final class LayerEntry<T> {
    public final String name;
    public final Bitmap preview;
    public final Layer layer;
    public final T sticker;
    public final int index;
    public boolean visible;

    public LayerEntry(String name, Bitmap preview, Layer layer, T sticker, int index) {
        this.name = name;
        this.preview = preview;
        this.layer = layer;
        this.sticker = sticker;
        this.index = index;
        this.visible = layer.isVisible();
    }
}
