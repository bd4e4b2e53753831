package app.zoom;

import android.graphics.Canvas;

import layer.Layer;

/**
 * Something a layer draws. state is 8 while selected, 32 while not; a selected element draws its
 * frame in the overlay.
 */
public abstract class DrawableElement {
    public static final int SELECTED = 8;
    public static final int UNSELECTED = 32;

    /** The layer it belongs to, redrawn on refresh. */
    public Layer layer;
    public int state = UNSELECTED;

    protected DrawableElement(Layer layer) {
        this.layer = layer;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setMode(int mode) {
        setState(mode);
    }

    public abstract void draw(Canvas canvas);

    public void drawOverlay(Canvas canvas) {
    }

    public void refresh() {
        if (layer != null) layer.invalidate();
    }
}
