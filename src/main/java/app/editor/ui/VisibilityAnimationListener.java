/*
 * Tracks an animation for the owner. The animating flag is true while the animation runs. At the
 * end the primary panel is shown, the secondary panel is hidden, and the flag is cleared.
 */
package app.editor.ui;

import android.view.View;
import android.view.animation.Animation;

public final class VisibilityAnimationListener implements Animation.AnimationListener {

    public final AnimatedPanelHost owner;

    public VisibilityAnimationListener(AnimatedPanelHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        owner.animating = true;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The panels are swapped only at the end, so both keep their visibility for the whole
        // animation.
        owner.primaryPanel.setVisibility(View.VISIBLE);
        owner.secondaryPanel.setVisibility(View.GONE);
        owner.animating = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
