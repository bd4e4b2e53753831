package listener

import android.widget.FrameLayout

/** The host that shows banner ads in a screen's container. */
interface OnToolbarBannerAdListener {
    fun showBannerAd(container: FrameLayout)
    fun showAdBanner(container: FrameLayout)
}
