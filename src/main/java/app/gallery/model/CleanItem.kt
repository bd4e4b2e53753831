/*
 * Holds one cleanup group: a list of media items, per-type size fields, a total byte size, and its
 * display string with a unit defaulting to MB.
 */
package app.gallery.model

import com.fenvaro.photos.gallery.data.bean.MediaItem

data class CleanItem(
    val mId: Int = 1,
    var imageSize: Int = 0,
    var videoSize: Int = 0,
    var totalFileSize: Long = 0L,
    val mediaList: ArrayList<MediaItem> = ArrayList(),
    var fileSizeStr: String = "",
    var unit: String = "MB"
)
