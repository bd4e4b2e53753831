package qa

import com.fenvaro.photos.gallery.data.bean.MediaItem

/** An item's name or path changed (after a rename). */
interface OnItemUpdateListener {
    fun onItemUpdated(mediaItem: MediaItem)
}
