/*
 * Keeps FilterFragment's isAnimating true while an animation runs and, at its end, shows
 * restoreView and hides animatedView.
 */
package app.editor.ui;

import android.view.View;
import android.view.animation.Animation;

public final class ViewFadeListener implements Animation.AnimationListener {
    public final FilterFragment fragment;

    public ViewFadeListener(FilterFragment filterFragment) {
        this.fragment = filterFragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.fragment.restoreView.setVisibility(View.VISIBLE);
        this.fragment.animatedView.setVisibility(View.GONE);
        // Cleared last, after the views are swapped.
        this.fragment.isAnimating = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationStart(Animation animation) {
        this.fragment.isAnimating = true;
    }
}
