/*
 * Animator listener that marks the panel as animating and records its width at the start. At the
 * end, a panel wider than that start width is scaled back to it and redrawn, and a cancel only
 * clears the flag.
 */
package app.zoom;

import android.animation.Animator;

public final class ZoomEndListener implements Animator.AnimatorListener {
    public final ElementPanel target;

    public ZoomEndListener(ElementPanel target) {
        this.target = target;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        this.target.animating = true;
        this.target.startWidth = this.target.bounds.width();
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // undo any growth beyond the width the animation started from
        float currentScale = this.target.bounds.width() / this.target.startWidth;
        if (currentScale > 1.0f) {
            // The inverse ratio shrinks it back: a start width of 200 and an end width of 300 give
            // 1.5, so both axes are scaled by about 0.667.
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
