package app.gallery.anim

import android.animation.ValueAnimator
import com.fenvaro.cutoutbackgroud.scaleview.SubsamplingScaleImageView
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectWithTimeFragment
import com.google.android.material.textfield.d_2

/**
 * type decides what target must be: 0 needs a SubsamplingScaleImageView, 1 a
 * SelectWithTimeFragment, any other value a d_2. A mismatch throws ClassCastException.
 */
class SwitchAnimatorUpdateListener(val target: Any, val type: Int) : ValueAnimator.AnimatorUpdateListener{

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        when(type){
            0 -> {
                (target as SubsamplingScaleImageView).animationProgress = animation?.animatedValue as Float
                // Progress is set before refresh and invalidate so the redraw uses this frame's
                // value.
                target.refresh(true)
                target.invalidate()
            }
            1 -> {
                (target as SelectWithTimeFragment).mAlbumCard.alpha = animation?.animatedValue as Float
            }
            else -> {
                (target as d_2).d.alpha = animation?.animatedValue as Float
            }
        }
    }
}
