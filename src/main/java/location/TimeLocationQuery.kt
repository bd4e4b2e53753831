/*
 * Image and video states are merged, private, recycled and place-less items are dropped, and the
 * rest are grouped by locality into one item per place.
 */
package location

import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import dao.MediaDao

/** The visible media grouped by place (type 1), the places with most media first. */
class TimeLocationQuery(private val mediaDao: MediaDao) {
    fun query(): List<TimeLocationItem> {
        val all = ArrayList<MediaItem>()
        all.addAll(mediaDao.getImageStates())
        all.addAll(mediaDao.getVideoStates())
        // The locality filter lets the non-null assertion in groupBy hold.
        return all.filter { !it.isPrivate && !it.isRecycled && !it.locality.isNullOrEmpty() }
            .groupBy { it.locality!! }
            .map { (place, items) -> timeLocationItem(1, place, items) }
            .sortedByDescending { it.count }
    }
}

/**
 * Each group's media is sorted with MediaItem.SORT_COMPARATOR. Images are counted as whatever is
 * not a VideoItem, so 5 items with 2 videos give imageCount 3. totalSize is the sum of the items'
 * sizes.
 */
fun timeLocationItem(type: Int, title: String, items: List<MediaItem>) = TimeLocationItem(type, title).apply {
    mediaList.addAll(items.sortedWith(MediaItem.SORT_COMPARATOR))
    count = items.size
    videoCount = items.count { it is com.fenvaro.photos.gallery.data.bean.VideoItem }
    imageCount = count - videoCount
    totalSize = items.sumOf { it.size }
}
