/*
 * Moves the category layout by each animated value. When the value reaches exactly the layout's
 * height, it starts a second animation that slides the bottom container up from its own height to
 * 0. SlideAnimatorListener and TranslationUpdateListener drive that second animation through this
 * object's activity and fragment.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * 分类面板滑出到底后，底部容器再滑入
 */
public final class SlideInAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final PhotoEditorActivity activity;
    public final Fragment fragment;

    public SlideInAnimatorUpdater(PhotoEditorActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator animation) {
        float translationY = (float) animation.getAnimatedValue();
        this.activity.categoryFragmentLayout.setTranslationY(translationY);
        // The check uses exact float equality, so it relies on the animator delivering its end
        // value equal to the layout height on the last frame.
        if (translationY == this.activity.categoryFragmentLayout.getHeight() * 1f) {
            this.activity.bottomContainer.setAlpha(1f);
            // The container is made opaque but moved fully below its resting place first, so it
            // appears sliding in rather than jumping.
            this.activity.bottomContainer.setTranslationY(this.activity.bottomContainer.getHeight());
            ValueAnimator translationAnimator = ValueAnimator.ofFloat(this.activity.bottomContainer.getHeight() * 1f, 0f);
            // The duration in milliseconds equals the container height in pixels; for example, 300
            // px gives 300 ms.
            translationAnimator.setDuration((int) (this.activity.bottomContainer.getHeight() * 1f));
            translationAnimator.addUpdateListener(new TranslationUpdateListener(this));
            translationAnimator.addListener(new SlideAnimatorListener(this));
            translationAnimator.start();
        }
    }
}
