/*
 * Tracks a panel's zoom animation: it marks the panel animating and saves its starting width, then
 * on end pulls any extra width back to that start and redraws. Cancelling clears the animating
 * flag without any rescale.
 */
package app.zoom;

import android.animation.Animator;

public final class ZoomEndResetListener implements Animator.AnimatorListener {
    public final ElementPanel target;

    public ZoomEndResetListener(ElementPanel target) {
        this.target = target;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        this.target.animating = true;
        this.target.startWidth = this.target.bounds.width();
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // undo any growth beyond the width the animation started from
        float currentScale = this.target.bounds.width() / this.target.startWidth;
        if (currentScale > 1.0f) {
            // The factor is the reciprocal of the growth; for example, width 100 at start and 125
            // at end give 1.25 and a factor of 0.8, while narrower results are left as they are.
            float scaleDegree = 1.0f / currentScale;
            this.target.applyScale(scaleDegree, scaleDegree, true);
            this.target.refresh();
        }
        this.target.animating = false;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        this.target.animating = false;
    }
}
