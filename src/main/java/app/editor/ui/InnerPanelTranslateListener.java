/*
 * Moves PosterFragment's mainLayout vertically to each animated value. The animator must produce
 * Float values, or the cast fails.
 */
package app.editor.ui;

import android.animation.ValueAnimator;

public final class InnerPanelTranslateListener implements ValueAnimator.AnimatorUpdateListener {
    public final PosterFragment fragment;

    public InnerPanelTranslateListener(PosterFragment posterFragment) {
        this.fragment = posterFragment;
    }

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = (float) valueAnimator.getAnimatedValue();
        this.fragment.mainLayout.setTranslationY(floatValue);
    }
}
