/*
 * Keeps the layer's area in layerBounds and its state, and turns each change of either into a
 * redraw request to the owning LayerCanvas. Size is read back from layerBounds, so it is 0 by 0
 * until setBounds first runs. applyBounds hands only the layout rectangle on to setBounds, and
 * setBounds here returns false. Subclasses supply the drawable, the layer number, pausing and
 * touch handling.
 */
package layer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.pipeline.Controllable;

/**
 * A background layer of the cutout editor's canvas: it fills the canvas area and takes no
 * touches. State 4 hides it (while another layer shows a picked colour).
 */
public abstract class BaseLayer implements Controllable<Object, Object> {
    public final Context context;
    public final LayerCanvas canvas;
    public final RectF layerBounds = new RectF();
    public int state;

    protected BaseLayer(Context context, LayerCanvas canvas) {
        this.context = context;
        this.canvas = canvas;
    }

    public abstract void setDrawable(Object drawable);

    public abstract void setLayer(int layer);

    public abstract int getLayer();

    public abstract void onPause();

    public abstract boolean onInterceptTouchEvent(MotionEvent ev);

    public abstract void onTouchCutout(MotionEvent ev);

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        // The state is stored before notifyChanged so the redraw already sees it, e.g. state 4
        // hiding the layer.
        this.state = state;
        notifyChanged();
    }

    @Override
    public float getWidth() {
        return layerBounds.width();
    }

    @Override
    public float getHeight() {
        return layerBounds.height();
    }

    @Override
    public boolean setBounds(float left, float top, float right, float bottom, Matrix m, boolean preview) {
        // RectF.set takes the edges as given, so an inverted rectangle gives a negative width or
        // height.
        layerBounds.set(left, top, right, bottom);
        notifyChanged();
        return false;
    }

    @Override
    public boolean applyBounds(RectF layout, RectF input, RectF output, boolean preview) {
        // The source and content rectangles are not read, and a null matrix means the old area is
        // not mapped onto the new one.
        return setBounds(layout.left, layout.top, layout.right, layout.bottom, null, preview);
    }

    public void notifyChanged() {
        invalidate();
    }

    @Override
    public void invalidate() {
        // A layer built without a canvas just skips the redraw.
        if (canvas != null) canvas.invalidate();
    }
}
