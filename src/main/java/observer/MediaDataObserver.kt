package observer

import androidx.lifecycle.Observer
import com.fenvaro.photos.gallery.common.lib.ui.photos.PhotosFragment
import result.MediaResult

/** Shows the timeline's rows in [fragment] and keeps its media counts. */
class MediaDataObserver(private val fragment: PhotosFragment) : Observer<MediaResult> {
    override fun onChanged(value: MediaResult) {
        fragment.setNoPhotosVisible(value.mediaItems.isEmpty())
        fragment.headerCount = value.imageCount
        fragment.footerCount = value.videoCount
        fragment.adapter.submitList(value.items)
    }
}
