/*
 * Shows a media picker in which each requested video duration becomes a fixed slot, and returns
 * the chosen media to the calling activity. onCreate turns the argument bundle into a media type,
 * a first tab and one labelled SelectItem per duration. onCreateView wires the slot strip, album
 * list, tabs and buttons. onViewCreated adds or recovers the child SelectWithTimeListFragment and
 * starts the album load. Picks made in the child arrive as SelectedChangedEvent on the main thread
 * and fill or empty slots in selectedItems, a list shared by reference with SelectedAdapter and
 * SelectViewModel. The album card slides over the list to switch albums, and the next button stays
 * disabled until enough slots hold media.
 */
package com.fenvaro.photos.gallery.simple.ui.select.fragment

import bus.EventBusUtil

import app.imageload.addFragment
import app.imageload.forEachFragment
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.viewmodel.BaseViewModel
import com.fenvaro.photos.gallery.simple.viewmodel.SelectViewModel
import com.google.android.material.tabs.TabLayout
import collage.collagemaker.photoeditor.R
import app.gallery.anim.SwitchAnimatorUpdateListener
import app.gallery.util.disableItemAnimations
import common.AndroidVersionChecker
import eb.SelectItem
import selection.RecentAlbumRunnable
import selection.SelectWithTimeMaskFadeListener
import selection.SelectWithTimeSlideAnimatorListener
import selection.SelectWithTimeTabListener
import permission.PermissionHelper
import cb.SelectedAdapter
import event.MemoryUpdateEvent
import event.RestoreRecentAlbumEvent
import event.SelectedChangedEvent
import event.VideoTimeSelectEvent
import listener.AlbumClickListener
import album.AlbumAdapter
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.text.DecimalFormat
import java.text.Format

/**
 * Handles every click target in its layout through onClick, so each view that calls
 * setOnClickListener(this) needs a matching branch there.
 */
class SelectWithTimeFragment : Fragment(), View.OnClickListener {

    companion object {
        /**
         * Index of the album that restoreSelectAlbumToRecent picks from albumAdapter.
         */
        const val DEFAULT_POSITION = 0

    }

    lateinit var albumCard: ViewGroup
    lateinit var albumCardMask: View
    /**
     * When false, clicks on the up/down toggle and on the card mask do not move the album card.
     */
    var upDownEnabled: Boolean = true
    lateinit var upDownImg: ImageView
    /**
     * Overwritten from the "args-contain-video-4K" argument in onCreate whenever arguments exist,
     * where a missing key reads as false.
     */
    var contain4K = true
    lateinit var upDownLayout: ViewGroup
    lateinit var albumAdapter: AlbumAdapter
    var selectedAlbum: AlbumItem? = null
    lateinit var popupText: TextView
    lateinit var multiTips: TextView
    lateinit var multiNextButton: ImageView
    /**
     * First tab and media filter handed to the list fragment, derived in onCreate; 1, 2 and 4 each
     * map to a tab order in onCreateView.
     */
    var mediaSelectType = 1

    val baseViewModel: BaseViewModel by activityViewModels()
    val selectViewModel: SelectViewModel by activityViewModels()

    lateinit var selectListFragment: SelectWithTimeListFragment
    /**
     * Media type used to load albums; 1 also makes the tab layout visible.
     */
    var mediaType: Int = 1

    var fullScreen: Boolean = false
    /**
     * Stays 9 only when no video times are given; otherwise onCreate sets it to the slot count,
     * and updateMultiNextState enables the next button only when this many slots hold media.
     */
    var maxSelectCount: Int = 9
    lateinit var lottieAnimator: LottieAnimationView
    var containCameraBtn: Boolean = false


    lateinit var selectedAdapter: SelectedAdapter
    /**
     * One entry per slot, in milliseconds, with -1 producing an empty label; taken from the
     * "key-select-video-times" argument.
     */
    var videoTimes: LongArray = longArrayOf()

    lateinit var selectedLayoutManager: LinearLayoutManager
    /**
     * Slots in display order: position in this list is the slot position used by SelectedAdapter,
     * and a slot is empty while its mediaItem is null.
     */
    val selectedItems = ArrayList<SelectItem>()

    override fun onResume() {
        super.onResume()
        if (AndroidVersionChecker.isSupported()) {
            // The permission tip is shown only when PermissionHelper reports the permission as
            // missing, and is re-checked on each resume so it hides after the user grants access
            // elsewhere.
            tipsNeedMorePermission.visibility =
                if (PermissionHelper.hasPermission(requireContext(), false)) View.GONE else View.VISIBLE
        }
    }


    override fun onStart() {
        super.onStart()
        view?.let {
            val context = it.context
            // Reads the mask colour from the current theme; magenta is the fallback when the theme
            // lacks the attribute, and recycle releases the typed array.
            val typedArray = context.obtainStyledAttributes(intArrayOf(R.attr.selectFragmentCardShowMask))
            val color = typedArray.getColor(0, Color.MAGENTA)
            typedArray.recycle()
            albumCardMask.setBackgroundColor(color)
        }
        EventBusUtil.register(this)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EventBusUtil.register(this)
        // On a fresh creation the child list fragment is built and configured here; after
        // recreation the fragment manager has already restored it, so it is only looked up by type
        // to avoid adding a second copy.
        if (null == savedInstanceState) {
            selectListFragment = SelectWithTimeListFragment()
            selectListFragment.apply {
                this.maxSelectCount = this@SelectWithTimeFragment.maxSelectCount
                this.containVideo4K = this@SelectWithTimeFragment.contain4K
                this.albumItem = this@SelectWithTimeFragment.selectedAlbum
                this.selectMediaType = this@SelectWithTimeFragment.mediaSelectType
                this.containCameraButton =
                    this@SelectWithTimeFragment.containCameraBtn
                // The list fragment starts filtered by the first slot's duration.
                if (this@SelectWithTimeFragment.videoTimes.isNotEmpty()) {
                    val videoTimeItem = this@SelectWithTimeFragment.videoTimes[0]
                    this.minVideoDuration = videoTimeItem
                }

            }

            childFragmentManager.addFragment(true) {
                add(R.id.select_list_container,
                    selectListFragment,
                    null
                )
            }
        } else {
            // If no child of this type is found, selectListFragment stays uninitialized and its
            // next access throws.
            childFragmentManager.forEachFragment {
                if (it is SelectWithTimeListFragment) {
                    selectListFragment = it
                }
            }
        }

        selectViewModel.albums.observe(viewLifecycleOwner,
            Observer { albums ->
                albumAdapter.setAlbums(albums)
                // RecentAlbumRunnable is posted only for the first album list delivered, so later
                // reloads after MemoryUpdateEvent do not run it again; posting to albumCard queues
                // it behind the pending layout work.
                if (firstAlbumLoad) {
                    firstAlbumLoad = false
                    albumCard.post(
                        RecentAlbumRunnable(
                            this
                        )
                    )
                }
            })
        // Starts the first album load directly; later loads come from MemoryUpdateEvent.
        onMemoryUpdatedEvent(null)
    }

    /**
     * Initialized at construction, so it is already true when onViewCreated's observer first runs
     * despite being declared below it.
     */
    var firstAlbumLoad = true

    /**
     * Runs three 500 ms animators in parallel: the card offset, a 0 to 1 progress for
     * SwitchAnimatorUpdateListener, and the mask value up to 0.9. With a card height of 600,
     * showing animates the offset from -600 to 0 and hiding from 0 to -600; before layout the
     * height is 0, so the card does not travel.
     */
    fun animateAlbumCard(show: Boolean) {
        val height = albumCard.height.toFloat()
        val animator1 = ValueAnimator.ofFloat(
            if (show) -height else 0f,
            if (show) 0f else -height
        ).apply { duration = 500 }
        animator1.addUpdateListener(
            SelectWithTimeSlideAnimatorListener(
                this,
                height,
                show
            )
        )

        val animator2 = ValueAnimator.ofFloat(
            if (show) 0f else 1f,
            if (show) 1f else 0f
        ).apply { duration = 500 }
        animator2.addUpdateListener(SwitchAnimatorUpdateListener(this, 1))

        val animator3 = ValueAnimator.ofFloat(
            if (show) 0f else 0.9f,
            if (show) 0.9f else 0f
        ).apply { duration = 500 }
        animator3.addUpdateListener(
            SelectWithTimeMaskFadeListener(
                this,
                show
            )
        )

        animator1.start()
        animator2.start()
        animator3.start()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.select_close -> {
                activity?.finish()
            }

            R.id.select_up_down_layout -> {
                if (upDownEnabled) {
                    // upDownImg's selected state records whether the card is shown, so each tap
                    // reverses it.
                    val show = !upDownImg.isSelected
                    animateAlbumCard(show)
                    upDownImg.isSelected = show
                }

                // Any tap on the toggle ends the hint animation, and clearing
                // SelectFragment.showTipsAnimation keeps onCreateView from playing it in later
                // instances.
                if (lottieAnimator.isAnimating) {
                    lottieAnimator.cancelAnimation()
                    lottieAnimator.visibility = View.GONE
                    SelectFragment.showTipsAnimation = false
                }

            }

            R.id.select_album_card_mask -> {
                if (!upDownEnabled) return
                animateAlbumCard(false)
                upDownImg.isSelected = false
            }

            R.id.cgallery_select_multi_next -> {
                val selectedUris = ArrayList<Uri>()
                val selectedPaths = ArrayList<String>()
                val selectedMimeTypes = ArrayList<String>()
                // Empty slots are skipped, so the three lists stay aligned with each other but not
                // with slot positions; a null path or MIME type becomes an empty string to keep
                // the lists the same length.
                for (selectedItem in selectedItems) {
                    val temp = selectedItem.mediaItem
                    if (temp != null)  {
                        selectedUris.add(temp.uri)
                        selectedPaths.add(temp.path ?: "")
                        selectedMimeTypes.add(temp.mimeType ?: "")
                    }
                }

                val data = Intent().apply {
                    putParcelableArrayListExtra("key-select-uris", selectedUris)
                    putStringArrayListExtra("key-select-paths", selectedPaths)
                    putStringArrayListExtra(
                        "key-select-mime-types",
                        selectedMimeTypes
                    )
                    // With exactly one pick, its Uri is also set as the intent data.
                    if (selectedUris.size == 1) {
                        this.data = selectedUris[0]
                    }
                }
                activity?.setResult(Activity.RESULT_OK, data)
                // A 0, 0 transition makes the finish happen without animation.
                activity?.overridePendingTransition(0, 0)
                activity?.finish()
            }

            R.id.tips_need_more_permission -> {
                baseViewModel.requestPermission(true)
            }
        }
    }

    val selectedListener = object : SelectedAdapter.SelectedListener {
        // Linear scan of the slots for an item whose index equals position.
        override fun containsPosition(position: Int): Boolean {
            for (index in selectedItems.indices) {
                if (selectedItems[index].index == position)
                    return true
            }
            return false
        }

        // Tapping a slot refilters the list to that slot's duration, redraws the whole list and
        // broadcasts the duration; the strip scrolls to the slot even when no item exists there.
        override fun onItemClick(position: Int) {
            val selectItem = selectedAdapter.getSelectItem(position)
            selectItem?.let {
                selectListFragment.minVideoDuration = selectItem.duration
                selectListFragment.listAdapter().notifyAllChanged()
                EventBus.getDefault()
                    .post(VideoTimeSelectEvent(selectItem.duration))
            }
            selectedLayoutManager.scrollToPosition(position)
        }

        // Unselects the media in the list, then empties only the first slot holding the same id.
        override fun onRemoveClick(item: MediaItem) {
            selectListFragment.removeSelectedItem(item)

            for (selectedItem in selectedItems) {
                if (item.id == selectedItem.mediaItem?.id) {
                    selectedItem.mediaItem = null
                    break
                }
            }
            updateMultiNextState()
        }

    }

    /**
     * Publishes the slot list to the view model and counts the filled slots. With 3 slots and 2
     * filled, the count 2 is below maxSelectCount 3, so the button stays disabled and unselected;
     * filling the third enables it.
     */
    fun updateMultiNextState() {
        selectViewModel.selectItems.value = selectedItems
        var selectedCount = 0
        selectedItems.forEach {
            if (it.mediaItem != null) selectedCount++
        }
        if (selectedCount > 0) {
            if (selectedCount >= maxSelectCount) {
                multiNextButton.isEnabled = true
                multiNextButton.isSelected = true
            } else {
                multiNextButton.isSelected = false
                multiNextButton.isEnabled = false
            }
        } else {
            multiNextButton.isSelected = false
            multiNextButton.isEnabled = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdateEvent?) {
        selectViewModel.loadAlbums(mediaType)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectedChangedEvent(event: SelectedChangedEvent) {
        val selectedPosition = selectedAdapter.selectedPosition
        val mediaItem = event.mediaItem
        val type = event.type
        // Type 0 fills the slot at the adapter's current position; any other type empties the slot
        // holding the same media id.
        when (type) {
            // Put the media item into the current slot, then move to the next empty one
            0 -> {
                val selectItem = selectedAdapter.getSelectItem(selectedPosition)
                selectItem?.let {
                    val selectedInsideMediaItem = selectItem.mediaItem
                    // The media already in the slot is unselected in the list before being
                    // replaced.
                    selectedInsideMediaItem?.let {
                        selectListFragment.removeSelectedItem(selectedInsideMediaItem)
                    }
                    selectItem.mediaItem = mediaItem
                    var needNotifyData = true
                    // The search for an empty slot starts at index 0, not after the current slot.
                    // With 3 slots, slot 1 selected and slots 0 and 2 empty, filling slot 1 moves
                    // the selection to slot 0.
                    for (index in selectedItems.indices) {
                        if (selectedItems[index].mediaItem == null) {
                            selectedAdapter.selectPosition(index)
                            needNotifyData = false
                            break
                        }
                    }
                    // When no slot is left empty, the selection stays put and only the filled slot
                    // is redrawn.
                    if (needNotifyData) {
                        selectedAdapter.notifyItemChanged(selectedPosition)
                    }
                }
            }
            else -> {
                for (index in selectedItems.indices) {
                    val selectItem = selectedItems[index]
                    if (selectItem.mediaItem == null) continue
                    if (mediaItem.id == selectItem.mediaItem?.id) {
                        selectItem.mediaItem = null
                        // The emptied slot becomes the selected one, so the next pick refills it.
                        selectedAdapter.selectPosition(index)
                        break
                    }
                }
            }
        }
        updateMultiNextState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun restoreSelectAlbumToRecent(event: RestoreRecentAlbumEvent) {
        // Does nothing while the adapter has no album at that position.
        val item = albumAdapter.getAlbum(DEFAULT_POSITION)
        item?.let {
            selectedAlbum = it
            updateSelectListFragment()
            context?.run {
                popupText.text = it.getDisplayName(this)
            }
        }
    }


    /**
     * Stores the list fragment's previous media type and album in its last* fields before
     * overwriting them, then asks it to reload.
     */
    fun updateSelectListFragment() {
        val containCameraBtn =
            this@SelectWithTimeFragment.containCameraBtn && mediaSelectType == 1
        selectListFragment.apply {
            this.lastSelectMediaType = this.selectMediaType
            this.lastAlbumItem = this.albumItem
            this.albumItem = this@SelectWithTimeFragment.selectedAlbum
            this.selectMediaType = this@SelectWithTimeFragment.mediaSelectType
            this.containCameraButton = containCameraBtn
            refreshMedia()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // Missing boolean arguments read as false.
            contain4K = this.getBoolean("args-contain-video-4K")
            fullScreen = this.getBoolean("key-full-screen")
            containCameraBtn = this.getBoolean("args-contain-camera-btn")

            // A missing array leaves the empty default, in which case no slots are created.
            val videoTimes = getLongArray("key-select-video-times")
            if (videoTimes != null) {
                this@SelectWithTimeFragment.videoTimes = videoTimes
            }

            // Any type with bit 1 set shows all media; the remaining bits pick the first tab
            val inputMediaType = this.getInt("args-media-type")
            // Trace: input 5 gives mediaType 1 and mediaSelectType 5 xor 1 = 4, the video-first
            // tabs; input 3 gives 2, photo-first; input 1 gives 1; input 4 gives 4 for both; a
            // missing key reads 0 for both.
            mediaType = if ((inputMediaType and 1) == 1) {
                1
            } else {
                inputMediaType
            }
            mediaSelectType = if (mediaType == 1) {
                if (inputMediaType > 1) {
                    inputMediaType xor 1
                } else {
                    1
                }
            } else {
                mediaType
            }
        }

        // Each duration becomes one slot, so the slot count also becomes the selection limit.
        if (videoTimes.isNotEmpty()) {
            maxSelectCount = videoTimes.size
            for (index in 0 until maxSelectCount) {
                val temp = videoTimes[index]
                // Duration label: minutes from one minute on, seconds below that
                val builder = StringBuilder()
                if (temp != -1L) {
                    // Trace: 75000 ms gives 75 s, 1 minute, fraction 15 / 60 = 0.25, label
                    // "1.25m"; 60000 gives "1m"; 2500 gives 2 s plus 0.5, label "2.50s". The
                    // minute branch drops leftover milliseconds, so 90500 still reads "1.50m".
                    val seconds = (temp / 1000).toInt()
                    val minutes = seconds / 60
                    val format: Format = DecimalFormat("0.00")
                    if (minutes > 0) {
                        val fraction = seconds % 60 * 1.0f / 60
                        if (fraction == 0f) {
                            builder.append(minutes)
                            builder.append("m")
                        } else {
                            builder.append(format.format(minutes + fraction))
                            builder.append("m")
                        }
                    } else {
                        val fraction = temp % 1000 * 1.0f / 1000
                        if (fraction == 0f) {
                            builder.append(seconds)
                            builder.append("s")
                        } else {
                            builder.append(format.format(seconds + fraction))
                            builder.append("s")
                        }
                    }
                }
                val selectItem = SelectItem(temp, builder.toString(), index)
                selectedItems.add(index, selectItem)
            }
            // The view model receives the same list instance that later edits mutate.
            selectViewModel.selectItems.value = selectedItems
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_select_with_time, container, false)
        view.findViewById<View>(R.id.select_close).setOnClickListener(this)
        albumCard = view.findViewById(R.id.select_album_card)
        albumCardMask = view.findViewById<View>(R.id.select_album_card_mask)
            .apply { setOnClickListener(this@SelectWithTimeFragment) }
        upDownImg = view.findViewById(R.id.select_up_down)
        upDownLayout = view.findViewById(R.id.select_up_down_layout)
        upDownLayout.setOnClickListener(this)

        lottieAnimator = view.findViewById(R.id.select_lottie_animation)
        // SelectFragment.showTipsAnimation is shared state, so once a toggle tap clears it, later
        // instances hide the animation from the start.
        if (SelectFragment.showTipsAnimation) {
            lottieAnimator.playAnimation()
        } else {
            lottieAnimator.visibility = View.GONE
        }
        // Tabs exist only for the mixed-media type; a mediaSelectType other than 1, 2 or 4 leaves
        // the layout visible with no tabs.
        if (mediaType == 1) {
            val tabLayout = view.findViewById<TabLayout>(R.id.select_tab_layout)
                .apply { this.visibility = View.VISIBLE }
            val tabList = when (mediaSelectType) {
                1 -> {
                    listOf<Int>(
                        R.string.cgallery_all,
                        R.string.cgallery_video_edit_picker_photo,
                        R.string.cgallery_video_edit_picker_video
                    )
                }

                2 -> {
                    listOf<Int>(
                        R.string.cgallery_video_edit_picker_photo,
                        R.string.cgallery_video_edit_picker_video,
                        R.string.cgallery_all
                    )
                }

                4 -> {
                    listOf<Int>(
                        R.string.cgallery_video_edit_picker_video,
                        R.string.cgallery_video_edit_picker_photo,
                        R.string.cgallery_all
                    )
                }

                else -> {
                    listOf<Int>()
                }
            }
            for (id in tabList) {
                val newTab = tabLayout.newTab()
                // The string resource serves as both the tab's id and its text
                newTab.id = id
                newTab.view.id = id
                // TabLayout.newTab sets the tab's parent to that layout, so this check guards the
                // resource lookup rather than an expected case.
                val parent = newTab.parent ?: throw IllegalArgumentException("Tab not attached to a TabLayout")
                newTab.text = parent.resources.getText(id)
                // Only the first tab added is selected, which makes the first entry of tabList the
                // starting tab.
                tabLayout.addTab(newTab, tabLayout.tabCount == 0)
            }
            tabLayout.addOnTabSelectedListener(SelectWithTimeTabListener(this))
        }
        popupText = view.findViewById(R.id.select_popup_txt_single)
        selectedAlbum?.let {
            popupText.text = it.getDisplayName(popupText.context)
        }
        multiNextButton = view.findViewById(R.id.cgallery_select_multi_next)
        multiNextButton.setOnClickListener(this)
        // Starts disabled; updateMultiNextState below sets the real state.
        multiNextButton.isEnabled = false

        multiTips = view.findViewById(R.id.cgallery_select_multi_tips)

        val albumRView = view.findViewById<RecyclerView>(R.id.album_recycler_view)
        albumAdapter = AlbumAdapter(layoutInflater, albumClickListener)
        albumRView.adapter = albumAdapter
        albumRView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)


        val selectedRView = view.findViewById<RecyclerView>(R.id.cgallery_select_picked_list)
        selectedLayoutManager =
            LinearLayoutManager(selectedRView.context, LinearLayoutManager.HORIZONTAL, false)
        selectedRView.layoutManager = selectedLayoutManager
        disableItemAnimations(selectedRView)
        // The adapter holds selectedItems itself, so slot changes made in this class show up after
        // a notify or selectPosition call.
        selectedAdapter = SelectedAdapter(layoutInflater,
            selectedItems, selectedListener)
        selectedRView.adapter = selectedAdapter

        tipsNeedMorePermission =
            view.findViewById<View>(R.id.tips_need_more_permission).apply { setOnClickListener(this@SelectWithTimeFragment) }
        // The tip reports the slot count when durations were given, else the default limit of 9.
        multiTips.text = getString(R.string.cgallery_multi_select_tips_n_all, maxSelectCount)


        updateMultiNextState()

        // In full-screen mode the root does not pad for system windows.
        view.fitsSystemWindows = !fullScreen
        return view
    }

    override fun onStop() {
        super.onStop()
        // Unregistering on stop means events posted while the fragment is stopped are not
        // received.
        EventBusUtil.unregister(this)
    }


    /**
     * Choosing an album swaps the list fragment's album, closes the card and shows the album's
     * display name.
     */
    val albumClickListener = object : AlbumClickListener {
        override fun onItemClick(view: View, position: Int) {
            albumAdapter.getAlbum(position)?.let {
                selectedAlbum = it
                updateSelectListFragment()
                upDownImg.isSelected = false
                animateAlbumCard(false)
                context?.run {
                    popupText.text = it.getDisplayName(this)
                }
            }
        }

        override fun onItemLongClick(position: Int) {

        }
    }

    /**
     * Assigned in onCreateView and read in onResume, so it must be set before the fragment
     * resumes.
     */
    lateinit var tipsNeedMorePermission: View
}
