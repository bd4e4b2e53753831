package callback

import com.fenvaro.photos.gallery.data.bean.MediaItem

/** Results of a detail screen's file operations. */
interface MediaOperationCallback {
    fun onMediaListChanged(mediaList: List<MediaItem>)
    fun onMediaRenamed(item: MediaItem)
    /** [oldList] left their album, [newList] are the items at their new place. */
    fun onMediaMoved(oldList: List<MediaItem>, newList: List<MediaItem>)
    fun onMediaCopied(mediaList: List<MediaItem>)
}
