package listener

import android.widget.FrameLayout

/** A host that keeps a banner ad in the compare screen. */
interface OnBannerAdListener {
    fun loadBannerAd(container: FrameLayout)
    fun pauseBannerAd(container: FrameLayout)
}
