/*
 * Shows the media of one album as a selectable grid on top of BaseControlMediaFragment. The album
 * arrives through the arguments in onCreate. refreshMedia asks the shared view model to load
 * either all media or that album, and loadMedia attaches observer, which pushes each result into
 * the adapter, mediaList and the subtitle. mediaList is the index space for selection and for the
 * position and list published to GalleryStateHolder when an item is opened. onCreateView picks a
 * dark or light theme before the base inflates the layout, and onViewReady wires the title, select
 * bar, gift button and banner, which onDestroyView releases.
 */
package album.child

import adapters.DefaultMediaAdapter
import ads.AdConfig
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import result.MediaResult
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.common.lib.ui.base.BaseControlMediaFragment
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.promotion.ads.helper.AdsHelper
import app.gallery.util.isLandscape
import gift.GiftUtils
import java.lang.ref.WeakReference
import java.util.Collections
import callback.SelectCallback
import app.gallery.model.MediaBaseItem
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import app.prefs.PrefsManager
import state.GalleryStateHolder
import theme.ThemeManager
import utils.AiViewUtils

open class AlbumChildFragment : BaseControlMediaFragment() {
 
    lateinit var titleView: TextView
    private lateinit var subTitleView: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var selectTopView: SelectTopView
    private lateinit var giftSwitchView: GiftSwitchView
    /**
     * Set once the state has been saved; until then each onResume clears viewModel.mediaData.
     */
    private var hasCreated = false;
    /**
     * Holds only the MediaItem entries of the latest result, while the adapter gets the fuller
     * item list; selection counts, the binary search and the published lists all use this list.
     */
    var mediaList: List<MediaItem> = emptyList()
    private var albumItem: AlbumItem? = null;
    private lateinit var bannerAdLayout: FrameLayout
    // Shows a loaded album (the album branch of the shared observer app.cutout.ui2.ResultObserver).
    private val observer = Observer<MediaResult?> { result ->
        result ?: return@Observer
        onMediaListChanged(result.items)
        setNoPhotosVisible(result.items.isEmpty())
        mediaList = result.mediaItems
        adapter.submitList(result.items)
        updateSubtitle(result.imageCount, result.videoCount)
    }
    val viewModel get() = galleryViewModel
    val mTitleView get() = titleView
    /**
     * Passed unchanged to both load calls in refreshMedia.
     */
    var sortType = 0
    /** Where the album was opened from; 0 (the album grid) shows a banner. */
    var entryType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so albumItem is already set while the base class's onCreate
        // runs; without the argument it stays null and refreshMedia loads nothing.
        albumItem = arguments?.getParcelable("key-album-item")
        super.onCreate(savedInstanceState)
    }
   
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        hasCreated = true
    }

    override fun onViewReady(view: View) {
        super.onViewReady(view)

        titleView = view.findViewById(R.id.tv_title)
        subTitleView =
            view.findViewById(R.id.tv_subtitle)

        // Without an album the title keeps its layout text.
        albumItem?.let {
            titleView.text = it.displayName(view.context)
        }
       
        toolbar = view.findViewById(R.id.children_toolbar)
        toolbar.setNavigationOnClickListener(BackClickListener(this))
        selectTopView = view.findViewById(R.id.select_top_bar)
        selectTopView.setup()
        selectTopView.setSelectCallback(selectCallback);

   
        giftSwitchView = view.findViewById(R.id.iv_gift_cover)
        // The gift button appears only when ads are enabled and the user is neither VIP nor a
        // purchaser; it is added as a lifecycle observer so it follows this fragment's lifecycle.
        if (AdConfig.isEnabled() && !GiftUtils.isVip() && !GiftUtils.isPurchased(view.context)) {
            giftSwitchView.visibility = View.VISIBLE
            GiftUtils.show(requireActivity(), giftSwitchView)
            lifecycle.addObserver(giftSwitchView)
        } else {
            giftSwitchView.visibility = View.GONE
        }
      
        // If the fragment is already in select mode when the view is built, the bar is shown and
        // its count and select-all state are synced.
        if (selectMode) {
            selectTopView.visibility = View.VISIBLE
            selectTopView.setSelectCount(selectedItems.size)
            selectTopView.setAllSelected(isAllSelected())
        }
        bannerAdLayout = view.findViewById(R.id.gallery_bannerAd)
        // The banner is shown only for entryType 0 in portrait, and only when an Application can
        // be obtained; onDestroyView checks the same conditions before releasing it.
        if (entryType == 0) {
            if (!isLandscape(view.context)) {
                val app = AiViewUtils.getApplication(view.context)
                if (app != null) {
                    val adsHelper = AdsHelper.getInstance(app)
                    adsHelper.showBannerAd(bannerAdLayout.context, bannerAdLayout)
                }
            }

        }
    }
  override fun getLayoutRes(): Int = R.layout.fragment_album_child

    override fun getSourceType(): Int = 0

    override val shouldPostEvents: Boolean
        get() = false

    override fun initViews() = viewModel.mediaData.removeObserver(observer)

    open fun onMediaListChanged(list: List<MediaBaseItem>) {
        if (selectMode) {
            selectTopView.setAllSelected(isAllSelected())
        }
    }


    /**
     * For example, 12 images and 0 videos use the images-only string with 12, and 0 images with 4
     * videos use the videos-only string. Both 3 with 2 and 0 with 0 fall to the combined string
     * with both counts.
     */
    fun updateSubtitle(imageSize: Int, videoSize: Int) {
        val hint: String = when {
            imageSize != 0 && videoSize == 0 -> getString(
                R.string.cgallery_album_tips_images,
                imageSize
            )

            imageSize == 0 && videoSize != 0 -> getString(
                R.string.cgallery_album_tips_videos,
                videoSize
            )

            else -> getString(R.string.cgallery_album_tips_all, imageSize, videoSize)
        }
        subTitleView.text = hint
    }

    override fun postSelectionMode(isSelectMode: Boolean) {
        super.postSelectionMode(isSelectMode)
        // The gift button is disabled while selecting.
        selectTopView.visibility = if (isSelectMode) View.VISIBLE else View.GONE
        giftSwitchView.isEnabled = !isSelectMode
    }

    override fun createAdapter() = DefaultMediaAdapter(layoutInflater, scaleListener, itemCallback)

    override fun loadMedia() {
        viewModel.mediaData.observeForever(observer)
    }

    /**
     * Album type 3 loads every media item instead of a single album, and captured-time sorting is
     * requested only when sourceType is 1. With no album nothing is loaded.
     */
    override fun refreshMedia() {
        albumItem?.let { albumItem ->
            val sortByDateTaken = sourceType == 1
            if (albumItem.type == 3) {
                viewModel.loadAllMedia(
                    sortType = sortType,
                    columnCount = columnCount,
                    sortByCapturedTime = sortByDateTaken
                )
            } else {
                viewModel.loadAlbum(
                    album = albumItem,
                    sortType = sortType,
                    columnCount = columnCount,
                    sortByCapturedTime = sortByDateTaken
                )
            }
        }
    }

 
    /**
     * Compares counts only: 3 selected of 3 gives true, and an empty list with nothing selected
     * also gives true.
     */
    override fun isAllSelected(): Boolean = selectedItems.size == mediaList.size

    override fun updateSelection() {
        super.updateSelection()
        selectTopView.setSelectCount(selectedItems.size)
        selectTopView.setAllSelected(isAllSelected())
    }

    /**
     * Adapter positions and mediaList indexes can differ because the adapter holds result.items.
     * The item is therefore looked up by binary search, which needs mediaList sorted by
     * MediaItem.COMPARATOR.
     */
    override fun publishPosition(position: Int) {
        val item = adapter!!.getItem(position)
        var index = position
        if (item != null && item is MediaItem) {
            index = Collections.binarySearch(mediaList, item, MediaItem.COMPARATOR)
        }
        // A miss returns a negative insertion point, and a non-media item keeps its adapter
        // position, which may lie past the end of mediaList. Both fall back to 0; for example,
        // position 40 with a 30-item list publishes 0.
        if (index < 0 || index >= mediaList.size) {
            index = 0
        }
        // Select mode and normal mode publish to separate LiveData, matching the split in
        // publishSelectedItems.
        if (selectMode) {
            GalleryStateHolder.selectedPositionLive.value = index
        } else {
            GalleryStateHolder.positionLive.value = index
        }
    }

    /**
     * Publishes the whole mediaList, not just the chosen item, and marks the fragment as in
     * detail.
     */
    override fun publishSelectedItems(selected: MediaItem) {
        if (selectMode) {
            GalleryStateHolder.selectedMediaLive.value = mediaList
        } else {
            GalleryStateHolder.mediaLive.value = mediaList
        }
        inDetail = true
    }

    override fun onResume() {
        super.onResume()
        // Until state has been saved, each resume clears the shared result; observer returns early
        // on null, so the grid keeps its current items.
        if (!hasCreated) {
            viewModel.mediaData.value = null;
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The banner views are removed first; the release below runs only under the same entry
        // type and orientation checks that showed the banner.
        bannerAdLayout.removeAllViews()
        context?.let {
            if(entryType == 0 && !isLandscape(it)) {
                val app = AiViewUtils.getApplication(it)
                if (app != null) {
                    val adsHelper = AdsHelper.getInstance(app)
                    adsHelper.releaseBannerAd(bannerAdLayout)
                }
            }
       }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = inflater.context
        // ThemeManager is a lazily created singleton. The first call reads the saved theme
        // (default -1), and each call refreshes its context through a WeakReference so the manager
        // does not keep the context alive.
        if (ThemeManager.instance == null) {
            ThemeManager.instance = (ThemeManager().apply {
                theme = PrefsManager.get(context).defaultPrefs.getInt("key_theme", -1)
                contextRef = WeakReference(context)
            })
        } else {
            ThemeManager.instance!!.contextRef = WeakReference(context)
        }
        // The theme wrapper goes on a cloned inflater, so the base class's layout inflation picks
        // up the dark or light album style without changing the activity theme.
        val themeRes = if (ThemeManager.instance!!.isDark()) R.style.CGallery_Album_Child_Dark
        else R.style.CGallery_Album_Child_Light;
        val contextThemeWrapper: ContextThemeWrapper =
            ContextThemeWrapper(this.context, themeRes)
        val contextThemeInflater = inflater.cloneInContext(contextThemeWrapper)
        return super.onCreateView(contextThemeInflater, container, savedInstanceState)
    }

    /**
     * Created at construction, so it exists before onViewReady hands it to the select bar.
     */
    private val selectCallback = object : SelectCallback {
        override fun onSelectAll() = selectAllItems()
        override fun onClearSelection() = this@AlbumChildFragment.clearSelection()
        override fun onScrollToTop() = postScrollToTop()
        // The bar's share and delete act as the select bar's.
        override fun onShareClick() = share()
        override fun onDeleteClick() = delete()
    }

    companion object {
        const val DEFAULT_MODE = 0
    }
}
