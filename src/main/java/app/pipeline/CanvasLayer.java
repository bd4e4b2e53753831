/*
 * Base for canvas layers. It keeps the context and owning group, a bounds rectangle that gives the
 * layer's size, a state value and a visible flag. applyBounds feeds only the layout rectangle into
 * the layer's own setBounds, and invalidate redraws through the group.
 */
package app.pipeline;

import android.content.Context;
import android.graphics.RectF;

/** A layer drawn within bounds on a canvas group: the state, size and redraw every layer shares. */
public abstract class CanvasLayer implements Controllable<PipeOperation, Object> {
    public final Context context;
    public final ElementGroup group;
    /**
     * getWidth and getHeight read this rectangle, so a new layer reports 0 x 0 until its bounds
     * are stored here.
     */
    public final RectF bounds = new RectF();
    public int state;
    public boolean visible = true;

    protected CanvasLayer(Context context, ElementGroup group) {
        this.context = context;
        this.group = group;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public float getWidth() {
        return bounds.width();
    }

    @Override
    public float getHeight() {
        return bounds.height();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean applyBounds(RectF bounds, RectF input, RectF output, boolean preview) {
        // Only the layout rectangle's edges are passed on; input and output are ignored, and null
        // goes as setBounds's fifth argument.
        return setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom, null, preview);
    }

    @Override
    public void invalidate() {
        // A layer built without a group redraws nothing.
        if (group != null) group.invalidate();
    }
}
