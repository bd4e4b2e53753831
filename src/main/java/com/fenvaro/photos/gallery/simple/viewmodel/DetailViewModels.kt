package com.fenvaro.photos.gallery.simple.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import gallery.CacheCallback
import gallery.ProgressListener
import kotlinx.coroutines.launch
import listener.DeleteCallback
import o9.IGeneralOperationCallback
import qa.OnItemUpdateListener
import state.GalleryStateHolder

/** Runs [block] on the gallery's repository, once it has read the media store, in this view model's scope. */
internal fun AndroidViewModel.withRepository(block: suspend (GalleryRepository) -> Unit) =
    viewModelScope.launch { block(GalleryRepository.get(getApplication()).also { it.ensureSynced() }) }

/** A progress listener that reports nothing. */
internal object NoProgress : ProgressListener {
    override fun onProgress(current: Int, total: Int) {}
    override fun onFinished() {}
}

/** The detail screens opened on one uri: the media of its folder, and rename, delete, save. */
class SimpleDetailViewModel(application: Application) : AndroidViewModel(application) {
    /** The position of the opened item, and the media of its folder. */
    val itemsData = MutableLiveData<Pair<Int, List<MediaItem>>>()
    val mediaItems get() = itemsData

    /** The media of [albumPath] (of the uri's own folder when null) with the uri's item's position. */
    fun loadItems(uri: Uri, albumPath: String?) = withRepository {
        itemsData.value = if (albumPath == null) it.provideActionViewList(uri, "") else it.provideCameraAlbumChildList(uri, albumPath)
    }

    fun loadMediaItems(uri: Uri, albumPath: String?) = loadItems(uri, albumPath)

    /** Deletes the items' files for good and drops them from the list. */
    fun deleteItems(items: List<MediaItem>) = withRepository {
        it.deleteMediaForever(items, NoProgress)
        removeDeletedItems(items)
    }

    /** Drops items (deleted elsewhere, e.g. by a media store request) from the list, and from the one the screen shows. */
    fun removeDeletedItems(items: List<MediaItem>) {
        GalleryStateHolder.leaveDetail(items)
        val current = itemsData.value ?: return
        val left = current.second - items.toSet()
        itemsData.value = Pair(current.first.coerceAtMost(left.size - 1).coerceAtLeast(0), left)
    }

    fun renameItem(item: MediaItem, newName: String, newPath: String, listener: OnItemUpdateListener?) = withRepository {
        listener?.onItemUpdated(it.renameItem(item, newName, newPath))
    }

    /** Copies an app cache file into the gallery (to [savePath], DCIM/Gallery when null). */
    fun saveToGallery(item: MediaItem, savePath: String?, callback: IGeneralOperationCallback?) = withRepository {
        it.saveCacheFileToGallery(item, savePath, object : CacheCallback {
            override fun onSuccess() { viewModelScope.launch { callback?.onOperationSuccess() } }
            override fun onFailure() { viewModelScope.launch { callback?.onOperationFailed() } }
        })
    }
}

/** One folder's media of the cutout feature: media store files or the app's cache files. */
class CutoutViewModel(application: Application) : AndroidViewModel(application) {
    val mediaLiveData = MutableLiveData<List<MediaItem>>()

    /** [fileSourceType] 0 lists the media store's files of [albumPath], 1 the app's cache files there. */
    fun loadAlbum(mediaType: Int, fileSourceType: Int, albumPath: String) = withRepository {
        mediaLiveData.value = it.provideAlbumChildListByPath(albumPath, mediaType, fileSourceType)
    }

    fun deleteItems(items: List<MediaItem>, callback: DeleteCallback?) = withRepository {
        var done = 0
        it.deleteMediaForever(items, object : ProgressListener {
            override fun onProgress(current: Int, total: Int) { done = current }
            override fun onFinished() {}
        })
        callback?.onDeleteProgress(done)
        mediaLiveData.value = mediaLiveData.value.orEmpty() - items.toSet()
        callback?.onComplete()
    }
}
