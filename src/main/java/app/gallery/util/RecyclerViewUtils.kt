/*
 * Turns off change animations on a RecyclerView's item animator.
 */
package app.gallery.util

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

fun disableItemAnimations(recyclerView: RecyclerView) {
    // DefaultItemAnimator extends SimpleItemAnimator, so the second check also covers this case.
    // Without change animations, notifyItemChanged rebinds in place instead of crossfading.
    if (recyclerView.itemAnimator is DefaultItemAnimator) {
        (recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
    }
    if (recyclerView.itemAnimator is SimpleItemAnimator) {
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }
}
