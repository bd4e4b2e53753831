package event

import android.content.Intent
import app.gallery.model.MediaBaseItem
import com.fenvaro.photos.gallery.data.bean.MediaItem

/** The media of the device changed: lists reload. */
class MemoryUpdateEvent

/** Files were copied or moved into an album. */
class MediaUpdatedEvent

class RestoreRecentAlbumEvent

/** A sample image of the picker was chosen. */
class SampleItemSelectedEvent(val item: MediaBaseItem)

/** [action] 0 selects [mediaItem], 1 deselects it. */
class SelectedChangedEvent(val action: Int, val mediaItem: MediaItem) {
    val type get() = action
    val item get() = mediaItem
}

class SelectModeEvent(val selectMode: Boolean) {
    val isSelectMode get() = selectMode
}

/** [selectCount] of [totalCount] items are selected. */
class SelectSizeEvent(val selectCount: Int, val allSelected: Boolean, val totalCount: Int = 0) {
    val count get() = selectCount
    val selectSize get() = selectCount
    val total get() = totalCount
    val totalSize get() = totalCount
}

/** Turns swiping between a home screen's pages on or off. */
class ViewPagerEnabledEvent(val enabled: Boolean)

/** A list became empty or stopped being empty. */
class EmptyUpdateEvent

/** The detail screen returns to [fromFragment] on [item]. */
class ShareResultEvent<T>(val item: T, val fromFragment: String?)

class ActivityResultEvent(val requestCode: Int, val resultCode: Int, val data: Intent?)

class DetailFinishEvent(val fromFragment: String?, val stayInDetail: Boolean)

class DetailPauseEvent

class DetailRestartEvent

/** The detail screen's end: the grid it was opened from hears it as [DetailFinishEvent]. */
typealias DetailDestroyEvent = DetailFinishEvent

class EditorGoHomeEvent

class RefreshSharedElementEvent

/** A clip of [duration] ms was chosen for the current slot of the select-with-time picker. */
class VideoTimeSelectEvent(val duration: Long)
