package timeline

import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import location.timeLocationItem

/** The media grouped by year (type 0), the latest year first. */
class TimeYearQuery(private val images: List<MediaItem>, private val videos: List<MediaItem>) {
    fun query(): List<TimeLocationItem> =
        (images + videos).groupBy { it.timeLineYear }.toSortedMap(reverseOrder())
            .map { (year, items) -> timeLocationItem(0, year, items) }
}
