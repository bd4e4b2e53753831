/*
 * Feeds each integer a ValueAnimator produces into the layer's fill alpha and redraws, so the fill
 * fades frame by frame.
 */
package app.galneza;

import android.animation.ValueAnimator;

public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final PosterBackgroundLayer layer;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must be built with integer values.
        int intValue = (Integer) valueAnimator.getAnimatedValue();
        PosterBackgroundLayer layer = this.layer;
        layer.fillPaint.setAlpha(intValue);
        layer.redraw();
    }

    public AlphaUpdateListener(PosterBackgroundLayer layer) {
        this.layer = layer;
    }
}
