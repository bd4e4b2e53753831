package app.gallery.anim

import android.animation.ValueAnimator
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectWithTimeFragment

/**
 * With type 1, target must be a SelectWithTimeFragment, whose album card takes the animated
 * alpha; a mismatch throws ClassCastException. Other types do nothing.
 */
class SwitchAnimatorUpdateListener(val target: Any, val type: Int) : ValueAnimator.AnimatorUpdateListener{

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        when(type){
            1 -> {
                (target as SelectWithTimeFragment).albumCard.alpha = animation?.animatedValue as Float
            }
            else -> {}
        }
    }
}
