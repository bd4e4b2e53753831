package com.fenvaro.photos.gallery.simple.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import android.os.Environment
import eb.SelectItem
import gallery.ProgressListener
import progress.ProgressState
import sort.SortManager
import kotlinx.coroutines.launch
import result.MediaResult

/** The picker's data: its albums, the media of the chosen album, and the selection. */
class SelectViewModel(application: Application) : AndroidViewModel(application) {
    val albumListData = MutableLiveData<List<AlbumItem>>()
    val albums: MutableLiveData<List<AlbumItem>> get() = albumListData
    /** The slots of the select-with-time picker. */
    val selectItems = MutableLiveData<List<SelectItem>>()
    val mediaResult = MutableLiveData<MediaResult>()
    /** The picker's selection in pick order, kept across recreation. */
    val selectedMediaData = MutableLiveData<List<MediaItem>>()
    /** A media grid's selection, kept across recreation. */
    val selectedList = MutableLiveData<List<MediaItem>>()

    /** The picker's selection, under the name the album picker uses. */
    val selectedLiveData get() = selectedMediaData
    val albumsLiveData get() = albumListData
    /** Copying or moving the picks into an album: started, each item, finished. */
    val progressLiveData = MutableLiveData<ProgressState>()

    private suspend fun repository(): GalleryRepository {
        val repository = GalleryRepository.get(getApplication())
        repository.ensureSynced()
        return repository
    }

    /** The picker's albums for [mediaType] (1 all, 2 images, 4 videos), "all" first. */
    fun loadAlbums(mediaType: Int) {
        viewModelScope.launch { albumListData.value = repository().provideSelectAlbumData(mediaType) }
    }

    /**
     * The media of [albumItem] (all media when null) of [mediaType], less GIFs when [filterOutGif]
     * and less 4K videos unless [containVideo4K].
     */
    fun loadMedia(albumItem: AlbumItem?, mediaType: Int, filterOutGif: Boolean, containVideo4K: Boolean) {
        viewModelScope.launch {
            val items = repository().provideSelectAlbumChildren(albumItem, mediaType).filter {
                !(filterOutGif && it.mimeType == "image/gif") &&
                    (containVideo4K || it !is VideoItem || minOf(it.width, it.height) < 2160)
            }
            mediaResult.value = MediaResult(items)
        }
    }

    /**
     * The albums to pick from, by [albumMode] and [sortConfig]; albums in Movies only when
     * [supportMoviesDir] (the media to put there are all videos).
     */
    fun loadAlbums(albumMode: Int, mediaType: Int, supportMoviesDir: Boolean, sortConfig: SortManager) {
        viewModelScope.launch {
            albumListData.value = repository().provideAlbumData(albumMode, mediaType, sortConfig)
                .filter { supportMoviesDir || it.path?.contains("/${Environment.DIRECTORY_MOVIES}") != true }
        }
    }

    /** Copies [items] into the album [albumName] (made if new). */
    fun copyToAlbum(albumName: String, items: List<MediaItem>) = transfer(items) { r, list, p -> r.copy2NewAlbum(albumName, list, p) }

    /** Moves [items] into the album [albumName] (made if new). */
    fun moveToAlbum(albumName: String, items: List<MediaItem>) = transfer(items) { r, list, p -> r.move2NewAlbum(albumName, list, p) }

    private fun transfer(items: List<MediaItem>, op: suspend (GalleryRepository, MutableList<MediaItem>, ProgressListener) -> Unit) {
        viewModelScope.launch {
            val list = ArrayList(items)
            progressLiveData.value = ProgressState(0, list.size, started = true)
            op(repository(), list, object : ProgressListener {
                override fun onProgress(current: Int, total: Int) = progressLiveData.postValue(ProgressState(current, total))
                override fun onFinished() {}
            })
            progressLiveData.value = ProgressState(list.size, list.size, finished = true)
        }
    }
}
