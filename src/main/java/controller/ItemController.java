package controller;

import android.content.Context;
import android.graphics.Matrix;

import java.util.ArrayList;

import app.galneza.EditorImageSource;
import app.pipeline.CanvasLayer;
import app.pipeline.ElementGroup;

/**
 * A canvas layer with an item in hand (currentItem) over the photo as shown; the items saved into it
 * are kept in items.
 */
public abstract class ItemController<T> extends CanvasLayer {
    public final EditorImageSource photo;
    public T currentItem;
    public final ArrayList<T> items = new ArrayList<>();
    /** The item in hand changed since it was saved. */
    public boolean changed;
    /** A stroke of the finger on the item is under way. */
    public boolean editing;

    protected ItemController(Context context, ElementGroup group, EditorImageSource photo) {
        super(context, group);
        this.photo = photo;
    }

    /** The layer's state with its item: 8 in hand, 0 at rest. */
    public void setItemState(int state) {
        setState(state);
        invalidate();
    }

    /** Keeps the item (once); it counts as unchanged from now on. */
    public void saveItem(T item) {
        if (!items.contains(item)) items.add(item);
        changed = false;
    }

    public void redraw() {
        invalidate();
    }

    @Override
    public boolean setBounds(float left, float top, float right, float bottom, Matrix m, boolean preview) {
        bounds.set(left, top, right, bottom);
        return false;
    }
}
