/*
 * Update listener whose kind picks the effect: kind 0 sets the crop view's main layout
 * translationY from the animated value, and any other kind scales d of a d_2 target. target must
 * match its kind or the cast fails.
 */
package app.editor.ui

import android.animation.ValueAnimator
import com.fenvaro.lib.photos.editor.view.CropView
import com.google.android.material.textfield.d_2

// Shared update listener; kind selects how target is animated.
class EditorScaleListener(
    val target: Any,
    val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val editor = target as CropView
                val frac = animation.animatedValue as Float
                editor.llLayoutsMain.translationY = frac
            }
            else -> {
                val bar = target as d_2
                val factor = animation.animatedValue as Float
                // The same factor on both axes keeps proportions; 0.5 halves width and height
                // around the pivot.
                bar.d.scaleX = factor
                bar.d.scaleY = factor
            }
        }
    }
}
