/*
 * Runs the highlight for a PosterBackgroundLayer: while it plays, the text border is shown and the
 * fill starts invisible, and afterwards the layer returns to a resting fill alpha of 40.
 */
package app.galneza;

import android.animation.Animator;

public final class FadeAnimatorListener implements Animator.AnimatorListener {
    public final PosterBackgroundLayer layer;

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Restores the same resting state as onAnimationEnd but requests no redraw.
        PosterBackgroundLayer layer = this.layer;
        layer.showTextBorder = false;
        layer.highlightRunning = false;
        layer.fillPaint.setAlpha(40);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        PosterBackgroundLayer layer = this.layer;
        layer.showTextBorder = false;
        layer.highlightRunning = false;
        layer.fillPaint.setAlpha(40);
        this.layer.redraw();
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        PosterBackgroundLayer layer = this.layer;
        layer.showTextBorder = true;
        layer.highlightRunning = true;
        // Starting from zero lets AlphaUpdateListener fade the fill in.
        layer.fillPaint.setAlpha(0);
    }

    public FadeAnimatorListener(PosterBackgroundLayer layer) {
        this.layer = layer;
    }
}
