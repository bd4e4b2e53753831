/*
 * View helpers: a 300 ms fade driver and a colour tint filter.
 */
package app.gallery.util

import android.animation.ValueAnimator
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.ViewGroup

fun ViewGroup.animateAlpha() {
    // Animates from 0 to 1 over 300 ms, and each update goes to FadeUpdateListener for this view
    // group.
    val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
    animator.duration = 300
    animator.addUpdateListener(FadeUpdateListener(this))
    animator.start()
}

fun createTintFilter(color: Int): PorterDuffColorFilter {
    // SRC_ATOP paints the colour only over the drawable's non-transparent pixels, so its shape and
    // alpha are kept.
    return PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
}
