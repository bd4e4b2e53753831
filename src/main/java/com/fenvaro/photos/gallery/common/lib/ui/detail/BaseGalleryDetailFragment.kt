package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.widget.Toast
import androidx.fragment.app.Fragment
import callback.MediaOperationCallback
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import common.AndroidVersionChecker

open class BaseGalleryDetailFragment : Fragment() {

    /**
     * Mirrors results of media operations into the detail screen.
     */
    inner class DetailMediaCallback : MediaOperationCallback {
        override fun onMediaListChanged(mediaList: List<MediaItem>) {
            updateMediaList(mediaList)
        }

        override fun onMediaRenamed(item: MediaItem) {
            val current = currentItem
            // Only the item currently shown is patched in place. Renames of other items are
            // ignored here.
            if (current != null && current.id == item.id) {
                current.path = item.path
                current.name = item.name
                mDragPath.text = item.path
                mDragName.text = item.name
            }
        }

        override fun onMediaMoved(oldList: List<MediaItem>, newList: List<MediaItem>) {
            // On R and later, the toast and update happen only when oldList has as many entries as
            // mediaItems. Before R the update always runs, and the toast needs both lists
            // non-empty.
            if (AndroidVersionChecker.isAndroidROrLater()) {
                if (oldList.size == mediaItems.size) {
                    Toast.makeText(context, R.string.simple_gallery_moving_success, Toast.LENGTH_SHORT).show()
                    detailViewModel.updateMovedMedia(oldList, newList)
                }
            } else {
                detailViewModel.updateMovedMedia(oldList, newList)
                if (oldList.isNotEmpty() && newList.isNotEmpty()) {
                    Toast.makeText(context, R.string.simple_gallery_moving_success, Toast.LENGTH_SHORT).show()
                }
            }
        }

        override fun onMediaCopied(mediaList: List<MediaItem>) {
        }
    }
}
