package detail

import com.fenvaro.photos.gallery.simple.widget.scaleview.SubsamplingScaleImageView

class DetailScaleListener constructor(val fragment: DetailPageFragment) : SubsamplingScaleImageView
.k_2 {
    override fun a() {
        // This only switches into full screen. Repeated calls while already full screen do
        // nothing.
        if (fragment.callback != null && !fragment.callback!!.isFullScreen()) {
            fragment.callback?.enterFullScreen()
        }
    }
}
