/*
 * Switches the page to full screen on any image scale change, unless the callback already reports
 * full screen. Center changes are ignored.
 */
package detail

import android.graphics.PointF
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

class DetailScaleListener constructor(val fragment: DetailPageFragment) : SubsamplingScaleImageView
.OnStateChangedListener {
    override fun onCenterChanged(newCenter: PointF?, origin: Int) {}

    override fun onScaleChanged(newScale: Float, origin: Int) {
        if (fragment.callback != null && !fragment.callback!!.isFullScreen()) {
            fragment.callback?.enterFullScreen()
        }
    }
}
