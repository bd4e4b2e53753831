/*
 * Tells the page fragment's callback that a media item has finished loading. onMediaLoaded is
 * called whether Glide succeeds or fails, so the callback fires in either case.
 */
package detail

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.GlideException
import com.fenvaro.photos.gallery.data.bean.MediaItem
import image.ImageLoadListener

class MediaLoadListener constructor(val fragment: DetailPageFragment,
                                    val mediaItem: MediaItem) : ImageLoadListener<Drawable> {
    override fun onLoadFailed(e: GlideException?) {
        fragment.callback?.onMediaLoaded(mediaItem)
    }

    override fun onResourceReady(resource: Drawable, isFirstResource: Boolean) {
        fragment.callback?.onMediaLoaded(mediaItem)
    }
}
