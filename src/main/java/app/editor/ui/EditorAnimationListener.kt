/*
 * A single update listener drives one of three animations, picked by kind. Kind 0 moves the crop
 * view's main layout vertically, kind 1 moves the scale image view and redraws it, and any other
 * kind passes the animation's progress to a progress view. target must be the type its kind
 * expects, or the cast throws ClassCastException.
 */
package app.editor.ui

import android.animation.ValueAnimator
import com.fenvaro.lib.photos.editor.view.CropView
import com.fenvaro.lib.photos.scaleimageview.SubsamplingScaleImageView
import progress.ProgressView

// Shared update listener; kind selects how target is animated.
class EditorAnimationListener(
    val target: Any,
    val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val editor = target as CropView
                // This is the animated value, not the fraction, so the animator must produce Float
                // values, for example ofFloat.
                val frac = animation.animatedValue as Float
                editor.llLayoutsMain.translationY = frac
            }
            1 -> {
                val editor = target as SubsamplingScaleImageView
                editor.y = animation.animatedValue as Float
                editor.n(true)
                // Requests a redraw after moving y.
                editor.invalidate()
            }
            else -> {
                val progressView = target as ProgressView
                // animatedFraction runs 0 to 1 after interpolation, whatever the value range;
                // halfway through a linear animation gives 0.5.
                progressView.setProgress(animation.animatedFraction)
            }
        }
    }
}
