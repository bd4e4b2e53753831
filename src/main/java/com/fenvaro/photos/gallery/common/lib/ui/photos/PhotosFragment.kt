/*
 * Shows the photo timeline, where a TimelineAdapter mixes TimeLineGroupItem headers with MediaItem
 * rows. It keeps groupedItems, a map from each label to selected media, in step with selection
 * events, so a header can tell whether its whole group is selected. Selection changes come in
 * through onSelectedChangedEvent or addAllMedia, and both go through updateSelection; cancel,
 * deselect-all and hiding clear the map. timeLineType, read from preferences in onAttach and then
 * followed through GlobalLiveData, picks the label used for grouping and the query in loadMedia.
 * addDataObserver and removeDataObserver attach and detach forever-observers, so they must be
 * called in pairs.
 */
package com.fenvaro.photos.gallery.common.lib.ui.photos

import app.gallery.adapter.MediaItemAdapter
import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.fenvaro.photos.gallery.common.lib.ui.time.TimeLocationFragment as GestureLayer
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.common.lib.ui.base.BaseControlMediaFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.fenvaro.photos.gallery.simple.ext.addFragmentInActivity
import com.fenvaro.photos.gallery.simple.viewmodel.BaseViewModel
import event.SelectedChangedEvent
import listener.GroupSelectListener
import listener.OpenChildListener
import livedata.GlobalLiveData
import observer.MediaDataObserver
import app.prefs.PrefsManager
import photos.timeline.TimelineAdapter
import state.GalleryStateHolder

open class PhotosFragment : BaseControlMediaFragment() {

    var headerCount = 0
    var footerCount = 0

    val baseViewModel : BaseViewModel by activityViewModels()

    /**
     * Grouping mode passed to getLabel and loadMedia; onAttach replaces the default 2 with the
     * stored value, and timeLineTypeObserver replaces it again on later changes.
     */
    var timeLineType = 2

    /**
     * 按照 label 进行分组的 Map
     */
    val groupedItems = LinkedHashMap<String, MutableList<MediaItem>>()


    val mediaObserver = MediaDataObserver(this)

    /**
     * Only records the new type; it does not reload media or regroup.
     */
    val timeLineTypeObserver = Observer<Int> { type ->
        timeLineType = type
    }

    val selectionCallback = object : GroupSelectListener {
        // A header counts as selected when the stored list for its label holds exactly item.count
        // entries, e.g. 3 stored for a count of 3 gives true; a label with no list gives false.
        override fun isGroupSelected(item: TimeLineGroupItem): Boolean {
            val label = item.getLabel(timeLineType)
            val dataList = groupedItems[label]
            return dataList != null && dataList.size == item.count
        }

        // Selects or clears from position onward and stops at the first TimeLineGroupItem, which
        // is itself set before the break; with media at 5 to 7 and a header at 8, indices 5
        // through 8 change.
        override fun selectByPosition(position: Int, value: Boolean) {
            for (index in position until adapter.itemCount) {
                setItemSelected(index, value)
                if (adapter.getItem(index) is TimeLineGroupItem) {
                    break
                }
            }
        }
    }


    /**
     * 子集点击
     */
    val openChildCallback = object : OpenChildListener {
        override fun openChild() {
            // Only an AppCompatActivity host gets the child screen; any other host makes this a
            // no-op. The fragment goes into child_fragment_container with no arguments, tagged by
            // its simple class name.
            if (activity is AppCompatActivity) {
                val appCompatActivity = activity as AppCompatActivity
                val fragment = GestureLayer()
                fragment.arguments = null
                appCompatActivity.addFragmentInActivity(
                    fragment,
                    R.id.child_fragment_container,
                    GestureLayer::class.simpleName
                )
            }
        }
    }


    final override fun onSelectedChangedEvent(event: SelectedChangedEvent) {
        super.onSelectedChangedEvent(event)
        updateSelection(event, false)
    }

    /**
     * Action 0 adds the media to its label's list, creating the list if needed and ignoring
     * duplicates; action 1 removes it. Action 1 on a label with no list changes nothing and asks
     * for no header refresh, and a null label skips both.
     */
    fun updateSelection(event: SelectedChangedEvent, isSelectAll : Boolean) {
        var shouldNotifyHeader = false
        val label = event.mediaItem.getLabel(timeLineType)
        label?.let {
            val dataList = groupedItems[label]
            if (dataList == null) { //空数据
                if (event.action == 0) {
                    val activeList = mutableListOf(event.mediaItem)
                    groupedItems[label] = activeList
                    shouldNotifyHeader = true
                }
            } else {
                // 0: 选中, 1: 取消选中
                when (event.action) {
                    0 -> {
                        if (!dataList.contains(event.mediaItem)) {
                            dataList.add(event.mediaItem)
                            shouldNotifyHeader = true
                        }
                    }

                    1 -> {
                        dataList.remove(event.mediaItem)
                        shouldNotifyHeader = true
                    }
                }
            }
        }

        // During select-all the per-item header refresh is skipped.
        if (shouldNotifyHeader && !isSelectAll) {
            if (adapter is TimelineAdapter) {
                val index = adapter.run {
                    var i = -1
                    for (j in currentList().indices) {
                        val data = currentList()[j]
                        if (data is TimeLineGroupItem) {
                            // Labels are compared under the header's own timeLineType, not the
                            // fragment's field, and the first matching header wins.
                            if (data.getLabel(data.timeLineType) == event.mediaItem.getLabel(data.timeLineType)) {
                                i = j
                                break
                            }
                        }
                    }
                    i
                }
                adapter.notifyItemChanged(index)
            }
        }
    }

    final override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // Publishing here hands the type read in onAttach to the other observers of
        // GlobalLiveData.
        GlobalLiveData.timeLineType.value = timeLineType
    }

    final override fun getRecyclerAdapter(): MediaItemAdapter {
        // The trailing lambda switches selection mode off on the activity-scoped view model when
        // the adapter calls it.
        return TimelineAdapter(mLayoutInflater, selectionCallback, scaleListener, itemCallback, openChildCallback){
            baseViewModel.setSelectMode(false)
        }
    }

    final override fun getLayoutResId(): Int {
        return R.layout.fragment_photos
    }

    final override fun onMediaItemClicked(media: MediaItem) {
        galleryViewModel.openMedia(media, selectMode)
        inDetail = true
    }

    final override fun isGroupingEnabled(): Boolean {
        return true
    }

    final override fun onCancelSelect() {
        groupedItems.clear()
    }

    final override fun onDeselectAll() {
        groupedItems.clear()
    }

    /**
     * Rebuilds the map from every MediaItem in the adapter list, skipping headers and null labels;
     * LinkedHashMap keeps labels in order of first appearance, e.g. A, A, B gives A with two
     * items, then B with one.
     */
    final override fun regroupMedia() {
        groupedItems.clear()
        adapter.currentList().forEach { data ->
            if (data is MediaItem) {
                val label = data.getLabel(timeLineType)
                label?.let {
                    val dataList = groupedItems[label]
                    if (dataList == null) {
                        val items = mutableListOf<MediaItem>()
                        items.add(data)
                        groupedItems[label] = items
                    } else {
                        dataList.add(data)
                    }
                }
            }
        }
    }

    final override fun addAllMedia() {
        // Each selected item is replayed as a select event with isSelectAll true, so no header
        // refresh happens per item.
        selectedItems.forEach {data ->
            updateSelection(SelectedChangedEvent(0, data), true)
        }
    }

    final override fun onPositionChanged(position: Int) {

    }

    override fun loadMedia() {
        galleryViewModel.loadTimeLineMedia(timeLineType)
    }


    final override fun removeDataObserver() {
        galleryViewModel.mediaResult.removeObserver(mediaObserver)
        GlobalLiveData.timeLineType.removeObserver(timeLineTypeObserver)
    }

    /**
     * observeForever has no lifecycle owner, so these observers stay attached until
     * removeDataObserver runs.
     */
    final override fun addDataObserver() {
        galleryViewModel.mediaResult.observeForever(mediaObserver)
        GlobalLiveData.timeLineType.observeForever(timeLineTypeObserver)
    }

    final override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (!visible) {
            groupedItems.clear()
        }
    }

    /**
     * Skipped when the fragment is not attached; apply writes asynchronously.
     */
    final override fun saveSpanCount(spanCount: Int) {
        val context = context
        if (context != null) {
            val editor = PrefsManager.getInstance(context).preferences.edit()
            editor.putInt("key_photos_span_count", spanCount)
            editor.apply()
        }
    }

    final override fun getSpanCount(): Int {
        val context = context
        var spanCount = 0
        if (context != null) {
            spanCount = PrefsManager.getInstance(context).preferences.getInt("key_photos_span_count", 0)
        }
        // A missing or zero stored value falls back to 4 columns, e.g. a stored 3 returns 3, and
        // nothing stored returns 4.
        if (spanCount == 0) {
            super.getSpanCount()
            spanCount = 4
        }
        return spanCount
    }

    final override fun isAllSelected(): Boolean {
        // An empty selection never counts as all selected, even when both counts are 0.
        return selectedItems.size == headerCount + footerCount && selectedItems.size != 0
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs before the view is created, so onViewCreated publishes this stored value.
        timeLineType = PrefsManager.getInstance(context).preferences.getInt("key-time-line-type", 2)
    }

    /** The detail screen pages through the media alone, without the day headers. */
    override fun publishSelectedItems(media: MediaItem) {
        GalleryStateHolder.detailItems.value = adapter.currentList().filterIsInstance<MediaItem>()
        inDetail = true
    }

    override fun publishPosition(position: Int) {
        // Turns an adapter position into an index among media only by counting the MediaItems
        // before it; in header, media, media, header, media, position 4 gives 2.
        GalleryStateHolder.detailPosition.value = adapter.currentList().take(position).count { it is MediaItem }
    }

    override fun getLayoutMode(): Int {
        return 1
    }

}
