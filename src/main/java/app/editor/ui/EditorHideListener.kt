/*
 * Hides the activity's panel container, reached through the crop view's panelListener, when an
 * animation ends; the other callbacks do nothing.
 */
package app.editor.ui

import android.animation.Animator
import android.view.View
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.LayerProvider
import com.fenvaro.lib.photos.editor.view.CropView

class EditorHideListener(val editor: CropView) : Animator.AnimatorListener {

    /**
     * Android also calls onAnimationEnd after a cancel, so a cancelled animation still hides the
     * panel.
     */
    override fun onAnimationEnd(animator: Animator) {
        val flipper = editor.panelListener
        if (flipper != null) {
            // A non-null panelListener that is not a LayerProvider throws ClassCastException.
            val bar: View = (flipper as LayerProvider).activity.panelContainer
            bar.visibility = View.GONE
        }
    }

    override fun onAnimationStart(animator: Animator) {}

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}
}
