/*
 * Matches the image and video lists, case-insensitively, against file name, album, label and
 * place, then packs the hits into result items, one per album or one combined.
 */
package search

import app.gallery.model.SearchResultItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import dao.MediaDao
import java.util.Locale

/**
 * Searches the media by file name, album name, label and place (case-insensitive). A result is one
 * album, label or place (type 0); the combined result has type -1.
 */
class SearchQuery(private val images: List<MediaItem>, private val videos: List<MediaItem>, private val mediaDao: MediaDao) {

    private fun matches(text: String): List<MediaItem> {
        val t = text.lowercase(Locale.ROOT)
        // Rebuilt on each call; if an image and a video state share an id, the video's wins.
        val labels = (mediaDao.getImageStates() + mediaDao.getVideoStates()).associate { it.id to it }
        return (images + videos).filter { item ->
            val state = labels[item.id]
            listOf(item.displayName, item.bucketName, state?.label, state?.locality)
                .any { it != null && it.lowercase(Locale.ROOT).contains(t) }
        }
    }

    /**
     * Images are counted as total minus videos; for example, 5 hits with 2 videos give counts 5, 3
     * and 2.
     */
    private fun result(text: String, title: String, items: List<MediaItem>, type: Int): SearchResultItem {
        val videoCount = items.count { it is VideoItem }
        return SearchResultItem(text, title, items.size, items.size - videoCount, videoCount,
            items.sortedWith(MediaItem.SORT_COMPARATOR).toMutableList(), type)
    }

    fun getResults(text: String): List<SearchResultItem> {
        if (text.isBlank()) return emptyList()
        // Hits without an album share the key "", so they form one group with an empty title.
        return matches(text).groupBy { it.bucketName ?: "" }.map { (album, items) -> result(text, album, items, 0) }
    }

    fun getAllItem(text: String): SearchResultItem? {
        val items = if (text.isBlank()) emptyList() else matches(text)
        // Null for blank text or no hits.
        return if (items.isEmpty()) null else result(text, text, items, -1)
    }
}
