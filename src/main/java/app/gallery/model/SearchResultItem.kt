/*
 * Holds one search result group with counts, a type code and the matching media list.
 */
package app.gallery.model

import com.fenvaro.photos.gallery.data.bean.MediaItem

data class SearchResultItem(
    var mSearchText: String = "",
    var mTitle: String? = null,
    var mCount: Int = 0,
    var mImageCount: Int = 0,
    var mVideoCount: Int = 0,
    val mMediaList: MutableList<MediaItem> = mutableListOf(),
    var mType: Int = 0
) {
    /** The names the search screen reads them by. */
    val mediaList: List<MediaItem> get() = mMediaList
    val count: Int get() = mCount
}
