/*
 * Routes each ValueAnimator frame to one of three targets chosen by mode: 0 fades a FadeTarget's
 * view, 1 moves a DismissFrameLayout relative to its base offset, and any other value fades an
 * OverlayView's background.
 */
package app.editor.ui

import android.animation.ValueAnimator
import app.overlay.OverlayView
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout

class AnimatorUpdateDispatcher(private val target: Any, private val mode: Int) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (this.mode) {
            0 -> {
                target as FadeTarget
                val value = animator.animatedValue as Float
                target.fadeView.alpha = value
            }
            1 -> {
                target as DismissFrameLayout
                target.updateOffset(animator.animatedValue as Float - target.baseOffset)
            }
            else -> {
                target as OverlayView
                val fraction = animator.animatedValue as Float
                // Maps the fraction 0..1 onto drawable alpha 0..255, so 0.5 gives 127.
                target.backgroundDrawable.alpha = (fraction * 255).toInt()
                target.fadeFraction = fraction
            }
        }
    }

}
