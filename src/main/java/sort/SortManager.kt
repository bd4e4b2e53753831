package sort

import com.fenvaro.photos.gallery.data.bean.AlbumItem

/**
 * How albums are ordered: [mode] 0 by date, 1 by name, 2 by size (item count); [order] 0
 * descending, 1 ascending.
 */
class SortManager(var mode: Int = 0, var order: Int = 0) {
    fun comparator(): Comparator<AlbumItem> {
        val c: Comparator<AlbumItem> = when (mode) {
            1 -> compareBy(String.CASE_INSENSITIVE_ORDER) { it.title ?: "" }
            2 -> compareBy { it.count }
            else -> compareBy { it.date }
        }
        return if (order == 1) c else c.reversed()
    }
}
