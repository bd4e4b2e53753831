package com.fenvaro.photos.gallery.simple.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import eb.SelectItem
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

    private suspend fun repository(): GalleryRepository {
        val repository = GalleryRepository.get(getApplication())
        if (repository.isDataPreloading()) repository.syncData()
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
}
