package selection

import android.animation.ValueAnimator
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectFragment
import com.google.android.material.internal.e_2

class SelectSwitchAnimatorUpdateListener(val target: Any, val type: Int) : ValueAnimator.AnimatorUpdateListener{

    /**
     * Type 0 needs a SelectFragment and a Float value. Any other type passes animatedFraction
     * instead, so the animator's value range is ignored there.
     */
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        when(type){
            0 -> {
                (target as SelectFragment).mAlbumCard.alpha = animation?.animatedValue as Float
            }
            else -> {
                (target as e_2).a(animation?.animatedFraction as Float)
            }
        }
    }
}
