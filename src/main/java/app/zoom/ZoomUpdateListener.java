/*
 * Per-frame handler that applies the animator's float value as a uniform scale on both axes and
 * redraws the panel.
 */
package app.zoom;

import android.animation.ValueAnimator;

public final class ZoomUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ElementPanel target;

    public ZoomUpdateListener(ElementPanel target) {
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs a float animator; an integer one throws ClassCastException.
        float value = (float) animation.getAnimatedValue();
        this.target.applyScale(value, value, false);
        this.target.refresh();
    }
}
