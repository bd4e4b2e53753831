package eb

import com.fenvaro.photos.gallery.data.bean.MediaItem

/** Slot [index] of the select-with-time picker: a clip of [duration] ms (label e.g. "3s"), and the item put in it. */
class SelectItem(val duration: Long, val label: String, val index: Int) {
    var mediaItem: MediaItem? = null
    val position: Int get() = index
}
