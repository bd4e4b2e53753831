/*
 * Per-frame handler that turns an integer animated value into a zoom step and redraws the panel.
 */
package app.zoom;

import android.animation.ValueAnimator;

public final class ZoomStepUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ElementPanel target;

    public ZoomStepUpdateListener(ElementPanel target) {
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Needs an integer animator, because the Object value is unboxed as Integer; for example,
        // 15 becomes a step of 1.5.
        float value = ((float) ((int) animation.getAnimatedValue())) / 10.0f;
        this.target.applyZoomStep(value, value);
        this.target.refresh();
    }
}
