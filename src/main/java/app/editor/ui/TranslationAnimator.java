/*
 * Applies each value from a ValueAnimator as the vertical translation of the panel's main layout.
 */
package app.editor.ui;

import android.animation.ValueAnimator;

/**
 * Moves the panel's main layout vertically as the animator runs.
 */
public final class TranslationAnimator implements ValueAnimator.AnimatorUpdateListener {

    public final SplicingCoverFragment panel;

    public TranslationAnimator(SplicingCoverFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value is cast to Float, so the animator must produce floats, as one made with
        // ValueAnimator.ofFloat does.
        float translationY = (Float) animation.getAnimatedValue();
        panel.mainLayout.setTranslationY(translationY);
    }
}
