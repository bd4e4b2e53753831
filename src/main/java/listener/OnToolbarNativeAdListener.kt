package listener

import android.widget.FrameLayout

/** The host that loads native ads into a screen's container, and the ad before picking another picture. */
interface OnToolbarNativeAdListener {
    fun showNativeAd(container: FrameLayout)
    fun loadNativeAd(container: FrameLayout)
    fun releaseNativeAd(container: FrameLayout) {}
    fun requestGalleryAd()
}
