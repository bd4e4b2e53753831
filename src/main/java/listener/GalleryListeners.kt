package listener

import android.view.View
import com.fenvaro.photos.gallery.data.bean.MediaItem
import detail.BaseDetailActivity
import timeline.CheckDayListener
import timeline.PhotoListener

/** The buttons of the select-mode bottom bar; a screen overrides those its bar offers. */
interface SplicingLayout {
    fun onMoveClick() {}
    fun onCopyClick() {}
    fun onDeleteClick() {}
    fun onShareClick() {}
    fun onEditClick() {}
    fun onRenameClick() {}
    fun onDetailsClick() {}
    fun onFavoriteChanged(enable: Boolean) {}
    fun onMoreClick(v: View) {}
    fun onCollageClick() {}
    fun onDecryptClick() {}
    fun onRecoverClick() {}
}

/** What a media grid asks its host: the detail screen to open, and whether "make private" is offered. */
interface MediaFragmentCallback {
    fun getDetailActivityClass(): Class<out BaseDetailActivity?>
    fun hasPrivateMenu(): Boolean
}

/** Results of a grid's file operations. */
interface MediaListObserver {
    fun onMediaMoved(oldList: List<MediaItem>, newList: List<MediaItem>)
    /** The items were copied away; their originals wait to be deleted. */
    fun onMediaDeleteRequested(mediaList: List<MediaItem>)
    fun onMediaRestored(mediaList: List<MediaItem>)
    fun onMediaItemChanged(item: MediaItem)
}

/** A timeline's day headers: whether a day is wholly selected, and selecting a day from its header. */
interface GroupSelectListener : CheckDayListener {
    fun isGroupSelected(item: com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem): Boolean
    fun selectByPosition(position: Int, value: Boolean)
    override fun isDayChecked(item: com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem) = isGroupSelected(item)
    override fun onDayCheckChanged(position: Int, checked: Boolean) = selectByPosition(position, checked)
}

interface OpenChildListener : PhotoListener {
    override fun openChild()
}
