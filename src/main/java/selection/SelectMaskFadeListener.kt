/*
 * Fades the album card mask by copying a float ValueAnimator's value into its alpha, and only when
 * the value is exactly 0 makes the mask VISIBLE or GONE according to show.
 */
package selection

import android.animation.ValueAnimator
import android.view.View
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectFragment

class SelectMaskFadeListener(val fragment: SelectFragment, val show: Boolean) : ValueAnimator.AnimatorUpdateListener{

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val v = animation?.animatedValue as Float
        fragment.albumCardMask.alpha = v
        if(v == 0f){
            if(show) fragment.albumCardMask.visibility = View.VISIBLE
            else fragment.albumCardMask.visibility = View.GONE
        }
    }
}
