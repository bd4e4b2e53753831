/*
 * Moves the album card by setting its translationY to each float animator value, and sets
 * upDownEnabled to false on every frame.
 */
package selection

import android.animation.ValueAnimator
import android.view.View
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectWithTimeFragment

class SelectWithTimeSlideAnimatorListener(val fragment: SelectWithTimeFragment, val distance: Float, val show: Boolean) : ValueAnimator.AnimatorUpdateListener{

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val v = animation?.animatedValue as Float
        fragment.upDownEnabled = false
        fragment.albumCard.translationY = v
        // At exactly -distance the card becomes VISIBLE or GONE according to show.
        if(v == -distance){
            if(show) fragment.albumCard.visibility = View.VISIBLE
            else fragment.albumCard.visibility = View.GONE
        }
        // The flag comes back only on an exact match: 0 for a show, or -distance for a hide; any
        // other final value leaves it false.
        if(show && v == 0f || !show && v == -distance){
            fragment.upDownEnabled = true
        }
    }
}
