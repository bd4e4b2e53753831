package app.gallery.anim

import android.animation.ValueAnimator
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectWithTimeFragment

/**
 * type decides what target must be: 0 needs a SubsamplingScaleImageView, 1 a
 * SelectWithTimeFragment, any other value a d_2. A mismatch throws ClassCastException.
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
