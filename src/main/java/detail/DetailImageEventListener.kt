package detail

import android.view.View
import com.fenvaro.photos.gallery.simple.widget.scaleview.SubsamplingScaleImageView

class DetailImageEventListener constructor(val fragment: DetailPageFragment) : SubsamplingScaleImageView
.i_2() {
    override fun a() {
        // mImageView is hidden. Its drawable size is reported only when n1() is true and a
        // drawable exists.
        fragment.mImageView.visibility = View.GONE
        if (fragment.n1()) {
            val drawable = fragment.mImageView.drawable
            if (drawable != null) {
                fragment.callback?.onImageSizeReady(drawable.intrinsicWidth, drawable.intrinsicHeight)
            }
        }
    }

    override fun c() {
        fragment.imageLoadFailed = true
    }
}
