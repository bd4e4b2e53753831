package dao

import app.gallery.model.SortableTimestamp
import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * The gallery's own tables: the state it keeps per media-store row (favorite, private, recycled,
 * label, clicks) in ImageItem/VideoItem, the app's cache files in CacheImageItem/CacheVideoItem and
 * the pinned albums in TopAlbum (a SortableTimestamp: bucket id, path, pin time).
 */
interface MediaDao {
    /** How many media rows the gallery keeps, and how many of them are private. */
    class AlbumSummary(val libCount: Int, val privateCount: Int)

    fun getAlbumSummary(): AlbumSummary?

    /** Private images/videos put away before [time]. */
    fun countImages(time: Long): Int
    fun countVideos(time: Long): Int
    fun getImageStates(): List<ImageItem>
    fun getVideoStates(): List<VideoItem>
    fun getFavoriteImages(): List<ImageItem>
    fun getFavoriteVideos(): List<VideoItem>
    fun getPrivateImages(): List<ImageItem>
    fun getPrivateVideos(): List<VideoItem>
    fun getRecycledImages(): List<ImageItem>
    fun getRecycledVideos(): List<VideoItem>
    /** Inserts or replaces the row of the item's kind. */
    fun saveItem(item: MediaItem)
    fun deleteItem(item: MediaItem)
    fun getCacheImages(folderHash: Int): List<CacheImageItem>
    fun getCacheVideos(folderHash: Int): List<CacheVideoItem>
    fun deleteCacheImages(items: List<CacheImageItem>)
    fun deleteCacheVideos(items: List<CacheVideoItem>)
    /** Sorted by bucket id, as the binary searches over it need. */
    fun getTopAlbums(): MutableList<SortableTimestamp>
    fun getTopAlbum(bucketId: Int): SortableTimestamp?
    fun insertTopAlbum(album: SortableTimestamp)
    fun deleteTopAlbums(albums: List<SortableTimestamp>)
}
