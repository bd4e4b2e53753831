package app.zoom;

import android.graphics.RectF;

/**
 * Something on the canvas that zooms: bounds is the rectangle its content covers now, scaleX and
 * scaleY its zoom. The zoom animations read startWidth and animating.
 */
public abstract class ElementPanel {
    public final RectF bounds = new RectF();
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float startWidth;
    public boolean animating;

    /** Multiplies the zoom. */
    public void applyScale(float sx, float sy, boolean keepCenter) {
        scaleX *= sx;
        scaleY *= sy;
        applyScale(keepCenter);
    }

    /** Sets the zoom. */
    public void applyZoomStep(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
        applyScale(true);
    }

    /** Recomputes bounds from the zoom. */
    public abstract void applyScale(boolean keepCenter);

    /** Recomputes and redraws. */
    public abstract void refresh();
}
