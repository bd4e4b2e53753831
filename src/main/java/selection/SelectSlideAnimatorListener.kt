/*
 * Slides the album card vertically by copying a float ValueAnimator's value into translationY and
 * blocks the fragment's upDownEnabled on every frame.
 */
package selection

import android.animation.ValueAnimator
import android.view.View
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectFragment

class SelectSlideAnimatorListener(val fragment: SelectFragment, val distance: Float, val show: Boolean) : ValueAnimator.AnimatorUpdateListener{

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val v = animation?.animatedValue as Float
        fragment.upDownEnabled = false
        fragment.albumCard.translationY = v
        // At exactly -distance the card is shown or hidden according to show.
        if(v == -distance){
            if(show) fragment.albumCard.visibility = View.VISIBLE
            else fragment.albumCard.visibility = View.GONE
        }
        // upDownEnabled is turned back on only at the exact end value: 0 when showing, or
        // -distance when hiding.
        if(show && v == 0f || !show && v == -distance){
            fragment.upDownEnabled = true
        }
    }
}
