package com.fenvaro.photos.gallery.common.lib.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.gallery.model.SearchResultItem
import callback.MediaListListener
import callback.MediaOperationListener
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import com.fenvaro.photos.gallery.simple.viewmodel.BaseViewModel
import com.fenvaro.photos.gallery.simple.viewmodel.NoProgress
import com.fenvaro.photos.gallery.simple.viewmodel.withRepository
import data.AlbumData
import gallery.ProgressListener
import kotlinx.coroutines.Job
import listener.MediaListObserver
import progress.ProgressState
import result.MediaResult

/**
 * The gallery screens' data (timeline, an album's media, the private album, the recycle bin,
 * search, moments) and their file operations. An operation on several items reports its progress
 * in [progressState]: started, each item, finished.
 */
open class GalleryViewModel(application: Application) : BaseViewModel(application) {
    /** The timeline's rows. */
    val mediaResult = MutableLiveData<MediaResult>()
    /** The media of the album shown (also of the private album and the recycle bin). */
    val mediaData = MutableLiveData<MediaResult?>()
    val searchResultList = MutableLiveData<List<SearchResultItem>>()
    /** All media found for the search text, as one result. */
    val mediaSearchResult = MutableLiveData<SearchResultItem?>()
    val selectedSearchResult = MutableLiveData<SearchResultItem>()
    private val timeItems = MutableLiveData<List<TimeLocationItem>>()
    private val cityItems = MutableLiveData<List<TimeLocationItem>>()
    val timeLocationList = MutableLiveData<List<TimeLocationItem>>()
    val selectedTimeLocation = MutableLiveData<TimeLocationItem>()
    val selectedTimeLocationItem get() = selectedTimeLocation
    /** Receives the media that [loadMedia] gathers from albums. */
    var mediaOperationListener: MediaOperationListener? = null

    private val loads = HashMap<Any, Job>()

    /** Loads into [target] with [block]; a newer load into it cancels an older one, whose result would be stale. */
    private fun load(target: Any, block: suspend (GalleryRepository) -> Unit) {
        loads[target]?.cancel()
        loads[target] = withRepository(block)
    }

    /** Runs [op] on a copy of [items], reporting its progress. */
    private fun operate(items: List<MediaItem>, op: suspend (GalleryRepository, MutableList<MediaItem>, ProgressListener) -> Unit) =
        withRepository { repository ->
            val list = ArrayList(items)
            progressState.value = ProgressState(0, list.size, started = true)
            op(repository, list, object : ProgressListener {
                override fun onProgress(current: Int, total: Int) = progressState.postValue(ProgressState(current, total))
                override fun onFinished() {}
            })
            progressState.value = ProgressState(list.size, list.size, finished = true)
        }

    fun loadTimeLineMedia(timeLineType: Int) = load(mediaResult) {
        val items = it.provideTimeLineData(1, timeLineType)
        mediaResult.value = MediaResult(items.filterIsInstance<MediaItem>(), items)
    }

    fun loadAlbum(album: AlbumItem, sortType: Int, columnCount: Int, sortByCapturedTime: Boolean) = load(mediaData) {
        mediaData.value = MediaResult(it.provideAlbumDetailData(album))
    }

    fun loadAllMedia(sortType: Int, columnCount: Int, sortByCapturedTime: Boolean) = load(mediaData) {
        mediaData.value = MediaResult(it.provideSortedTimeLineData(1))
    }

    fun loadPrivateMedia(sourceId: Int, columnCount: Int) = load(mediaData) { mediaData.value = MediaResult(it.providePrivateData(1)) }

    fun loadRecycleBinMedia(sourceId: Int, columnCount: Int) = load(mediaData) { mediaData.value = MediaResult(it.provideRecycleBinData(1)) }

    /** Gathers the media of [albums] and hands it to [mediaOperationListener] for [operation]. */
    fun loadMedia(albums: List<AlbumItem>, sortOption: Int, operation: Int) = load("albumMedia") { repository ->
        val media = ArrayList<MediaItem>()
        ArrayList(albums).forEach { media.addAll(repository.provideAlbumDetailData(it)) }
        mediaOperationListener?.onOperation(media, operation)
    }

    /** Counts the albums of folders among [albumList]. */
    fun prepareAlbumData(albumList: List<AlbumItem>, albumData: AlbumData) {
        albumData.count = albumList.count { it.type == 0 }
    }

    fun loadSearchResults(searchText: String) = load(searchResultList) { searchResultList.value = it.provideSearchData(searchText) }

    fun loadMediaSearchResult(searchText: String) = load(mediaSearchResult) { mediaSearchResult.value = it.getSearchResultAllItem(searchText) }

    fun getTimeItemsLiveData(): LiveData<List<TimeLocationItem>> = timeItems

    fun getCityItemsLiveData(): LiveData<List<TimeLocationItem>> = cityItems

    fun loadTimeItems() = load(timeItems) { timeItems.value = it.provideTimeYearData() }

    fun loadCityItems() = load(cityItems) { cityItems.value = it.provideLocalityData() }

    /** [type] 0 lists the years, 1 the places. */
    fun loadTimeLocationItems(type: Int) = load(timeLocationList) {
        timeLocationList.value = if (type == 0) it.provideTimeYearData() else it.provideLocalityData()
    }

    /** The media of a moment, as an album's. */
    fun loadTimeLocationDetail(item: TimeLocationItem) = load(mediaData) { mediaData.value = MediaResult(it.getTimeLocationDetail(item).mediaList) }

    /** The media of a search result, as an album's. */
    fun loadSearchResultDetail(item: SearchResultItem) = load(mediaData) { mediaData.value = MediaResult(it.getSearchResultDetail(item).mMediaList) }

    fun setFavorite(items: List<MediaItem>, favorite: Boolean) = operate(items) { r, list, p -> r.add2Favorite(list, favorite, p) }

    /** Moves items into the private album; their originals are then to be deleted. */
    fun encryptItems(items: List<MediaItem>, observer: MediaListObserver) = withRepository {
        val list = ArrayList(items)
        progressState.value = ProgressState(0, list.size, started = true)
        val moved = it.move2PrivateAlbum(list, object : ProgressListener {
            override fun onProgress(current: Int, total: Int) = progressState.postValue(ProgressState(current, total))
            override fun onFinished() {}
        })
        progressState.value = ProgressState(list.size, list.size, finished = true)
        observer.onMediaDeleteRequested(moved)
    }

    /** An operation: its end ends select mode. */
    fun decryptMedia(items: List<MediaItem>, listener: MediaListListener) = operate(items) { r, list, p ->
        listener.onMediaListUpdated(r.restoreFromPrivateAlbum(list, p))
    }

    fun moveToRecycleBin(items: List<MediaItem>) = operate(items) { r, list, p -> r.moveMediaToTrash(list, p) }

    fun trashMedia(items: List<MediaItem>) = moveToRecycleBin(items)

    fun deleteItems(items: List<MediaItem>) = operate(items) { r, list, p -> r.deleteMediaForever(list, p) }

    fun deleteMedia(items: List<MediaItem>) = deleteItems(items)

    /** The media store deleted the items: their rows go too. */
    fun removeDeletedMedia(items: List<MediaItem>) = deleteItems(items)

    fun restoreMedia(items: List<MediaItem>) = operate(items) { r, list, p -> r.recoverMediaFromTrash(list, p) }

    /** The media store put the items in its trash (reported as an operation, which ends an album grid's select mode). */
    fun trashItems(items: List<MediaItem>) = operate(items) { r, list, _ -> r.markMediaTrashed(list) }

    /** The media store took the items out of its trash (an operation: its end ends select mode). */
    fun markMediaRestored(items: List<MediaItem>) = operate(items) { r, list, _ -> r.restoreTrashedFeatureItems(list) }

    /** Drops restored items from the recycle bin's list. */
    fun removeFromRecycleBin(items: List<MediaItem>) {
        val current = mediaData.value ?: return
        mediaData.value = MediaResult(current.mediaItems - items.toSet())
    }

    /** The media store deleted the originals of items moved to the private album. */
    fun confirmMoveToPrivate(items: List<MediaItem>) = withRepository { it.confirmMoveMediaToPrivate(ArrayList(items)) }

    fun moveItems(album: AlbumItem, items: List<MediaItem>, observer: MediaListObserver) = withRepository { repository ->
        val list = ArrayList(items)
        progressState.value = ProgressState(0, list.size, started = true)
        val result = repository.move2ExistAlbum(album, list, NoProgress)
        progressState.value = ProgressState(list.size, list.size, finished = true)
        observer.onMediaMoved(result.getOrElse(0) { emptyList() }, result.getOrElse(1) { emptyList() })
    }

    fun copyItems(album: AlbumItem, items: List<MediaItem>) = operate(items) { r, list, p -> r.copy2ExistAlbum(album, list, p) }

    fun replaceItems(oldList: List<MediaItem>, newList: List<MediaItem>) = withRepository { it.replaceMediaItems(oldList, newList) }

    /** Takes items out of the lists. */
    fun updateMediaList(items: List<MediaItem>) = withRepository { it.replaceMediaItems(ArrayList(items), emptyList()) }

    fun markViewed(item: MediaItem) = withRepository { it.addMediaClickTimes(item) }

    fun openMedia(item: MediaItem, selectMode: Boolean) {
        if (!selectMode) markViewed(item)
    }

    fun renameAlbum(album: AlbumItem, newName: String) = withRepository { repository ->
        progressState.value = ProgressState(0, 1, started = true)
        repository.renameAlbum(album, newName, NoProgress)
        progressState.value = ProgressState(1, 1, finished = true)
    }

    fun updateLabel(item: MediaItem, label: String) = withRepository { it.addLabel(item, label) }

}
