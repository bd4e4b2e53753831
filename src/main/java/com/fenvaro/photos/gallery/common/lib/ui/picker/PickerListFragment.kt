/*
 * Shows one album's media as a four-column select grid inside the picker. loadMedia asks the
 * activity-scoped SelectViewModel for currentAlbum and mediaType. The observer set in
 * addDataObserver fills the adapter with every row and keeps mediaList, the media alone, for the
 * detail screen. onMediaItemClicked and onPositionChanged publish that list and an index into it
 * through GalleryStateHolder.
 */
package com.fenvaro.photos.gallery.common.lib.ui.picker

import app.gallery.adapter.MediaItemAdapter
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.simple.viewmodel.SelectViewModel
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView
import java.util.Collections
import result.MediaResult
import selection.SelectListener
import selectlist.SelectListAdapter
import state.GalleryStateHolder

class PickerListFragment : BaseMediaFragment() {

    override fun isPicker() = true

    val selectViewModel: SelectViewModel by activityViewModels()

    /**
     * The renamed JVM accessors keep this property's getter from clashing with the
     * getMaxSelectCount override.
     */
    @get:JvmName("maxSelectCountValue")
    @set:JvmName("setMaxSelectCountValue")
    var maxSelectCount = 9

    var currentAlbum: AlbumItem? = null

    var sortType = 1

    var mediaList: List<MediaItem> = emptyList()

    /** The album shown and its media type, as the album picker sets them. */
    var albumItem: AlbumItem?
        get() = currentAlbum
        set(value) {
            currentAlbum = value
        }
    var albumPosition = -1
    var mediaType = 1

    /**
     * Reruns loadMedia with the current album and media type.
     */
    fun refreshData() = loadMedia()

    override fun getLayoutMode(): Int {
        return 1
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_select_list
    }

    override fun removeDataObserver() {}

    override fun getSpanCount(): Int {
        super.getSpanCount()
        // The column count is fixed at 4 whatever the base class computes.
        return 4
    }

    override fun createScaleListener(): ScaleRecyclerView.OnScaleListener {
        return ColumnScaleListener()
    }

    override fun updateSelection() {
        super.updateSelection()
        // Only the visible range is passed, as start and length end - start + 1. For example, 10 and
        // 25 give 10 and 16. Without a layout manager the length is 0.
        val start = layoutManager?.findFirstVisibleItemPosition() ?: 0
        val end = layoutManager?.findLastVisibleItemPosition() ?: -1
        adapter.notifyItemRangeChanged(start, end - start + 1)
    }

    override fun getRecyclerAdapter(): MediaItemAdapter {
        return SelectListAdapter(layoutInflater, scaleListener, itemCallback, selectionListener, null)
    }

    override fun getMaxSelectCount(): Int {
        return maxSelectCount
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // LiveData hands its latest value to each new observer, so resetting to an empty
        // MediaResult keeps the next view from first showing this album's rows.
        selectViewModel.mediaResult.value = MediaResult()
    }

    override fun loadMedia() {
        selectViewModel.loadMedia(currentAlbum, mediaType, false, true)
    }

    override fun addDataObserver() { selectViewModel.mediaResult.observe(viewLifecycleOwner) {
        it?.let {
            // The empty-state view follows mediaItems, not the rows submitted to the adapter.
            setNoPhotosVisible(it.mediaItems.isEmpty())
            mediaList = it.mediaItems
            adapter.submitList(it.items)
        }
    } }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val className = PickerListFragment::class.java.simpleName
        outState.putInt("${className}key-max-select-count", maxSelectCount)
        outState.putParcelable("${className}key-album-item", currentAlbum)
    }

    override fun restoreState(savedInstanceState: Bundle) {
        val className = PickerListFragment::class.java.simpleName
        // A bundle without the key restores 0, not the default 9.
        maxSelectCount = savedInstanceState.getInt("${className}key-max-select-count")
        currentAlbum = savedInstanceState.getParcelable("${className}key-album-item")
    }

    override fun onMediaItemClicked(item: MediaItem) {
        GalleryStateHolder.detailItems.value = mediaList
    }

    override fun onPositionChanged(position: Int) {
        val data = adapter.getItem(position)
        val newPosition = if(data is MediaItem){
            // binarySearch assumes mediaList is sorted by MediaItem.COMPARATOR. A miss returns a
            // negative value, which becomes 0, and so does any position at or past the list size,
            // e.g. a header at 30 with 20 media.
            Collections.binarySearch(mediaList, data, MediaItem.COMPARATOR)
            } else {
            position
        }.let { pos ->
            if(pos < 0 || pos >= mediaList.size) 0 else pos
        }
        GalleryStateHolder.detailPosition.value = newPosition
    }

    val selectionListener = object : SelectListener {
        override fun checkMaxSelect(): Boolean {
            // True only when maxSelectCount is exactly 1, e.g. false for the default 9.
            return maxSelectCount == 1
        }

        override fun onSelectChanged() {

        }

        override fun onItemSelectedCountChanged(selectedCount: Int) {

        }
    }

}
