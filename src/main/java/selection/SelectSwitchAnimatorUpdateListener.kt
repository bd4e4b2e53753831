/*
 * When type is 0, target is cast to SelectFragment and the animator's float value becomes the
 * album card alpha; a mismatch throws ClassCastException, and any other type does nothing.
 */
package selection

import android.animation.ValueAnimator
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectFragment

class SelectSwitchAnimatorUpdateListener(val target: Any, val type: Int) : ValueAnimator.AnimatorUpdateListener{

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        when(type){
            0 -> {
                (target as SelectFragment).albumCard.alpha = animation?.animatedValue as Float
            }
            else -> {}
        }
    }
}
