/*
 * Moves the bottom container to each animated value of the slide-in animation that
 * SlideInAnimatorUpdater starts, reaching the activity through that updater.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

public final class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SlideInAnimatorUpdater updater;

    public TranslationUpdateListener(SlideInAnimatorUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator animation) {
        float translationY = (float) animation.getAnimatedValue();
        this.updater.activity.bottomContainer.setTranslationY(translationY);
    }
}
