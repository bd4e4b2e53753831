package result

import app.gallery.model.MediaBaseItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/** A loaded media list: the media alone, and the rows to show (media and any other rows). */
class MediaResult(val mediaItems: List<MediaItem> = emptyList(), val items: List<MediaBaseItem> = mediaItems) {
    val imageCount get() = mediaItems.count { it !is VideoItem }
    val videoCount get() = mediaItems.count { it is VideoItem }
}
