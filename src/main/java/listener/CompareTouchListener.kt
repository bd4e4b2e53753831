/*
 * Looks up the fragment's origin_image view on every touch, shows it on press and hides it on
 * release or cancel.
 */
package listener

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import collage.collagemaker.photoeditor.R
import com.fenvaro.media.cv.ai.set.ui.CompareFragment

/** The compare button: the original picture shows over the result while the button is held. */
class CompareTouchListener(private val fragment: CompareFragment) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // Without a fragment view or that child, the touch is not consumed.
        val origin = fragment.view?.findViewById<View>(R.id.origin_image) ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> origin.visibility = View.VISIBLE
            // Moves leave the visibility as it is, and a cancel hides the view just as a release
            // does.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> origin.visibility = View.INVISIBLE
        }
        return true
    }
}
