package image

import com.bumptech.glide.load.engine.GlideException

/** The end of an image load: failed or ready. */
interface ImageLoadListener<T> {
    fun onLoadFailed(e: GlideException?)
    fun onResourceReady(resource: T, isFirstResource: Boolean)
}
