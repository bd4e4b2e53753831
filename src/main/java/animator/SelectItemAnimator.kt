/*
 * Overrides only the add animation of DefaultItemAnimator; moves, removals and changes keep the
 * default behaviour.
 */
package animator

import android.animation.TimeInterpolator
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/** Animates picked items in: they scale up from nothing with [interpolator]. */
class SelectItemAnimator(private val interpolator: TimeInterpolator) : DefaultItemAnimator() {
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        val view = holder.itemView
        view.scaleX = 0f
        view.scaleY = 0f
        // Grows the item from scale 0 to 1 over addDuration and reports the add finished when it
        // ends. Returning false asks for no later runAnimations pass, because the animation starts
        // here.
        view.animate().scaleX(1f).scaleY(1f).setInterpolator(interpolator).setDuration(addDuration)
            .withEndAction { dispatchAddFinished(holder) }.start()
        return false
    }
}
