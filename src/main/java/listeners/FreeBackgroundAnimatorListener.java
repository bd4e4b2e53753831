package listeners;

import android.animation.ValueAnimator;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

/**
 * Moves the tool strip down as the free-background panel opens; once the strip is out of sight
 * the panel shows.
 */
public final class FreeBackgroundAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final PhotoEditorActivity activity;

    public FreeBackgroundAnimatorListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float translationY = (float) animation.getAnimatedValue();
        activity.categoryFragmentLayout.setTranslationY(translationY);
        if (translationY >= activity.categoryFragmentLayout.getHeight()) {
            activity.bottomContainer3.setAlpha(1f);
        }
    }
}
