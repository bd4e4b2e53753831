/*
 * Starts an endless swing on a view: rotation runs from -12 to 12 degrees in 600 ms, then
 * reverses, so one full back-and-forth takes 1.2 s.
 */
package com.fenvaro.photos.gallery.album

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View

object GiftViewHelper {
    /** Lets the gift button swing gently, over and over. */
    @JvmStatic
    fun startAnimation(view: View) {
        ObjectAnimator.ofFloat(view, View.ROTATION, -12f, 12f).apply {
            duration = 600
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }.start()
    }
}
