package callback

import android.view.View
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import listener.AlbumClickListener
import listener.SplicingLayout

/** The private album's and recycle bin's select bar: the bar's buttons and those of their toolbars. */
interface BottomControlCallback : SplicingLayout {
    fun onSelectAllClick() {}
    fun onAddClick() {}
    fun onAlbumClick() {}
    fun onEditModeChanged(selectMode: Boolean) {}
    fun onSortClick() {}
    fun onCustomViewCreated(view: View) {}
}

/** Results of decrypting items out of the private album. */
interface MediaListListener {
    fun onMediaListLoaded(mediaList: List<MediaItem>)
    fun onMediaListUpdated(mediaList: List<MediaItem>)
    fun onMediaListDiffed(oldList: List<MediaItem>, newList: List<MediaItem>)
    fun onItemChanged(item: MediaItem?)
}

/** The media of the chosen albums is ready for [operation] (0 delete, 1 ask for write access). */
interface MediaOperationListener {
    fun onOperation(mediaList: List<MediaItem>, operation: Int)
}

/** An album list's taps, and its selection. */
interface AlbumItemCallback : AlbumClickListener {
    fun onClick(view: View, position: Int)
    override fun onItemClick(view: View, position: Int) = onClick(view, position)
    fun isItemSelected(item: AlbumItem): Boolean
    fun isSelectionMode(): Boolean
    fun onSelectionChanged()
}
