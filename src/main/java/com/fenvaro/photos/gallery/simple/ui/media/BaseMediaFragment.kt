/*
 * Base for the media grids: shows media items in a RecyclerView grid whose column count changes by
 * pinch, supports tap and drag selection, and opens an item in a detail activity with a
 * shared-element transition. Subclasses supply the layout, adapter and data loading through open
 * hooks; the final onViewCreated builds the grid, then calls onViewCreated(view), onViewReady,
 * initViews, addDataObserver and loadMedia in that order. The selection lives in selectedItems and
 * is copied to SelectViewModel.selectedList and GalleryStateHolder. Changes are broadcast over
 * EventBus as SelectedChangedEvent, SelectSizeEvent and SelectModeEvent, and other registered
 * instances apply SelectedChangedEvent only while they are not resumed. The column count is saved
 * per class simple name and per orientation, and restored by onCreate.
 */
package com.fenvaro.photos.gallery.simple.ui.media

import bus.EventBusUtil

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import ads.NativeAd
import utils.AiViewUtils
import clicklisteners.BackTopClickListener
import collage.collagemaker.photoeditor.R
import columns.ColumnConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.FixedPreloadSizeProvider
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ui.RecyclerViewItemFactory
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity
import com.fenvaro.photos.gallery.simple.viewmodel.SelectViewModel
import com.fenvaro.photos.gallery.simple.widget.FastScrollBar
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView
import com.fenvaro.promotion.ads.helper.AdsHelper
import state.GalleryStateHolder
import dragselect.SelectCallback
import dragselect.SelectTouchListener
import kotlin.jvm.internal.Ref
import layoutdirection.RtlUtils
import app.gallery.adapter.MediaItemAdapter
import app.gallery.adapter.MediaSpanSizeLookup
import app.gallery.model.MediaBaseItem
import event.ActivityResultEvent
import event.DetailFinishEvent
import event.EditorGoHomeEvent
import event.MemoryUpdateEvent
import event.RefreshSharedElementEvent
import event.SelectModeEvent
import event.SelectSizeEvent
import event.SelectedChangedEvent
import event.ShareResultEvent
import holder.MediaHolderListener
import mediaviews.BackTopAnimatorUpdateListener
import mediaviews.BackTopLayoutChangeListener
import diff.DifferListener
import mediaviews.FastScrollListener
import mediaviews.GridItemDecoration
import mediaviews.PostScrollToTopRunnable
import mediaviews.ScrollBarTouchListener
import mediaviews.ScrollToPositionLayoutListener
import nativeads.AdsLoadCallback
import nativeads.AdsState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import restricted.SelectLockedFragment
import proxy.CallbackProxyHolder
import app.imageload.AppConfig
import app.gallery.util.disableItemAnimations
import app.gallery.util.setAdsSuppressed

/**
 * Subclasses must implement loadMedia and must override either createAdapter or
 * getRecyclerAdapter, because the default getRecyclerAdapter throws.
 */
abstract class BaseMediaFragment : Fragment() {
    /**
     * Starts disabled. onCreate enables it when the saved state was in select mode, a long press
     * enables it, and exitSelectMode disables it. It is only registered when usesBackCallback
     * returns true in onAttach.
     */
    private val backPressCallback = BackPressCallback()
    /**
     * Bridges the cells to the fragment: it answers selection and layout queries from this
     * fragment's state and routes clicks and long presses back here.
     */
    val itemCallback: MediaHolderListener = MediaItemCallback()
    /**
     * Scoped to this fragment, so the value survives recreation. onSaveInstanceState pushes the
     * selection into selectedList, and onViewCreated reads it back in select mode.
     */
    private val selectViewModel: SelectViewModel by viewModels()
    val mSelectViewModel: SelectViewModel
        get() = selectViewModel

    /**
     * Assigned in onViewCreated; MediaItemCallback.getRequestBuilder throws if it is asked before
     * then.
     */
    internal lateinit var requestBuilder: RequestBuilder<Drawable>
    var backTopVisible = false
    var mediaFragmentListener: OnMediaFragmentListener? = null
    lateinit var adapter: MediaItemAdapter
    lateinit var preloader: RecyclerViewPreloader<MediaBaseItem>
    lateinit var gridItemDecoration: GridItemDecoration
        private set
    var layoutManager: MediaLayoutManager? = null
    var recyclerView: ScaleRecyclerView? = null
    lateinit var noPhotosLayout: RelativeLayout
        private set
    lateinit var selectTouchListener: SelectTouchListener
        private set
    /**
     * Adapter position of the item last opened or tapped; onMapSharedElements uses it to choose
     * which cell the returning transition lands on.
     */
    internal var currentPosition = 0

    /**
     * Receiver for drag selection. Positions that do not hold a MediaItem are never selectable.
     * Selecting stops once isSelectionFull reports the limit, which also shows the limit toast;
     * deselecting is always allowed.
     */
    private val selectionListener = object : SelectCallback {
        override fun isSelected(position: Int): Boolean {
            val item = adapter.getItem(position)
            return if (item != null && item is MediaItem) {
                selectedItems.contains(item)
            } else {
                false
            }
        }

        override fun isSelectable(position: Int): Boolean {
            return adapter.getItem(position) is MediaItem
        }

        override fun setSelected(position: Int, selected: Boolean) {
            if (selected) {
                if (!isSelectionFull()) {
                    setItemSelected(position, true)
                }
            } else {
                setItemSelected(position, false)
            }
        }
    }

    val scaleListener = DifferListener(this)

    lateinit var scrollBarLayout: FastScrollBar
        private set
    var lastTouchY = 0f
    var visibleStart: Int = 0
    var visibleEnd: Int = 0
    var loadingMedia = false
    var selectionChanging = false
    var pendingPosition = -1
    lateinit var backTopButton: View
        private set

    // 1 in landscape, 0 in portrait
    private var orientation = 0
    /**
     * Main-thread handler used by postScrollToTop, so the scroll runs after the current callback
     * returns.
     */
    private val handler = Handler(Looper.getMainLooper())
    var inDetail: kotlin.Boolean = false

    /**
     * Set from getSourceType in onCreate. A value of 1 turns on native ad loading in onViewCreated
     * and the back-top animation after a column change.
     */
    @get:JvmName("currentSourceType")
    var sourceType: Int = -1
        protected set

    /**
     * Derived from itemSize by ColumnConfig.spanCountFor. It is not the layout manager's span
     * count; setColumnCount sets that one to the column count itself.
     */
    @get:JvmName("currentSpanCount")
    var spanCount: Int = 0
        private set
    private var fullScreen: Boolean = false
    private var largeLayout: kotlin.Boolean = false
    private var placeholderDrawable: Drawable? = null
    private var layoutInflater: LayoutInflater? = null
    /**
     * Installed as the activity's exit callback, so that when the user returns from the detail
     * screen the transition maps to the cell at currentPosition.
     */
    private val sharedElementCallback: SharedElementCallback =
        object : SharedElementCallback() {
            override fun onCaptureSharedElementSnapshot(
                sharedElement: View?,
                viewToGlobalMatrix: Matrix?,
                screenBounds: RectF?
            ): Parcelable {
                // Forces the element to full alpha before the snapshot so the captured image is
                // not faded.
                sharedElement?.apply {
                    alpha = 1f
                }
                return super.onCaptureSharedElementSnapshot(
                    sharedElement,
                    viewToGlobalMatrix,
                    screenBounds
                )
            }

            override fun onMapSharedElements(
                names: MutableList<String>,
                sharedElements: MutableMap<String, View>
            ) {
                // Finds the cell tagged with the item's id, then its iv_image, and replaces the
                // whole mapping with that single view under its transition name. If the cell is
                // not laid out (scrolled away), the mapping is left unchanged.
                val item = adapter.getItem(currentPosition)
                if (item is MediaItem) {
                    val view = recyclerView?.findViewWithTag<View>(item.id)
                    view?.let {
                        val image =
                            it.findViewById<View>(R.id.iv_image)
                        if (image.transitionName != null) {
                            names.clear()
                            names.add(image.transitionName)
                            sharedElements.clear()
                            sharedElements.put(image.transitionName, image)
                        }
                    }
                }
            }

        }

    /**
     * The JvmName on the setter avoids a JVM signature clash between the property setter and the
     * setColumnCount(Int) function below.
     */
    @set:JvmName("assignColumnCount")
    var columnCount = 4
    var itemSize = 0
    /**
     * Kept in selection order; indexOfSelected in MediaItemCallback exposes each item's place in
     * it. contains and remove rely on MediaItem equality.
     */
    val selectedItems = ArrayList<MediaItem>()

    /**
     * Works out the column count before the view exists. It starts from the default (mapped
     * through ColumnConfig.landscapeColumns in landscape), then overrides it with a saved value
     * from the other orientation when one is present.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orientation = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            1
        } else {
            0
        }
        var count = getDefaultColumnCount()
        if (orientation == 1) {
            count = ColumnConfig.landscapeColumns(count)
        }
        columnCount = count
        // Only one column key is written per save, the one for the orientation at that time, so at
        // most one of the two branches below applies after a rotation.
        savedInstanceState?.let {
            val simpleName = javaClass.simpleName
            val portraitValue = it.getInt(simpleName + "key-column-portrait")
            // The portrait count was saved and the screen is now landscape: convert it to the
            // landscape count.
            if (portraitValue != 0 && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                count = ColumnConfig.landscapeColumns(portraitValue)
            }
            val landValue = it.getInt(simpleName + "key-column-land")
            if (landValue != 0 && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // map the landscape column count back to the closest portrait count
                count = landValue
                // Every range from 2 to 8 is checked, and later matches overwrite earlier ones, so
                // the highest range wins. For example, if the map held 5→7 and 6→9 and landValue
                // were 8, then 5 matches (7 is 1 below) and 6 matches (9 is 1 above), so count
                // becomes 6. If no range matches, count stays at landValue.
                for (range in 2 until 9) {
                    val value = ColumnConfig.columnMap[range]
                    if (value != null) {
                        if (value == landValue || value < landValue && Math.abs(landValue - value) <= 2
                            || value > landValue && Math.abs(landValue - value) <= 1
                        ) {
                            count = range
                        }
                    }
                }
            }
            columnCount = count
        }
        // itemSize and spanCount are derived only after columnCount is final; setColumnCount
        // repeats the same two steps.
        itemSize = ColumnConfig.itemSizeFor(columnCount, orientation)
        spanCount = ColumnConfig.spanCountFor(itemSize, orientation)
        // A saved select mode re-enables back handling. restoreState lets a subclass read its own
        // keys from the same bundle.
        savedInstanceState?.let {
            val simpleName = javaClass.simpleName
            if (it.getBoolean(simpleName + "key-select-mode", false)) {
                backPressCallback.isEnabled = true
            }
            inDetail = it.getBoolean(simpleName + "key-in-detail")
            restoreState(it)
        }
        // refreshMedia defaults to loadMedia, which also runs again in onViewCreated.
        // Implementations are therefore called once before the view and the lateinit adapter exist
        // and must cope with that.
        sourceType = getSourceType()
        arguments?.apply {
            fullScreen = getBoolean("key-full-screen", false)
        }
        refreshMedia()
    }

    open fun restoreState(savedInstanceState: Bundle) {}

    /**
     * In select mode the selection is copied into the view model so it outlives recreation. The
     * column count is stored only under the key of the current orientation.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        val simpleName = javaClass.simpleName
        bundle.putBoolean(simpleName + "key-select-mode", isSelectMode)
        if (isSelectMode) {
            pushSelectedItems()
        }
        if (orientation == 1) {
            bundle.putInt(simpleName + "key-column-land", columnCount)
        } else {
            bundle.putInt(simpleName + "key-column-portrait", columnCount)
        }
        bundle.putBoolean(simpleName + "key-in-detail", inDetail)
    }

    /**
     * Passing this as the lifecycle owner ties the back callback to the fragment, so it is removed
     * when the fragment is destroyed. A parent fragment that implements OnMediaFragmentListener
     * takes over back-top handling.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null && usesBackCallback()) {
            val hostActivity = activity as FragmentActivity
            hostActivity.onBackPressedDispatcher.addCallback(this, backPressCallback)
        }
        placeholderDrawable =
            ContextCompat.getDrawable(context, R.drawable.ic_photo_default)
        getDefaultColumnCount()
        val parent = parentFragment
        if (parent is OnMediaFragmentListener) {
            mediaFragmentListener = parent
        }
    }

    /**
     * By default the picker does not intercept back.
     */
    open fun usesBackCallback(): Boolean {
        return !isPicker()
    }

    open fun getDefaultColumnCount(): Int {
        return getSpanCount()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Kept so that mLayoutInflater can reuse it.
        layoutInflater = inflater
        return inflater.inflate(getLayoutRes(), container, false)
    }

    /**
     * Final so the grid setup always runs before the subclass hooks called at the end.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When the key-full-screen argument is true, the view does not fit system windows and can
        // draw behind the system bars.
        view.fitsSystemWindows = !fullScreen
        // Registered only for the view's lifetime (unregistered in onDestroyView), so the
        // @Subscribe methods run only while the view exists.
        EventBusUtil.register(this)
        requestBuilder = Glide.with(this).asDrawable()
        recyclerView = view.findViewById(R.id.media_item_recycler_view)
        recyclerView?.let { disableItemAnimations(it) }
        layoutManager = MediaLayoutManager(view.context, columnCount)
        recyclerView?.layoutManager = layoutManager
        adapter = createAdapter()
        recyclerView?.setAdapter(adapter)
        // The span lookup needs the adapter, so it is set after createAdapter.
        layoutManager?.spanSizeLookup = MediaSpanSizeLookup(adapter, layoutManager!!)
        adapter.placeholderResId = itemSize
        val spacing = view.context.resources.getDimensionPixelSize(R.dimen.item_media_spacing)
        gridItemDecoration = GridItemDecoration(spacing).apply {
            itemSize = this@BaseMediaFragment.itemSize
        }
        recyclerView?.addItemDecoration(gridItemDecoration)
        // Preloads images at itemSize by itemSize for columnCount * 10 items ahead (40 with 4
        // columns); the view cache below uses the same count.
        preloader =
            RecyclerViewPreloader(
                Glide.with(this),
                adapter, FixedPreloadSizeProvider(itemSize, itemSize), columnCount * 10
            )
        recyclerView?.addOnScrollListener(preloader)
        recyclerView?.setItemViewCacheSize(columnCount * 10)
        recyclerView?.setOnScaleListener(createScaleListener())
        // The item factory is both the adapter's item source and a scroll listener, and it runs in
        // this fragment's lifecycle scope.
        val recyclerViewItemFactory = RecyclerViewItemFactory(
            view.context, adapter, columnCount * 10, CallbackProxyHolder.lifecycleScopeOf(this)
        )
        adapter.itemFactory = recyclerViewItemFactory
        recyclerView?.addOnScrollListener(recyclerViewItemFactory)
        updateLargeLayout(columnCount)
        // Drag selection reports through selectionListener; onItemLongClick starts a drag by
        // setting this listener's fields directly.
        selectTouchListener = SelectTouchListener(
            requireContext(),
            selectionListener
        )
        recyclerView?.addOnItemTouchListener(selectTouchListener)
        // scrollBarLayout and backTopButton are lateinit and assigned only here. Without a scroll
        // bar, the back-top helpers in the companion fail when they reach them.
        if (hasScrollBar()) {
            scrollBarLayout = view.findViewById<View>(R.id.scrollbar_lay) as FastScrollBar
            val scrollBar = scrollBarLayout
            // The track is inflated without a parent, so its layout params are set by hand: wrap
            // width, full height, aligned to the end edge.
            val track = LayoutInflater.from(scrollBar.context)
                .inflate(R.layout.cgallery_scroll_view, null)
            scrollBar.mScrollBarTrack = track
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            params.gravity = Gravity.END
            track.layoutParams = params
            scrollBar.scrollBarView = scrollBar.mScrollBarTrack.findViewById(R.id.scrollbar)
            scrollBar.mData = scrollBar.mScrollBarTrack.findViewById<View>(R.id.scroll_data) as TextView
            scrollBar.mScrollBarTrack.isEnabled = false
            scrollBar.mScrollBarTrack.elevation = 5.0f
            scrollBar.addView(scrollBar.mScrollBarTrack)
            // These paddings are raw pixels, not dp.
            scrollBar.setPadding(0, 20, 0, 20)
            scrollBar.scrollLabelHeight =
                scrollBar.resources.getDimensionPixelSize(R.dimen.scroll_label_height)
            scrollBar.scrollLabelWidth =
                scrollBar.resources.getDimensionPixelSize(R.dimen.scroll_label_width)
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                13f,
                scrollBar.context.resources.displayMetrics
            )
            scrollBar.scrollLabelMarginStart =
                scrollBar.resources.getDimensionPixelSize(R.dimen.scroll_label_margin_start)
            scrollBar.scrollLabelFirstMinMarginTop =
                scrollBar.resources.getDimensionPixelSize(R.dimen.scroll_label_first_min_margin_top)
            recyclerView?.let {
                scrollBarLayout.recyclerView = it
            }
            if (shouldHideScrollLabel()) {
                // INVISIBLE hides the label but keeps its space in the layout.
                scrollBarLayout.mData.visibility = View.INVISIBLE
            }
            recyclerView?.addOnScrollListener(FastScrollListener(this))
            // The layout listener, the touch listener and the back-top click listener all receive
            // this fragment and act on its fields.
            scrollBarLayout.addOnLayoutChangeListener(BackTopLayoutChangeListener(this))
            scrollBarLayout.scrollbar.setOnTouchListener(ScrollBarTouchListener(this))
            backTopButton = view.findViewById<View>(R.id.back_top)
            backTopButton.setOnClickListener(BackTopClickListener(this, 2))
        }
        noPhotosLayout = view.findViewById<View>(R.id.cgallery_no_photos_layout) as RelativeLayout
        // Subclass hooks run after the grid is set up. addDataObserver comes before loadMedia so
        // the first load is observed, and it is matched by removeDataObserver in onDestroyView.
        onViewCreated(view)
        onViewReady(view)
        initViews()
        addDataObserver()
        loadMedia()
        // This makes the activity map returning transitions to this fragment's cells.
        activity?.let {
            ActivityCompat.setExitSharedElementCallback(it, sharedElementCallback)
        }
        // For source type 1, the shared AdsState is created once under its lock. A load starts
        // only when nothing is loading or loaded and at least one ad source exists.
        if (getSourceType() == 1) {
            val adsState: AdsState = synchronized(AdsState.LOCK) {
                if (AdsState.instance == null) {
                    AdsState.instance = AdsState()
                }
                AdsState.instance!!
            }
            val context = view.context
            if (!adsState.isLoading && !adsState.isLoaded) {
                val application = AiViewUtils.getApplication(context)
                if (application != null) {
                    val helper = AdsHelper.Companion.getInstance(application)
                    val callback = AdsLoadCallback(adsState)
                    if (helper.nativeAdSources.isNotEmpty()) {
                        adsState.isLoading = true
                        val count = Math.min(5, 1)
                        helper.loadNativeAds(
                            context,
                            helper.nativeAdSources.listIterator(),
                            305,
                            count,
                            "",
                            0,
                            callback
                        )
                    }
                }
            }
            // Observed with the view's lifecycle. Each emission replaces the adapter's ad list and
            // rebinds every cell.
            adsState.nativeAds.observe(viewLifecycleOwner, Observer<List<NativeAd>> { ads ->
                adapter.nativeAds.clear()
                adapter.nativeAds.addAll(ads)
                adapter.notifyAllChanged()
            })
        }
        // Restores the selection once. The first value from selectedList fills selectedItems,
        // publishes it, refreshes counts and cells, and then removes this owner's observers so
        // later pushes from updateSelection are not read back.
        if (isSelectMode) {
            val liveData = mSelectViewModel.selectedList
            liveData.observe(viewLifecycleOwner, Observer<List<MediaItem>> { items ->
                selectedItems.clear()
                selectedItems.addAll(items)
                GalleryStateHolder.selectedItems.value = selectedItems
                updateSelection()
                onSelectedListUpdated()
                addAllMedia()
                liveData.removeObservers(viewLifecycleOwner)
            })
        }
    }

    /**
     * In select mode, counts and the view model are refreshed on resume because events may have
     * changed selectedItems while the fragment was not resumed.
     */
    override fun onResume() {
        super.onResume()
        if (isSelectMode) {
            updateSelection()
        }
    }

    /**
     * Other registered fragments answer this event by re-installing their own exit callback on the
     * activity, replacing the one owned by this destroyed fragment.
     */
    final override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(RefreshSharedElementEvent())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusUtil.unregister(this)
        removeDataObserver()
        initViews()
    }

    /**
     * Also reached through ActivityResultEvent, so results delivered as events go through the same
     * path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setAdsSuppressed(true)
    }

    open val isSelectMode: Boolean
        get() = isPicker()

    open fun shouldPostEvents(): Boolean {
        return shouldPostEvents
    }

    open val shouldPostEvents: Boolean get() = true

    open fun onViewReady(view: View) {}

    protected open fun getSourceType(): Int {
        return -1
    }

    /**
     * Called by setColumnCount only in portrait, so only portrait counts are persisted through
     * saveSpanCount.
     */
    open fun onColumnCountChanged(count: Int) = saveSpanCount(count)

    /**
     * More than 5 columns counts as large in portrait; in landscape the threshold is
     * landscapeColumns(5). For example, 6 portrait columns → large, 5 → not. requireContext throws
     * IllegalStateException when the fragment is detached, and the portrait rule is used then.
     */
    private fun updateLargeLayout(count: Int) {
        largeLayout =
            try {
                if (requireContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    count > ColumnConfig.landscapeColumns(5)
                } else {
                    count > 5
                }
            } catch (e: IllegalStateException) {
                count > 5
            }
    }

    fun setColumnCount(count: Int) {
        // Portrait accepts 2 to 8 columns. Landscape accepts the range from columnMap[2] to
        // columnMap[8], and rejects everything if either entry is missing. Pinching out from 8
        // portrait columns asks for 9, which is ignored.
        val validCount = if (orientation == 0) {
            count in 2..8
        } else {
            val min = ColumnConfig.columnMap[2]
            val max = ColumnConfig.columnMap[8]
            !(min == null || max == null || count < min || count > max)
        }
        // An invalid count or an unchanged count leaves everything as it is.
        if (validCount && columnCount != count) {
            columnCount = count
            itemSize = ColumnConfig.itemSizeFor(count, orientation)
            spanCount = ColumnConfig.spanCountFor(itemSize, orientation)
            gridItemDecoration.itemSize = itemSize
            adapter.placeholderResId = itemSize
            // The old preloader is removed before a new one is made, because its size provider is
            // fixed to the old item size; otherwise both would stay attached.
            recyclerView?.removeOnScrollListener(preloader)
            preloader =
                RecyclerViewPreloader(
                    Glide.with(this),
                    adapter,
                    FixedPreloadSizeProvider(itemSize, itemSize),
                    columnCount * 10
                )
            recyclerView?.addOnScrollListener(preloader)
            recyclerView?.setItemViewCacheSize(columnCount * 10)
            layoutManager?.spanCount = count
            updateLargeLayout(count)
            // Every item is rebound and the decorations are recomputed so that cells and spacing
            // take the new size.
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
            recyclerView?.invalidateItemDecorations()
            if (orientation == 0) {
                onColumnCountChanged(count)
            }
            if (sourceType == 1) {
                // Delayed so the scroll bar has its new width; animateBackTopButton reads
                // scrollBarLayout, which only exists when hasScrollBar is true.
                view?.postDelayed({ animateBackTopButton(this) }, 1000L)
            }
        }
    }

    protected open fun createScaleListener(): ScaleRecyclerView.OnScaleListener {
        return ColumnScaleListener()
    }

    open fun hasScrollBar(): Boolean {
        return false
    }

    open fun shouldHideScrollLabel(): Boolean {
        return false
    }

    open fun getLayoutRes(): Int = getLayoutResId()
    protected open fun initViews() {}
    open fun refreshMedia() = loadMedia()
    abstract fun loadMedia()

    open fun createAdapter(): MediaItemAdapter = getRecyclerAdapter()

    // The same hooks under the names the timeline and the album picker's grid give them: the
    // layout, the adapter, observing the data (added with the view, removed with it), the saved
    // column count, and the selection's groups.
    open fun getLayoutResId(): Int = 0
    /**
     * Throws unless a subclass overrides it or createAdapter.
     */
    open fun getRecyclerAdapter(): MediaItemAdapter = throw IllegalStateException("no adapter")
    open fun addDataObserver() {}
    open fun removeDataObserver() {}
    open fun getLayoutMode(): Int = 0
    open fun getSpanCount(): Int = 4
    open fun saveSpanCount(spanCount: Int) {}
    open fun onViewCreated(view: View) {}
    open fun onMediaItemClicked(media: MediaItem) {}
    open fun onPositionChanged(position: Int) {}
    open fun isGroupingEnabled(): Boolean = false
    open fun regroupMedia() {}
    open fun addAllMedia() {}
    open fun onDeselectAll() {}
    open fun onCancelSelect() {}
    open fun onVisibilityChanged(visible: Boolean) {}
    open fun isPickerMode(): Boolean = isPicker()
    /**
     * Falls back to a fresh inflater before onCreateView has run; requireContext throws if the
     * fragment is detached.
     */
    val mLayoutInflater: LayoutInflater get() = layoutInflater ?: LayoutInflater.from(requireContext())

    /**
     * Fragments shown or hidden by a transaction are not paused, so visibility is reported here
     * instead.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        onVisibilityChanged(!hidden)
    }

    fun selectAllItems() = selectAll()

    /** Leaves select mode with nothing selected. */
    open fun exitSelectMode() {
        // The order matters: the selection is cleared and counts posted first, then
        // SelectModeEvent(false) is posted, back handling is released, and the subclass hook runs
        // last.
        clearSelection()
        postSelectionMode(false)
        backPressCallback.isEnabled = false
        onCancelSelect()
    }
    open fun onPreLayout() {}

    open fun canSelect(media: MediaItem): Boolean {
        return true
    }

    open fun getMaxSelectCount(): Int {
        return -1
    }

    /**
     * -1 means there is no limit. With a limit of 9 and 9 items selected, this returns true and
     * shows the limit toast. It is a query with a side effect, so every caller can trigger the
     * toast. The 500 ms throttle time lives in AppConfig and is shared by all instances.
     */
    protected fun isSelectionFull(): Boolean {
        val max = getMaxSelectCount()
        val size = selectedItems.size
        val full = max != -1 && size >= max
        if (full) {
            val context = context
            val maxSelectCount = getMaxSelectCount()
            if (context != null) {
                val currentTimeMillis = System.currentTimeMillis()
                // throttle the limit toast to one per 500 ms
                if (currentTimeMillis - AppConfig.lastToastTime > 500L) {
                    val text = context.getString(R.string.toast_limit_decos, maxSelectCount)
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
                    AppConfig.lastToastTime = currentTimeMillis
                }
            }
        }
        return full
    }

    /**
     * Compares counts only, against adapter.currentList().
     */
    open fun isAllSelected(): Boolean {
        return selectedItems.size == adapter.currentList().size
    }

    protected fun pushSelectedItems() {
        // Pushes a copy, so later changes to selectedItems do not alter the value the view model
        // already holds.
        mSelectViewModel.selectedList.value = ArrayList((selectedItems))
    }

    open fun onSelectionCleared() {}

    open fun onSelectAllDone() {}

    open fun onSelectedListUpdated() {}

    /**
     * The event is optional per subclass, but the view model is always updated.
     */
    open fun updateSelection() {
        if (shouldPostEvents()) {
            EventBus.getDefault().post(
                SelectSizeEvent(
                    selectedItems.size,
                    isAllSelected()
                )
            )
        }
        pushSelectedItems()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onSelectedChangedEvent(event: SelectedChangedEvent) {
        if (!isResumed && isSelectMode) {
            if (event.action == 0) {
                selectedItems.add(event.mediaItem)
            } else {
                val index = selectedItems.indexOf(event.mediaItem)
                if (index >= 0 && index < selectedItems.size) {
                    selectedItems.removeAt(index)
                }
            }
            val mediaPosition = adapter.indexOfMediaItem(event.mediaItem)
            if (mediaPosition >= 0 && mediaPosition < adapter.itemCount) {
                adapter.notifyItemChanged(mediaPosition)
                updateSelection()
            }
        }
    }

    open fun shouldRefreshOnDeselect(): Boolean {
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDetailActivityFinishEvent(event: DetailFinishEvent) {
        // Only events from the same class name that openDetail sent match. Clearing inDetail lets
        // item clicks work again; the cells show what the detail changed in place (favourite).
        if (event.fromFragment == this::class.simpleName && !event.stayInDetail) {
            inDetail = false
            Glide.with(this).resumeRequests()
            adapter.notifyAllChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditorGo2Home(event: EditorGoHomeEvent) {
        // Unlike DetailFinishEvent, this clears inDetail whatever fragment opened the detail.
        inDetail = false
        Glide.with(this).resumeRequests()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(event: ActivityResultEvent) {
        onActivityResult(event.requestCode, event.resultCode, event.data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityReenterEvent(event: ShareResultEvent<MediaItem>) {
        if (event.fromFragment == this::class.simpleName) {
            val currentItem = event.item
            val position = adapter.indexOfMediaItem(currentItem)
            if (position >= 0 && position < adapter.currentList().size) {
                currentPosition = position
                // Without a layout manager both ends are 0, so any position above 0 counts as off
                // screen.
                val firstVisible = layoutManager?.findFirstVisibleItemPosition() ?: 0
                val lastVisible = layoutManager?.findLastVisibleItemPosition() ?: 0
                activity?.let {
                    ActivityCompat.setExitSharedElementCallback(it, sharedElementCallback)
                }
                activity?.let { ActivityCompat.postponeEnterTransition(it) }
                if (position < firstVisible || position > lastVisible) {
                    recyclerView?.scrollToPosition(position)
                    recyclerView?.requestLayout()
                    recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(
                        ScrollToPositionLayoutListener(this)
                    )
                } else {
                    activity?.supportStartPostponedEnterTransition()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdateEvent) {
        refreshMedia()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSharedElementCallback(event: RefreshSharedElementEvent) {
        activity?.let {
            ActivityCompat.setExitSharedElementCallback(it, sharedElementCallback)
        }
    }

    /** Overridden by the album picker's grid (PickerListFragment), which is always in select mode. */
    open fun isPicker(): Boolean {
        return false
    }

    /**
     * Adds every MediaItem position and skips other entries. It does not consult getMaxSelectCount
     * or canSelect, and it posts no per-item SelectedChangedEvent; other listeners only see the
     * SelectSizeEvent from updateSelection.
     */
    fun selectAll() {
        selectedItems.clear()
        val count = adapter.itemCount
        for (position in 0 until count) {
            val item = adapter.getItem(position)
            if (item is MediaItem) {
                selectedItems.add(item)
            }
        }
        updateSelection()
        onSelectAllDone()
        addAllMedia()
        adapter.notifyAllChanged()
    }

    protected fun clearSelection() {
        selectedItems.clear()
        updateSelection()
        onSelectionCleared()
        onDeselectAll()
        adapter.notifyAllChanged()
    }

    fun setNoPhotosVisible(visible: Boolean) {
        if (visible) {
            noPhotosLayout.visibility = View.VISIBLE
        } else {
            noPhotosLayout.visibility = View.GONE
        }
    }

    open fun postSelectionMode(selectMode: Boolean) {
        if (shouldPostEvents()) {
            EventBus.getDefault().post(SelectModeEvent(selectMode))
        }
    }

    /**
     * Does nothing when the item already has the requested state. Action 0 means added and 1 means
     * removed. No limit is checked here; selectionListener checks isSelectionFull before
     * selecting.
     */
    fun setItemSelected(position: Int, selected: Boolean) {
        val item = adapter.getItem(position)
        if (item is MediaItem) {
            val isAlreadySelected = selectedItems.contains(item)
            var shouldUpdate = false
            if (selected && !isAlreadySelected) {
                selectedItems.add(item)
                EventBus.getDefault().post(SelectedChangedEvent(0, item))
                shouldUpdate = true
            } else if (!selected && isAlreadySelected) {
                selectedItems.remove(item)
                EventBus.getDefault().post(SelectedChangedEvent(1, item))
                shouldUpdate = true
            }

            if (shouldUpdate) {
                adapter.notifyItemChanged(position)
                updateSelection()
            }
        }
    }

    /**
     * Opens SelectDetailActivity with request code 1, using the clicked image as the shared
     * element named after the item's id. publishSelectedItems sets inDetail, which blocks item
     * clicks until DetailFinishEvent or EditorGoHomeEvent clears it.
     */
    open fun openDetail(view: ImageView, position: Int) {
        val fragmentTag = this::class.simpleName
        activity?.let { hostActivity ->
            val item = adapter.getItem(position)
            if (item is MediaItem) {
                if (isSelectMode) {
                    // With a limit other than 1, the current selection is published for the detail
                    // screen.
                    if (getMaxSelectCount() != 1) {
                        GalleryStateHolder.selectedItems.value = selectedItems
                    }
                }
                val intent = Intent(hostActivity, SelectDetailActivity::class.java)

                publishSelectedItems(item)
                publishPosition(position)

                // When the fragment has arguments, this is the same Bundle, so the three keys
                // below are also written into the fragment's own arguments.
                val bundle = arguments ?: Bundle()

                bundle.putParcelable("args-items", item)
                bundle.putString("args-from-fragment", fragmentTag)
                bundle.putInt("args-max-select-count", getMaxSelectCount())
                intent.putExtras(bundle)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    hostActivity,
                    Pair<View, String>(
                        view,
                        item.id.toString()
                    )
                )
                startActivityForResult(intent, 1, options.toBundle())
            }
        }
    }

    fun postScrollToTop() {
        // Posted rather than run directly, so the scroll happens after the current back handling
        // finishes.
        handler.post(PostScrollToTopRunnable(this, 0))
    }

    @Suppress("UNCHECKED_CAST")
    open fun publishSelectedItems(media: MediaItem) {
        val list = adapter.currentList() as List<MediaItem>
        if (this.isSelectMode) {
            GalleryStateHolder.pickerDetailItems.value = list
        } else {
            GalleryStateHolder.detailItems.value = list
        }
        inDetail = true
    }

    open fun publishPosition(position: Int) {
        if (isSelectMode) {
            GalleryStateHolder.pickerDetailPosition.value = position
        } else {
            GalleryStateHolder.detailPosition.value = position
        }
    }

    /**
     * The removed cell and every remaining selected cell are rebound, because each remaining
     * item's indexOfSelected may have shifted.
     */
    fun removeSelectedItem(media: MediaItem) {
        if (selectedItems.contains(media)) {
            selectedItems.remove(media)
            mSelectViewModel.selectedList.value = ArrayList()
            adapter.notifyItemChanged(adapter.indexOfMediaItem(media))
            for (selectedItem in selectedItems) {
                adapter.notifyItemChanged(adapter.indexOfMediaItem(selectedItem))
            }
        }
    }


    /**
     * Works from the layout manager's span count: pinching out from 4 asks for 5 columns, and
     * pinching in asks for 3. setColumnCount drops requests outside its range.
     */
    inner class ColumnScaleListener : ScaleRecyclerView.OnScaleListener {
        override fun onZoomOut() {
            setColumnCount((layoutManager?.spanCount ?: 0) + 1)
        }

        override fun onZoomIn() {
            setColumnCount((layoutManager?.spanCount ?: 0) - 1)
        }
    }


    /**
     * Disabled until select mode starts. Back in select mode leaves select mode, scrolls to top and
     * disables the callback, so the next back goes to the default handling.
     */
    private inner class BackPressCallback : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (isSelectMode) {
                exitSelectMode()
                postScrollToTop()
                isEnabled = false
            }
        }
    }

    /**
     * When canHandleBackTop is true, both show and hide call the same handleBackTop, so the parent
     * must read backTopVisible to tell them apart.
     */
    interface OnMediaFragmentListener {
        fun canHandleBackTop(): Boolean
        fun handleBackTop()
    }


    private inner class MediaItemCallback : MediaHolderListener {
        override fun getRequestBuilder(): RequestBuilder<Drawable> {
            return requestBuilder
        }

        override fun isClickable(position: Int): Boolean {
            return true
        }

        /**
         * Opens the detail directly, bypassing the inDetail and select-mode checks in onClick.
         */
        override fun onZoomClick(view: ImageView, position: Int) {
            currentPosition = position
            openDetail(view, position)
        }

        // A tap on the cell's image.
        override fun onImageClick(view: ImageView, position: Int) = onClick(view, position)

        /**
         * Taps are ignored while the detail screen is open. In select mode a tap toggles the item;
         * otherwise it records the position and goes to onItemClick.
         */
        override fun onClick(view: View, position: Int) {
            if (!inDetail) {
                if (isSelectMode) {
                    toggleSelection(this@BaseMediaFragment, position)
                } else {
                    currentPosition = position
                    onItemClick(view, position)
                }
            }
        }

        override fun isPickerMode(): Boolean {
            return this@BaseMediaFragment.isPickerMode()
        }

        override fun onPositionChanged(position: Int) = this@BaseMediaFragment.onPositionChanged(position)
        override fun isLargeLayout(): Boolean {
            return largeLayout
        }

        override fun getSelectLimit(): Int {
            return getMaxSelectCount()
        }

        override fun isSelected(position: Int): Boolean {
            val item = adapter.getItem(position)
            return if (item != null && item is MediaItem) {
                selectedItems.contains(item)
            } else {
                false
            }
        }

        /**
         * Returns 0 when no layout manager exists yet.
         */
        override fun currentSpanCount(): Int {
            return layoutManager?.spanCount ?: 0
        }

        override fun indexOfSelected(item: MediaItem): Int {
            return selectedItems.indexOf(item)
        }

        override fun inSelectMode(): Boolean {
            return isSelectMode
        }

        /**
         * SelectLockedFragment instances never enter select mode by long press, and nothing starts
         * when the limit is already reached. Outside select mode, the long press announces select
         * mode, selects the item, enables back handling and rebinds all cells.
         */
        override fun onItemLongClick(view: View, position: Int) {
            if (this@BaseMediaFragment is SelectLockedFragment) {
                return
            }
            if (isSelectionFull()) {
                return
            }

            if (!isSelectMode) {
                postSelectionMode(true)
                toggleSelection(this@BaseMediaFragment, position)
                backPressCallback.isEnabled = true
                adapter.notifyAllChanged()
            }

            // start a drag selection from the long-pressed item
            selectTouchListener.apply {
                // A drag already in progress is left alone. Otherwise the listener's tracking and
                // auto-scroll state are reset, and the drag starts from this position only if the
                // receiver says it is selectable.
                if (!isDragSelecting) {
                    lastPosition = -1
                    lowestPosition = -1
                    highestPosition = -1
                    autoScrollHandler.removeCallbacks(autoScrollRunnable)
                    if (isAutoScrolling) isAutoScrolling = false
                    inTopHotspot = false
                    inBottomHotspot = false
                    if (!receiver.isSelectable(position)) {
                        isDragSelecting = false
                        initialPosition = -1
                    } else {
                        // Goes through selectionListener, so the limit check applies again; the
                        // item was usually selected by the toggle above already, which makes this
                        // call a no-op.
                        receiver.setSelected(position, true)
                        isDragSelecting = true
                        initialPosition = position
                        lastPosition = position
                    }
                }
            }
        }

        override fun getPlaceholder(): Drawable? {
            return placeholderDrawable
        }
    }

    open fun onItemClick(view: View, position: Int) {}

    companion object {

        /**
         * backTopVisible makes repeated calls do nothing until hideBackTopButton runs. A parent
         * listener that can handle back-top replaces the local button.
         */
        fun showBackTopButton(fragment: BaseMediaFragment) {
            fragment.apply {
                if (!backTopVisible) {
                    backTopVisible = true
                    if (mediaFragmentListener?.canHandleBackTop() == true) {
                        mediaFragmentListener?.handleBackTop()
                    } else {
                        backTopButton.visibility = View.VISIBLE
                    }
                }
            }
        }

        fun hideBackTopButton(fragment: BaseMediaFragment) {
            fragment.apply {
                if (backTopVisible) {
                    backTopVisible = false
                    if (mediaFragmentListener?.canHandleBackTop() == true) {
                        mediaFragmentListener?.handleBackTop()
                    } else {
                        backTopButton.visibility = View.GONE
                    }
                }
            }
        }

        /**
         * Items rejected by canSelect are left untouched. Deselecting posts action 1 and, when
         * shouldRefreshOnDeselect is true, rebinds the remaining selected cells. Selecting posts
         * action 0 only if the limit is not reached; the cell and counts are refreshed even when
         * the add was refused.
         */
        fun toggleSelection(fragment: BaseMediaFragment, position: Int) {
            fragment.apply {
                val item = adapter.getItem(position)
                if (item is MediaItem) {
                    if (canSelect(item)) {
                        if (selectedItems.contains(item)) {
                            selectedItems.remove(item)
                            EventBus.getDefault().post(SelectedChangedEvent(1, item))
                            if (shouldRefreshOnDeselect()) {
                                for (selectedItem in selectedItems) {
                                    adapter.notifyItemChanged(adapter.indexOfMediaItem(selectedItem))
                                }
                            }
                        } else if (!isSelectionFull()) {
                            selectedItems.add(item)
                            EventBus.getDefault().post(SelectedChangedEvent(0, item))
                        }
                        adapter.notifyItemChanged(position)
                        updateSelection()
                    }
                }
            }
        }

        fun animateBackTopButton(fragment: BaseMediaFragment) {
            fragment.apply {
                // When the fragment is not resumed, the scroll bar is hidden instead of animated.
                if (!isResumed) {
                    scrollBarLayout.visibility = View.GONE
                } else {
                    val ref = Ref.IntRef()
                    ref.element = scrollBarLayout.width
                    if (context != null) {
                        // In right-to-left layouts the width is negated, so the animation moves
                        // toward the other edge.
                        ref.element =
                            scrollBarLayout.width * if (RtlUtils.isRtl(requireContext())) -1 else 1
                    }
                    // Animates from 0 to the bar's width (signed) over 500 ms; the update listener
                    // gets the same Ref holding that end value.
                    val anim = ValueAnimator.ofFloat(0F, ref.element.toFloat())
                    anim.addUpdateListener(BackTopAnimatorUpdateListener(fragment, ref, 0))
                    anim.duration = 500L
                    anim.start()
                }
            }
        }
    }
}
