package state

import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem

/** What a media list hands to the detail screen it opens: items, position and selection. */
object GalleryStateHolder {
    @JvmField val selectedItems = MutableLiveData<List<MediaItem>>()
    @JvmField val detailItems = MutableLiveData<List<MediaItem>>()
    @JvmField val pickerDetailItems = MutableLiveData<List<MediaItem>>()
    @JvmField val detailPosition = MutableLiveData<Int>()
    @JvmField val pickerDetailPosition = MutableLiveData<Int>()

    @JvmStatic val instance get() = this

    /** Keeps a copy, so later changes of [items] don't reach the detail screen. */
    fun saveSelectedItems(items: List<MediaItem>) {
        selectedItems.value = ArrayList(items)
    }
}
