/*
 * Callback interfaces for gallery file operations, caching and media-list changes, plus
 * MediaQuery, which lists the ids of images or videos that the media store holds as trashed.
 */
package gallery

import android.content.ContentResolver
import android.provider.MediaStore
import com.fenvaro.photos.gallery.data.bean.MediaItem

/** Progress of a file operation over [total] items. */
interface ProgressListener {
    fun onProgress(current: Int, total: Int)
    fun onFinished()
}

interface CacheCallback {
    fun onSuccess()
    fun onFailure()
}

interface MediaChangeListener {
    fun onReloadAll()
    fun onMediaListUpdated(mediaList: ArrayList<MediaItem>)
    fun onMediaAdded(mediaItems: List<MediaItem>)
    fun onMediaRemoved(mediaItems: List<MediaItem>)
    fun onMediaListLoaded(list: ArrayList<MediaItem>)
}

/** Items the media store itself holds in the trash (scoped storage). */
object MediaQuery {
    private fun trashed(cr: ContentResolver, uri: android.net.Uri): List<Long> {
        val out = ArrayList<Long>()
        // MATCH_ONLY limits the query to trashed rows; this query argument exists from API 30 on.
        val args = android.os.Bundle().apply { putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY) }
        // A null cursor gives an empty list. use closes the cursor after reading, and column 0 is
        // _ID, the only column asked for.
        cr.query(uri, arrayOf(MediaStore.MediaColumns._ID), args, null)?.use { while (it.moveToNext()) out.add(it.getLong(0)) }
        return out
    }

    /**
     * Both entry points share trashed and differ only in the external collection uri they query.
     */
    @JvmStatic fun queryImages(cr: ContentResolver) = trashed(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
    @JvmStatic fun queryVideos(cr: ContentResolver) = trashed(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
}
