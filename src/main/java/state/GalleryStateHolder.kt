package state

import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem

/** What a media list hands to the detail screen it opens: items, position and selection. */
object GalleryStateHolder {
    @JvmField val selectedItems = MutableLiveData<List<MediaItem>>()
    /** The list a detail screen shows, and its position (allItemsData and indexData to the screen). */
    @JvmField val detailItems = MutableLiveData<List<MediaItem>>()
    @JvmField val allItemsData = detailItems
    @JvmField val mediaLive = detailItems
    @JvmField val mediaList = detailItems
    @JvmField val now = detailItems
    @JvmField val detailPosition = MutableLiveData<Int>()
    @JvmField val indexData = detailPosition
    @JvmField val positionLive = detailPosition
    @JvmField val position = detailPosition

    /** The same for the picker's preview (mediaItems and currentPosition to the preview). */
    @JvmField val pickerDetailItems = MutableLiveData<List<MediaItem>>()
    @JvmField val mediaItems = pickerDetailItems
    @JvmField val selectedMediaLive = pickerDetailItems
    @JvmField val pickerDetailPosition = MutableLiveData<Int>()
    @JvmField val currentPosition = pickerDetailPosition
    @JvmField val selectedPositionLive = pickerDetailPosition

    /** Takes [items] out of the list the detail screen shows (it closes once none is left). */
    fun leaveDetail(items: List<MediaItem>) {
        detailItems.value = detailItems.value.orEmpty() - items.toSet()
    }

    /** Keeps the detail screen's position across its recreation. */
    fun savePosition(position: Int) {
        detailPosition.value = position
    }

    @JvmStatic val instance get() = this

    /** Keeps a copy, so later changes of [items] don't reach the detail screen. */
    fun saveSelectedItems(items: List<MediaItem>) {
        selectedItems.value = ArrayList(items)
    }
}
