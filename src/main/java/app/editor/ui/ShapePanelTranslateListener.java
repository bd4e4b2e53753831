/*
 * Moves FreeBackgroundFragment's freeMainLayout vertically to each animated value. The animator
 * must produce Float values, or the cast fails.
 */
package app.editor.ui;

import android.animation.ValueAnimator;

public final class ShapePanelTranslateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FreeBackgroundFragment fragment;

    public ShapePanelTranslateListener(FreeBackgroundFragment freeBackgroundFragment) {
        this.fragment = freeBackgroundFragment;
    }

    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = (float) valueAnimator.getAnimatedValue();
        this.fragment.freeMainLayout.setTranslationY(floatValue);
    }
}
