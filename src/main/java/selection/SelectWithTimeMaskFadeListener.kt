/*
 * Copies a float ValueAnimator's value into the album card mask's alpha and, only on a frame whose
 * value is exactly 0, sets the mask to VISIBLE if show is true and GONE otherwise.
 */
package selection

import android.animation.ValueAnimator
import android.view.View
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectWithTimeFragment

class SelectWithTimeMaskFadeListener(val fragment: SelectWithTimeFragment, val show: Boolean) : ValueAnimator.AnimatorUpdateListener{

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val v = animation?.animatedValue as Float
        fragment.albumCardMask.alpha = v
        if(v == 0f){
            if(show) fragment.albumCardMask.visibility = View.VISIBLE
            else fragment.albumCardMask.visibility = View.GONE
        }
    }
}
