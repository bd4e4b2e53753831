/*
 * Shows a mixed list of media, group and IntMediaItem entries in a RecyclerView, choosing a holder
 * and layout per entry from its view type. On API level Q the adapter keeps entries in
 * currentItems, calls notifyDataSetChanged and reports the old and new lists to differListener
 * itself. On other levels an AsyncListDiffer computes the updates and notifies that listener.
 * Every read goes through currentList(), so the count, item lookups, ids and view types follow
 * whichever store is active. Holders come from an optional RecyclerViewItemFactory's cache or its
 * holderFactory, otherwise from inflating a layout here, and each position also gives Glide one
 * preload model.
 */
package app.gallery.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import app.gallery.model.IntMediaItem
import app.gallery.model.MediaBaseItem
import app.prefs.PrefsManager
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.bean.GroupItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.ui.RecyclerViewItemFactory
import com.fenvaro.promotion.ads.helper.AdsHelper
import ads.NativeAd
import diff.DifferListener
import java.lang.ref.WeakReference
import holder.MediaHolderListener
import photos.holders.AdHolder
import photos.holders.MediaHolder
import photos.holders.PhotoHolder
import photos.holders.VideoHolder
import theme.ThemeManager
import utils.AiViewUtils

/**
 * The view-type, layout and holder-from-view mappings for types 4 to 8 are final and must stay in
 * step with each other. Subclasses may add further types through createExtraViewHolder and may
 * override view-type choice and binding.
 */
abstract class MediaItemAdapter(
    val layoutInflater: LayoutInflater,
    val differListener: DifferListener,
    val holderListener: MediaHolderListener,

    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ListPreloader.PreloadModelProvider<MediaBaseItem>,
    RecyclerViewItemFactory.ViewHolderFactory {
    /**
     * Set when the adapter is attached to a RecyclerView and cleared when it is detached, so it is
     * null whenever the adapter is not attached.
     */
    var recyclerView: RecyclerView? = null
    /**
     * Passed as the single override argument of each Glide preload request; it stays 0 unless a
     * caller sets it.
     */
    var placeholderResId = 0
    /**
     * When null, onCreateViewHolder always inflates through createViewHolder.
     */
    var itemFactory: RecyclerViewItemFactory? = null

    /**
     * Read and written only on the API Q path; on other levels the differ holds the list.
     */
    val currentItems = ArrayList<MediaBaseItem>()
    /**
     * Only the first element is ever bound into an ad cell; while the list is empty, ad cells are
     * left unbound.
     */
    val nativeAds = ArrayList<NativeAd>()
    var enabled = true
    /**
     * Taken once at construction from holderListener and reused for every preload request.
     */
    val requestManager = holderListener.getRequestBuilder()

    // On Android 10 the items are kept in a plain list and the differ gets no listener
    val differ = AsyncListDiffer(this, MediaItemDiffCallback()).apply {
        // The listener is added at construction, so outside API Q each list the differ commits is
        // reported to differListener with its old and new contents.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
            addListListener(differListener)
        }
    }

    /**
     * Scans linearly and compares ids only against MediaItem entries. It returns the first
     * matching position, or -1 when nothing matches or the list is empty.
     */
    fun indexOfMediaItem(mediaItem: MediaItem): Int {
        for (i in 0 until currentList().size) {
            val item = currentList()[i]
            if (item is MediaItem && mediaItem.id == item.id) {
                return i
            }
        }
        return -1
    }

    fun currentList(): List<MediaBaseItem> {
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            currentItems
        } else {
            differ.currentList
        }
    }


    /**
     * Returns null for out-of-range positions such as -1 or the list size, instead of throwing.
     * getItemId, binding and the span lookup rely on this.
     */
    fun getItem(position: Int): MediaBaseItem? {
        return if (position in 0 until currentList().size) {
            currentList()[position]
        } else {
            null
        }
    }

    /**
     * Rebinds every current position without signalling any insert, move or removal.
     */
    fun notifyAllChanged() {
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * A null list is treated as empty on both paths. Outside API Q the diff runs off the main
     * thread, so the new contents appear only after the differ commits them.
     */
    fun submitList(items: List<MediaBaseItem>?) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // The copy is required because currentList() returns currentItems itself on this path;
            // without it, the clear below would also empty the old list passed to the listener.
            val oldItems = currentList().toList()
            currentItems.clear()
            if (items != null) {
                currentItems.addAll(items)
            }
            notifyDataSetChanged()
            val newItems = items ?: emptyList()
            differListener.onCurrentListChanged(oldItems, newItems)
        } else {
            differ.submitList(items) {
            }
        }
    }

    /**
     * Delegates so the item factory and the RecyclerView always see the same type for a position.
     */
    final override fun getItemType(position: Int): Int {
        return getItemViewType(position)
    }

    /** Cells of the view types this class does not know. */
    open fun createExtraViewHolder(viewType: Int, parent: ViewGroup): RecyclerView.ViewHolder =
        throw IllegalArgumentException("no cell for view type $viewType")

    /**
     * Inflates without attaching to the parent, because the RecyclerView attaches holders itself.
     * Types 4 to 8 are handled here; any other type goes to createExtraViewHolder, which throws
     * unless a subclass overrides it.
     */
    final override fun createViewHolder(viewType: Int, parent: ViewGroup): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_AD -> {
                val view = layoutInflater.inflate(R.layout.holder_native_item, parent, false)
                AdHolder(view)
            }

            VIEW_TYPE_VIDEO -> {
                val view = layoutInflater.inflate(R.layout.holder_media_item_video, parent, false)
                VideoHolder(view, holderListener)
            }

            VIEW_TYPE_IMAGE -> {
                val view = layoutInflater.inflate(R.layout.holder_media_item_image, parent, false)
                PhotoHolder(view, holderListener)
            }

            VIEW_TYPE_IMAGE_WITH_SMALL_ICON -> {
                val view = layoutInflater.inflate(
                    R.layout.holder_media_item_image_with_small_icon,
                    parent,
                    false
                )
                PhotoHolder(view, holderListener)
            }

            VIEW_TYPE_VIDEO_WITH_SMALL_ICON -> {
                val view = layoutInflater.inflate(
                    R.layout.holder_media_item_video_with_small_icon,
                    parent,
                    false
                )
                VideoHolder(view, holderListener)
            }

            else -> createExtraViewHolder(viewType, parent)
        }

    }

    /**
     * Returns one item for a valid position and an empty list otherwise, so the preloader skips
     * positions past the end.
     */
    final override fun getPreloadItems(position: Int): ArrayList<MediaBaseItem> {
        return ArrayList<MediaBaseItem>().apply {
            getItem(position)?.apply {
                add(this)
            }
        }
    }

    /**
     * Wraps a view that was inflated elsewhere. For unknown types it returns null instead of
     * calling createExtraViewHolder.
     */
    final override fun createViewHolderFromView(view: View, viewType: Int): RecyclerView.ViewHolder? {
        return when (viewType) {
            VIEW_TYPE_AD -> AdHolder(view)

            VIEW_TYPE_VIDEO -> VideoHolder(view, holderListener)

            VIEW_TYPE_IMAGE -> PhotoHolder(view, holderListener)

            VIEW_TYPE_IMAGE_WITH_SMALL_ICON -> PhotoHolder(view, holderListener)

            VIEW_TYPE_VIDEO_WITH_SMALL_ICON -> VideoHolder(view, holderListener)

            else -> null
        }
    }

    /**
     * Must return the same layouts createViewHolder inflates; unknown types give -1.
     */
    final override fun getLayoutResId(viewType: Int): Int {
        return when (viewType) {
            VIEW_TYPE_AD -> R.layout.holder_native_item

            VIEW_TYPE_VIDEO -> R.layout.holder_media_item_video

            VIEW_TYPE_IMAGE -> R.layout.holder_media_item_image

            VIEW_TYPE_IMAGE_WITH_SMALL_ICON -> R.layout.holder_media_item_image_with_small_icon

            VIEW_TYPE_VIDEO_WITH_SMALL_ICON -> R.layout.holder_media_item_video_with_small_icon

            else -> -1
        }
    }

    /**
     * Only MediaItem entries get a preload request; every other kind returns null, so nothing is
     * preloaded for it.
     */
    final override fun getPreloadRequestBuilder(item: MediaBaseItem): RequestBuilder<Drawable>? {
        return if (item is MediaItem) {
            requestManager.load(item.loadModel())
                .priority(Priority.NORMAL)
                .override(placeholderResId)
        } else {
            null
        }
    }

    final override fun getItemCount(): Int {
        return currentList().size
    }

    /**
     * A MediaItem yields its id, a GroupItem its groupId, and anything else, including an
     * out-of-range position, yields -1.
     */
    final override fun getItemId(position: Int): Long {
        return when (val item = getItem(position)) {
            is MediaItem -> item.id
            is GroupItem -> item.groupId
            else -> -1L
        }
    }

    /**
     * showSmallIcon is queried on every call. For example, an ImageItem gives 7 when it is true
     * and 6 when false, a VideoItem gives 8 or 5, and an IntMediaItem gives 4. Any other entry
     * gives 0, which createViewHolder passes to createExtraViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is ImageItem -> if (holderListener.showSmallIcon()) {
                VIEW_TYPE_IMAGE_WITH_SMALL_ICON
            } else {
                VIEW_TYPE_IMAGE
            }

            is VideoItem -> if (holderListener.showSmallIcon()) {
                VIEW_TYPE_VIDEO_WITH_SMALL_ICON
            } else {
                VIEW_TYPE_VIDEO
            }

            is IntMediaItem -> VIEW_TYPE_AD

            else -> 0
        }
    }

    final override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    /**
     * Binds only matching pairs, MediaHolder with MediaItem and AdHolder with IntMediaItem. A
     * mismatched pair or a null item leaves the holder as it was.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (item != null) {
            if (holder is MediaHolder && item is MediaItem) {
                holder.bind(item)
            } else if (holder is AdHolder && item is IntMediaItem) {
                val nativeAd =
                    if (nativeAds.isNotEmpty()) {
                        nativeAds[0]
                    } else {
                        null
                    }
                if (nativeAd != null) {
                    val context = holder.itemView.context
                    // Create the shared theme manager on first use, otherwise refresh its context
                    val currentThemeManager = ThemeManager.instance
                    if (currentThemeManager == null) {
                        val newThemeManager = ThemeManager()
                        newThemeManager.themeMode =
                            PrefsManager.getInstance(context).defaultPrefs.getInt("key_theme", -1)
                        newThemeManager.contextRef = WeakReference(context)
                        ThemeManager.instance = newThemeManager
                    } else {
                        currentThemeManager.contextRef = WeakReference(context)
                    }
                    // Not null at this point, because one of the two branches above has just set
                    // or refreshed the instance.
                    val themeManager = ThemeManager.instance!!
                    val isDark = themeManager.isDark()
                    val color = if (isDark) {
                        Color.WHITE
                    } else {
                        Color.BLACK
                    }
                    holder.headlineView.setTextColor(color)
                    holder.ctaView.setTextColor(color)
                    // The body text uses the same base colour as the headline at alpha 0x7F,
                    // roughly half opacity.
                    val bodyColor = if (isDark) {
                        "#7FFFFFFF"
                    } else {
                        "#7F000000"
                    }
                    holder.bodyView.setTextColor(Color.parseColor(bodyColor))
                    // Resets height to WRAP_CONTENT and alpha to 1 on both views, so a recycled
                    // holder starts at full size and opacity whatever state it carried before.
                    val nativeLayoutParams = holder.nativeView.layoutParams
                    nativeLayoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    holder.nativeView.alpha = 1f
                    val nativeContainerLayoutParams = holder.nativeContainer.layoutParams
                    nativeContainerLayoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    holder.nativeContainer.alpha = 1f
                    // The ad is shown only when an Application can be found from the view's
                    // context and at least one ad source exists; each bind passes a fresh iterator
                    // over the sources.
                    val application = AiViewUtils.findApplication(holder.nativeView.context)
                    if (application != null) {
                        val adsHelper = AdsHelper.getInstance(application)
                        if (adsHelper.adSources.isNotEmpty()) {
                            adsHelper.showNativeAd(
                                adsHelper.adSources.listIterator(),
                                nativeAd,
                                holder.nativeView
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * needsPrepare is cleared before prepare runs, so preparation happens once. A cached holder
     * for the view type is used first, then the factory's holderFactory, and only when both give
     * nothing does this adapter inflate one itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val factory = itemFactory
        if (factory != null) {
            if (factory.needsPrepare) {
                factory.needsPrepare = false
                factory.prepare(parent)
            }
            // Reuse a pre-inflated holder when one is cached for this view type
            val holder = factory.holderCaches.get(viewType)?.poll()
                ?: factory.holderFactory.createViewHolder(viewType, parent)
            if (holder != null) {
                return holder
            }
        }
        return createViewHolder(viewType, parent)
    }

    final override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    companion object {
        /**
         * View type 0, returned for unrecognised entries, is not among these constants.
         */
        private const val VIEW_TYPE_AD = 4

        private const val VIEW_TYPE_VIDEO = 5

        private const val VIEW_TYPE_IMAGE = 6

        private const val VIEW_TYPE_IMAGE_WITH_SMALL_ICON = 7
        private const val VIEW_TYPE_VIDEO_WITH_SMALL_ICON = 8
    }
}
