package app.gallery.util

import android.animation.ValueAnimator
import android.view.View

/** Sets the view's alpha to each animated value. */
class FadeUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.alpha = animation.animatedValue as Float
    }
}
