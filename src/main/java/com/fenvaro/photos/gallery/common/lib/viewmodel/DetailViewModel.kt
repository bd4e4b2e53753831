package com.fenvaro.photos.gallery.common.lib.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import callback.MediaOperationCallback
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.viewmodel.NoProgress
import com.fenvaro.photos.gallery.simple.viewmodel.withRepository
import state.GalleryStateHolder

/** The gallery detail screen's operations on the shown items. */
class DetailViewModel(application: Application) : AndroidViewModel(application) {
    /** The item to show, e.g. the edited copy that came back from an editor. */
    val currentItemData = MutableLiveData<MediaItem?>()
    var shareItem: MediaItem? = null
        private set

    fun setShareItem(item: MediaItem) {
        shareItem = item
    }

    /** An editor returned [uri]: its item joins the lists and is shown. */
    fun handleResult(uri: Uri) = withRepository { repository ->
        repository.getMediaItemByUri(uri)?.let {
            repository.onMediaAdded(listOf(it))
            currentItemData.value = it
        }
    }

    /** Items of the recycle bin are deleted for good, the others go to the recycle bin; both leave the screen's list. */
    fun delete(items: List<MediaItem>) = withRepository { repository ->
        val (recycled, shown) = items.partition { it.isRecycled }
        if (recycled.isNotEmpty()) repository.deleteMediaForever(recycled, NoProgress)
        if (shown.isNotEmpty()) repository.moveMediaToTrash(shown, NoProgress)
        GalleryStateHolder.leaveDetail(items)
    }

    fun trash(items: List<MediaItem>) = withRepository { it.moveMediaToTrash(items, NoProgress) }
    /** Items in the app's recycle bin folder move back; items the media store trashed are marked back. */
    fun restore(items: List<MediaItem>) = withRepository { repository ->
        val (moved, trashed) = items.partition { it.recycleBinPath != null }
        repository.recoverMediaFromTrash(moved, NoProgress)
        repository.restoreTrashedFeatureItems(trashed)
        GalleryStateHolder.leaveDetail(items)
    }
    fun recover(items: List<MediaItem>) = restore(items)
    fun favorite(items: List<MediaItem>, favorite: Boolean) = withRepository { it.add2Favorite(items, favorite, NoProgress) }

    /** Takes items out of the private album, back to their folders; they leave the screen's list. */
    fun decrypt(items: List<MediaItem>) = decrypt(null, items)

    fun decrypt(callback: MediaOperationCallback?, items: List<MediaItem>) = withRepository {
        val done = it.restoreFromPrivateAlbum(items.toMutableList(), NoProgress)
        callback?.onMediaListChanged(done)
        GalleryStateHolder.leaveDetail(done)
    }

    /** Moves items into the private album; [callback] hears which left the lists. */
    fun moveToPrivate(callback: MediaOperationCallback?, items: List<MediaItem>) = withRepository {
        callback?.onMediaListChanged(it.move2PrivateAlbum(items, NoProgress))
    }

    /** Deletes the items for good. */
    fun deleteItems(items: List<MediaItem>) = withRepository { it.deleteMediaForever(items, NoProgress) }

    /** The media store deleted the items on the user's consent: their rows go too. */
    fun onDeleteConfirmed(items: List<MediaItem>) = deleteItems(items)

    /** Puts items the media store request took out of the private album back among the rows. */
    fun removeFromPrivate(items: List<MediaItem>) = withRepository { it.replaceMediaItems(emptyList(), items) }

    fun move(album: AlbumItem, items: List<MediaItem>, callback: MediaOperationCallback? = null) = withRepository {
        val (removed, added) = it.move2ExistAlbum(album, items.toMutableList(), NoProgress).let { r -> Pair(r.getOrElse(0) { emptyList() }, r.getOrElse(1) { emptyList() }) }
        callback?.onMediaMoved(removed, added)
    }

    fun copy(album: AlbumItem, items: List<MediaItem>, callback: MediaOperationCallback? = null) = withRepository {
        it.copy2ExistAlbum(album, items.toMutableList(), NoProgress)
        callback?.onMediaCopied(items)
    }

    fun rename(item: MediaItem, newName: String, newPath: String, callback: MediaOperationCallback?) = withRepository {
        callback?.onMediaRenamed(it.renameItem(item, newName, newPath))
    }

    /** Items moved by a media store request: the lists, and the screen's, swap the old rows for the new. */
    fun updateMovedMedia(oldList: List<MediaItem>, newList: List<MediaItem>) = withRepository {
        it.replaceMediaItems(oldList, newList)
        GalleryStateHolder.detailItems.value = GalleryStateHolder.detailItems.value.orEmpty().map { item -> newList.getOrNull(oldList.indexOf(item)) ?: item }
    }
}
