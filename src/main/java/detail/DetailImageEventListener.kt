/*
 * Handles the zoomable image view's events for a DetailPageFragment. When the full image is ready,
 * it hides the preview ImageView and, only while the fragment is resumed, reports the preview
 * drawable's size. A load error flags the fragment.
 */
package detail

import android.view.View
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

class DetailImageEventListener constructor(val fragment: DetailPageFragment) : SubsamplingScaleImageView
.DefaultOnImageEventListener() {
    override fun onReady() {
        fragment.mImageView.visibility = View.GONE
        if (fragment.isResumed) {
            val drawable = fragment.mImageView.drawable
            if (drawable != null) {
                fragment.callback?.onImageSizeReady(drawable.intrinsicWidth, drawable.intrinsicHeight)
            }
        }
    }

    override fun onImageLoadError(e: Exception?) {
        fragment.imageLoadFailed = true
    }
}
