/*
 * Shows the picker's media grid and keeps the selection in selectedMediaItems. Media arrives from
 * SelectViewModel.mediaResult after refreshMedia, and the adapter asks itemCallback for selection
 * state, pick index and limit. Taps go through toggleSelection, which changes the list, posts
 * SelectedChangedEvent (action 0 for add, 1 for remove) and redraws. Opening the preview publishes
 * the shown media and the position to GalleryStateHolder. While this fragment is not resumed it
 * applies the events coming from the preview and queues them, then posts them again in onResume.
 * The settings and the selection survive recreation through the saved state bundle.
 */
package com.fenvaro.photos.gallery.simple.ui.select.fragment

import bus.EventBusUtil

import android.graphics.drawable.Drawable
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.imageload.AppConfig
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity
import com.fenvaro.photos.gallery.simple.ui.media.MediaLayoutManager
import com.fenvaro.photos.gallery.simple.viewmodel.SelectViewModel
import diff.DifferListener
import event.MemoryUpdateEvent
import event.SelectedChangedEvent
import holder.MediaHolderListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.gallery.adapter.MediaItemAdapter
import selectlist.SelectListAdapter
import state.GalleryStateHolder

/**
 * The picker's grid of the chosen album's media. A tap selects or deselects an item (up to
 * maxSelectCount, -1 for no limit) and posts a SelectedChangedEvent, which SelectFragment collects.
 */
open class SelectListFragment : Fragment() {
    /**
     * Scoped to the activity, so the loaded media is shared with the activity's other fragments.
     */
    val selectViewModel: SelectViewModel by activityViewModels()

    /**
     * -1 means no limit; 1 switches the grid to single selection through selectionType.
     */
    var maxSelectCount = 9
    var containVideo4K = true
    var albumItem: AlbumItem? = null
    var lastAlbumItem: AlbumItem? = null
    var selectMediaType = 1
    var lastSelectMediaType = 1
    var containCameraButton = false
    var containSample = false
    var filterOutGif = false

    /** The selection in pick order. */
    val selectedMediaItems = ArrayList<MediaItem>()

    lateinit var adapter: MediaItemAdapter
    val scaleListener = DifferListener()

    /** A tap on a cell's zoom icon opens the preview. */
    val itemClickListener: (ImageView, Int) -> Unit = { view, position -> openDetailWithTransition(view, position) }
    var layoutManager: MediaLayoutManager? = null
    private var noPhotosLayout: View? = null

    /**
     * The Glide request and the placeholder are built once, on first use.
     */
    val itemCallback: MediaHolderListener = object : MediaHolderListener {
        private val glideRequest by lazy { Glide.with(this@SelectListFragment).asDrawable() }
        private val placeholderDrawable by lazy { ContextCompat.getDrawable(requireContext(), R.drawable.ic_photo_default) }

        override fun getRequestBuilder(): RequestBuilder<Drawable> = glideRequest
        override fun inSelectMode() = true
        // contains uses MediaItem.equals (class and id), so a parcelled copy of an item still
        // counts as selected.
        override fun isSelected(position: Int) = (adapter.getItem(position) as? MediaItem)?.let { selectedMediaItems.contains(it) } ?: false
        override fun onImageClick(view: ImageView, position: Int) = toggleSelection(position)
        override fun onZoomClick(view: ImageView, position: Int) = openDetailWithTransition(view, position)
        override fun showZoomIcon() = true
        override fun selectionType() = if (maxSelectCount == 1) 1 else 0
        override fun getSelectLimit() = maxSelectCount
        // Gives the item's place in pick order, or -1 when it is not picked.
        override fun indexOfSelected(item: MediaItem) = selectedMediaItems.indexOf(item)
        override fun getPlaceholder(): Drawable? = placeholderDrawable
    }

    fun listAdapter() = adapter

    /** Selects or deselects the item at [position]; a new pick beyond the limit only shows a toast. */
    fun toggleSelection(position: Int) {
        val item = adapter.getItem(position) as? MediaItem ?: return
        // Removing comes first, so a tap on a picked item always deselects it, even when the limit
        // is reached.
        if (selectedMediaItems.remove(item)) {
            EventBus.getDefault().post(SelectedChangedEvent(1, item))
        } else if (maxSelectCount != -1 && selectedMediaItems.size >= maxSelectCount) {
            val now = System.currentTimeMillis()
            if (now - AppConfig.lastToastTime > 500L) {
                Toast.makeText(requireContext(), getString(R.string.toast_limit_decos, maxSelectCount), Toast.LENGTH_SHORT).show()
                AppConfig.lastToastTime = now
            }
            return
        } else {
            selectedMediaItems.add(item)
            EventBus.getDefault().post(SelectedChangedEvent(0, item))
        }
        // Every cell is redrawn, because a removal shifts the pick index of the later picks.
        adapter.notifyAllChanged()
    }

    /**
     * Opens the preview of the item at [position] among the shown media, with the current
     * selection; picks made there come back as SelectedChangedEvents.
     */
    open fun openDetailWithTransition(view: ImageView, position: Int) {
        val host = activity ?: return
        val item = adapter.getItem(position) as? MediaItem ?: return
        // Multi-select hands the current selection to the preview; single selection does not.
        if (maxSelectCount != 1) GalleryStateHolder.saveSelectedItems(selectedMediaItems)
        publishSelectedItems(item)
        publishPosition(position)
        // Copies the arguments so that the fragment's own bundle is not changed.
        val args = (arguments?.let { Bundle(it) } ?: Bundle()).apply {
            putParcelable("args-items", item)
            putString("args-from-fragment", SelectListFragment::class.java.simpleName)
            putInt("args-max-select-count", maxSelectCount)
        }
        // The shared element is paired by the item's id as text.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(host, view, item.id.toString())
        startActivityForResult(Intent(host, SelectDetailActivity::class.java).putExtras(args), 1, options.toBundle())
    }

    /** Hands the shown media to the preview. */
    open fun publishSelectedItems(item: MediaItem) {
        // Only MediaItem rows are handed on; other rows of the list are dropped.
        GalleryStateHolder.mediaItems.value = adapter.currentList().filterIsInstance<MediaItem>()
    }

    open fun publishPosition(position: Int) {
        GalleryStateHolder.currentPosition.value = position
    }

    /** Picks made in the preview, told again to the picker once this list is back in front. */
    private val previewEvents = ArrayList<SelectedChangedEvent>()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectedChangedEvent(event: SelectedChangedEvent) {
        // Ignored while resumed, which skips this fragment's own posts from toggleSelection. The
        // preview's picks arrive while it is paused; the contains check keeps the list free of
        // duplicates.
        if (isResumed) return
        if (event.action == 0) {
            if (!selectedMediaItems.contains(event.mediaItem)) selectedMediaItems.add(event.mediaItem)
        } else {
            selectedMediaItems.remove(event.mediaItem)
        }
        // Queued so that the picker hears them once this list is in front again.
        previewEvents.add(event)
        adapter.notifyAllChanged()
    }

    override fun onResume() {
        super.onResume()
        // The queue is copied and cleared before posting, so anything run during the posts sees an
        // empty queue.
        val events = ArrayList(previewEvents)
        previewEvents.clear()
        events.forEach { EventBus.getDefault().post(it) }
    }

    /**
     * Redraws only when the item was actually selected.
     */
    fun removeSelectedItem(item: MediaItem) {
        if (selectedMediaItems.remove(item)) adapter.notifyAllChanged()
    }

    /** Loads the media of albumItem and selectMediaType. */
    fun refreshMedia() {
        selectViewModel.loadMedia(albumItem, selectMediaType, filterOutGif, containVideo4K)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The picker sets these on a fresh start only; a recreated list takes them back from its state.
        savedInstanceState?.let {
            maxSelectCount = it.getInt(KEY_MAX_SELECT_COUNT, maxSelectCount)
            containVideo4K = it.getBoolean(KEY_CONTAIN_VIDEO_4K, containVideo4K)
            filterOutGif = it.getBoolean(KEY_FILTER_OUT_GIF, filterOutGif)
            selectMediaType = it.getInt(KEY_SELECT_MEDIA_TYPE, selectMediaType)
            albumItem = it.getParcelable(KEY_ALBUM_ITEM)
            it.getParcelableArrayList<MediaItem>(KEY_SELECTED)?.let { items -> selectedMediaItems.addAll(items) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_MAX_SELECT_COUNT, maxSelectCount)
        outState.putBoolean(KEY_CONTAIN_VIDEO_4K, containVideo4K)
        outState.putBoolean(KEY_FILTER_OUT_GIF, filterOutGif)
        outState.putInt(KEY_SELECT_MEDIA_TYPE, selectMediaType)
        outState.putParcelable(KEY_ALBUM_ITEM, albumItem)
        // Copied into an ArrayList, since the Bundle needs that type.
        outState.putParcelableArrayList(KEY_SELECTED, ArrayList(selectedMediaItems))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_select_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.media_item_recycler_view)
        noPhotosLayout = view.findViewById(R.id.cgallery_no_photos_layout)
        // Four columns.
        layoutManager = MediaLayoutManager(view.context, 4)
        recyclerView.layoutManager = layoutManager
        // The adapter has to exist before observeMediaItems and the EventBus registration, because
        // their handlers call it. refreshMedia runs last, so its result finds the observer in
        // place.
        adapter = createRecyclerAdapter()
        recyclerView.adapter = adapter
        observeMediaItems()
        EventBusUtil.register(this)
        refreshMedia()
    }

    open fun createRecyclerAdapter(): MediaItemAdapter = SelectListAdapter(layoutInflater, scaleListener, itemCallback)

    open fun observeMediaItems() {
        selectViewModel.mediaResult.observe(viewLifecycleOwner) {
            // The empty view follows mediaItems, while the grid receives items.
            noPhotosLayout?.visibility = if (it.mediaItems.isEmpty()) View.VISIBLE else View.GONE
            adapter.submitList(it.items)
        }
    }

    /** Whether the grid shows date headers; the picker's grid has none. */
    open fun isTimeHeaderEnabled() = false

    /** Whether the grid has a fast-scroll bar; the picker's grid has none. */
    open fun isFastScrollEnabled() = false

    /**
     * Pairs with the registration in onViewCreated, so no events arrive while there is no view.
     */
    override fun onDestroyView() {
        EventBusUtil.unregister(this)
        super.onDestroyView()
    }

    /**
     * Reloads the album's media whenever a MemoryUpdateEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdateEvent) = refreshMedia()

    companion object {
        // The keys are prefixed with the class name.
        private const val KEY_MAX_SELECT_COUNT = "SelectListFragmentkey-max-select-count"
        private const val KEY_CONTAIN_VIDEO_4K = "SelectListFragmentkey-contain-video-4K"
        private const val KEY_FILTER_OUT_GIF = "SelectListFragmentkey-filter-out-gif"
        private const val KEY_SELECT_MEDIA_TYPE = "SelectListFragmentkey-select-media-type"
        private const val KEY_ALBUM_ITEM = "SelectListFragmentkey-album-item"
        private const val KEY_SELECTED = "SelectListFragmentkey-selected"
    }
}
