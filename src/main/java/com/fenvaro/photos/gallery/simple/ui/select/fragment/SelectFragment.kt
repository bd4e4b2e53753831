/*
 * Runs a media picker screen. onCreate resolves the selection limits and a media-type code from
 * saved state and arguments. onCreateView, which depends on those values, builds an album
 * drop-down card, optional media tabs, a horizontal strip of picked items and a next button.
 * onViewCreated embeds a SelectListFragment child that shows the grid. Picks from the grid arrive
 * as EventBus events, are mirrored into selectedMedia and the strip, and are copied into
 * SelectViewModel so they survive re-creation. Album choices travel the other way through
 * updateSelectListAlbum. Confirming either returns the picks to the calling activity or opens the
 * collage editor, depending on finishActivity.
 */
package com.fenvaro.photos.gallery.simple.ui.select.fragment

import bus.EventBusUtil

import android.animation.ValueAnimator
import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import picked.GestureLayer
import com.airbnb.lottie.LottieAnimationView
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.viewmodel.BaseViewModel
import com.fenvaro.photos.gallery.simple.viewmodel.SelectViewModel
import com.google.android.material.tabs.TabLayout
import collage.collagemaker.photoeditor.R
import common.AndroidVersionChecker
import permission.PermissionHelper
import select.SelectCardPostRunnable
import selection.SelectMaskFadeListener
import selection.SelectSlideAnimatorListener
import selection.SelectSwitchAnimatorUpdateListener
import selection.SelectTabListener
import animator.SelectItemAnimator
import proxy.CallbackProxyHolder
import event.MemoryUpdateEvent
import event.RestoreRecentAlbumEvent
import event.SelectedChangedEvent
import event.SampleItemSelectedEvent
import app.imageload.addFragment
import app.imageload.forEachFragment
import listener.AlbumClickListener
import album.AlbumAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Collections

class SelectFragment : Fragment(), View.OnClickListener {

    val baseViewModel: BaseViewModel by activityViewModels()
    /**
     * Both models are scoped to the host activity, so the album list and the saved selection
     * outlive this fragment's view.
     */
    val selectViewModel: SelectViewModel by activityViewModels()

    /**
     * Assigned in onViewCreated: either built fresh or, after re-creation, found among the child
     * fragments. Any use before then throws.
     */
    lateinit var selectListFragment: SelectListFragment

    /**
     * The album the child grid currently shows. It stays null until an album is picked from the
     * list or restored from saved state.
     */
    var selectedAlbum: AlbumItem? = null
    var filterOutGif: Boolean = false
    var containCameraButton = false
    var containSample = false
    var selectBundle: Bundle? = null
    var fullScreen = false

    lateinit var popupText: TextView
    lateinit var upDownImage: ImageView
    lateinit var upDownLayout: ViewGroup
    lateinit var multiLayout: ViewGroup
    lateinit var multiTips: TextView
    lateinit var multiNextButton: ImageView
    lateinit var multiCount: TextView
    lateinit var lottieAnimator: LottieAnimationView
    lateinit var tipsNeedMorePermission: View
    lateinit var selectedAdapter: GestureLayer
    lateinit var selectedLayoutManager: LinearLayoutManager
    /**
     * When false, onClick ignores taps on the album toggle and on the mask, so the card cannot
     * open or close.
     */
    var upDownEnabled = true
    /**
     * Resolved in onCreate from the argument code. The value 1 turns on the tab layout in
     * onCreateView and the camera-button rule in updateSelectListAlbum.
     */
    var mediaType = 1
    /**
     * The filter handed to the child list. In tabbed mode it also decides which tab is listed and
     * selected first.
     */
    var selectMediaType = 1
    /**
     * updateMultiSelectState enables the next button only once selectedMedia holds at least this
     * many items.
     */
    var minSelectCount = 1
    /**
     * The value 1 switches to single-pick mode, where each pick confirms at once and the multi
     * layout stays hidden. The value -1 picks the no-limit tips text.
     */
    var maxSelectCount = 9
    var containVideo4K = true
    /**
     * confirmSelection uses this to choose between returning a result and finishing, or launching
     * the collage editor.
     */
    var finishActivity = true

    lateinit var albumAdapter: AlbumAdapter

    /**
     * The ordered picks shown in the strip. The strip adapter is given this list in onCreateView,
     * and each change here is followed by a matching notify call on that adapter.
     */
    val selectedMedia = ArrayList<MediaItem>()

    /**
     * The check runs on every resume, so the tip follows permission changes made while the
     * fragment was paused.
     */
    override fun onResume() {
        super.onResume()
        // 设置了tips的显隐
        if (AndroidVersionChecker.isSupported()) {
            val permissionGranted = PermissionHelper.hasPermission(requireContext(), false)
            tipsNeedMorePermission.visibility = if (permissionGranted) View.GONE else View.VISIBLE
        }
    }

    /**
     * Most keys carry the class simple name as a prefix, but KEY_SELECT_MEDIA_TYPE does not.
     * onCreate must read them with the same keys. The selection is not put in the bundle; it goes
     * to the view model, and the observer in onViewCreated restores it from there.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val classTag = SelectFragment::class.java.simpleName
        outState.putInt(KEY_SELECT_MEDIA_TYPE, selectMediaType)
        outState.putInt(classTag + KEY_MEDIA_TYPE, mediaType)
        outState.putInt(classTag + KEY_MIN_SELECT_COUNT, minSelectCount)
        outState.putInt(classTag + KEY_MAX_SELECT_COUNT, maxSelectCount)
        outState.putBoolean(classTag + KEY_FINISH_ACTIVITY, finishActivity)
        outState.putBoolean(classTag + KEY_CONTAIN_VIDEO_4K, containVideo4K)
        outState.putParcelable(classTag + KEY_ALBUM_ITEM, selectedAlbum)
        outState.putBoolean(classTag + ARGS_CONTAIN_CAMERA_BTN, containCameraButton)
        outState.putBoolean(classTag + ARGS_FILTER_OUT_GIF, filterOutGif)
        // A copy is stored, so the view model holds a snapshot rather than the live list that
        // later events change.
        val list = ArrayList<MediaItem>()
        list.addAll(selectedMedia)
        selectViewModel.selectedMediaData.value = list
    }

    override fun onStart() {
        super.onStart()
        val rootView = view
        if (rootView != null) {
            // The mask color comes from a theme attribute, and magenta is used when the theme does
            // not define it. Registration here is paired with the unregister in onStop.
            val ta = rootView.context.obtainStyledAttributes(
                intArrayOf(R.attr.selectFragmentCardShowMask)
            )
            val color = ta.getColor(0, Color.MAGENTA)
            ta.recycle()
            albumCardMask.setBackgroundColor(color)
        }
        EventBusUtil.register(this)
    }

    /**
     * Tapping an item in the strip deselects it. The child is told first, while the item can still
     * be read from the list, and then the list and the adapter are updated. The bounds check drops
     * stale positions.
     */
    val selectedItemListener = object : AlbumClickListener {
        override fun onItemClick(view: View, position: Int) {
            if (position > -1 && position < selectedMedia.size) {
                val selectedItem = selectedMedia[position]
                selectListFragment.removeSelectedItem(selectedItem)
                selectedMedia.removeAt(position)
                selectedAdapter.notifyItemRangeRemoved(position, 1)
                updateMultiSelectState()
            }
        }

        override fun onItemLongClick(position: Int) {}
    }

    /**
     * Adds drag-to-reorder to the strip. fromPosition and toPosition hold the pair from the latest
     * onMove call.
     */
    val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

        var fromPosition = 0
        var toPosition = 0

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // drag left and right, no swipe
            return 786444
        }

        // Both lists are swapped at the same indices, so the strip order and the child's
        // selectedMediaItems stay aligned. This assumes the two lists share order and length. For
        // example, a drag from 0 onto 2 swaps elements 0 and 2; it does not shift the ones in
        // between.
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            fromPosition = viewHolder.adapterPosition
            toPosition = target.adapterPosition
            if (fromPosition != toPosition) {
                // swap
                if (selectedMedia.isNotEmpty()) {
                    Collections.swap(selectedMedia, fromPosition, toPosition)
                    Collections.swap(selectListFragment.selectedMediaItems, fromPosition, toPosition)
                    selectListFragment.listAdapter().notifyAllChanged()
                }
                selectedAdapter.notifyItemMoved(fromPosition, toPosition)
            }
            // Returning true accepts the move, so ItemTouchHelper keeps reporting moves while the
            // drag continues.
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    })

    /**
     * Picking an album reloads the child grid for that album, closes the card and clears the arrow
     * state. The label is updated only while a context is attached; a position with no album is
     * ignored.
     */
    val albumItemListener = object : AlbumClickListener {
        override fun onItemClick(view: View, position: Int) {
            val albumItem = albumAdapter.getAlbum(position) ?: return
            selectedAlbum = albumItem
            updateSelectListAlbum()
            upDownImage.isSelected = false
            animateAlbumCard(false)
            val context = context ?: return
            popupText.text = albumItem.getDisplayName(context)
        }

        override fun onItemLongClick(position: Int) {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EventBusUtil.register(this)
        // On first creation the child is built from this fragment's current fields. After
        // re-creation the fragment manager has already restored the child, so it is only looked
        // up.
        if (savedInstanceState == null) {
            val bundle = arguments
            val maxCount = maxSelectCount
            val containVideo4K = containVideo4K
            val albumItem = selectedAlbum
            val selectMediaType = selectMediaType
            val containCameraButton = containCameraButton
            val needSample = containSample
            val filterOutGif = filterOutGif
            val fragment = SelectListFragment()
            // The child receives the same argument bundle plus the values already resolved in
            // onCreate, such as the computed selectMediaType.
            fragment.arguments = bundle
            fragment.maxSelectCount = maxCount
            fragment.containVideo4K = containVideo4K
            fragment.albumItem = albumItem
            fragment.selectMediaType = selectMediaType
            fragment.containCameraButton = containCameraButton
            fragment.containSample = needSample
            fragment.filterOutGif = filterOutGif
            selectListFragment = fragment
            childFragmentManager.addFragment(true) {
                add(R.id.select_list_container, selectListFragment, null)
            }
        } else {
            childFragmentManager.forEachFragment {
                if (it is SelectListFragment) {
                    selectListFragment = it
                }
            }
        }

        // 观察Select专辑数据
        selectViewModel.albumListData.observe(viewLifecycleOwner) {
            // firstAlbumLoad makes the card runnable post only once per fragment instance. Posting
            // it lets it run after the card has been laid out.
            albumAdapter.setAlbums(it)
            if (firstAlbumLoad) {
                firstAlbumLoad = false
                albumCard.post(SelectCardPostRunnable(this))
            }
        }
        // Called with a null event to start the first album load straight away.
        onMemoryUpdatedEvent(null)

        // 观察Select选择项数据, restored once and then no longer observed
        selectViewModel.selectedMediaData.observe(viewLifecycleOwner) { list ->
            selectedMedia.clear()
            selectedMedia.addAll(list)
            selectViewModel.selectedMediaData.removeObservers(viewLifecycleOwner)
            updateMultiSelectState()
        }
    }

    var firstAlbumLoad = true

    /**
     * Three 500 ms animators run together. With start true and a card height of 600, the card
     * slides from -600 to 0, the arrow factor goes from 0 to 1 and the mask alpha from 0 to 0.9.
     * With start false every range is reversed. The height is read at call time, so the card must
     * already be laid out.
     */
    fun animateAlbumCard(start: Boolean) {
        val albumCardHeight = albumCard.height.toFloat()
        val startY = if (start) -albumCardHeight else 0f
        val endY = if (start) 0f else -albumCardHeight
        val slideAnimator = ValueAnimator.ofFloat(startY, endY).setDuration(500)
        slideAnimator.addUpdateListener(
            SelectSlideAnimatorListener(this, albumCardHeight, start)
        )

        val startRotation = if (start) 0f else 1f
        val endRotation = if (start) 1f else 0f
        val switchAnimator = ValueAnimator.ofFloat(startRotation, endRotation).setDuration(500)
        switchAnimator.addUpdateListener(SelectSwitchAnimatorUpdateListener(this, 0))

        val startMaskAlpha = if (start) 0f else 0.9f
        val endMaskAlpha = if (start) 0.9f else 0f
        val maskAlphaAnimator = ValueAnimator.ofFloat(startMaskAlpha, endMaskAlpha).setDuration(500)
        maskAlphaAnimator.addUpdateListener(SelectMaskFadeListener(this, start))

        slideAnimator.start()
        switchAnimator.start()
        maskAlphaAnimator.start()
    }

    /**
     * With minSelectCount 2: one pick shows "1" and keeps the button disabled, two picks enable
     * and select it, and zero picks hide the count.
     */
    fun updateMultiSelectState() {
        val selectedSize = selectedMedia.size
        if (selectedSize > 0) {
            multiCount.text = selectedSize.toString()
            multiCount.visibility = View.VISIBLE
            if (selectedSize >= minSelectCount) {
                multiNextButton.isEnabled = true
                multiNextButton.isSelected = true
            } else {
                multiNextButton.isSelected = false
                multiNextButton.isEnabled = false
            }
        } else {
            multiNextButton.isSelected = false
            multiNextButton.isEnabled = false
            multiCount.visibility = View.GONE
        }
    }

    fun confirmSelection() {
        // The three lists are filled in the same order. A missing path or MIME type becomes an
        // empty string, so index i refers to the same item in every list.
        val uris = ArrayList<Uri>()
        val filePaths = ArrayList<String>()
        val mimeTypes = ArrayList<String>()
        for (i in selectedMedia) {
            uris.add(i.uri)
            filePaths.add(i.path ?: "")
            mimeTypes.add(i.mimeType ?: "")
        }
        if (finishActivity) {
            val intent = Intent().apply {
                putParcelableArrayListExtra(
                    "key-select-uris",
                    uris
                )
                putStringArrayListExtra(
                    "key-select-paths",
                    filePaths
                )
                putStringArrayListExtra(
                    "key-select-mime-types",
                    mimeTypes
                )
                // One URI goes into data. Several URIs go into clipData, with the first in the
                // constructor and the rest appended. An empty selection sets neither.
                if (uris.size == 1) {
                    data = uris[0]
                } else if (uris.size > 1) {
                    // define clipData
                    val item = ClipData.Item(uris[0])
                    val clipData = ClipData(ClipDescription("text/uri-list", arrayOf("text/uri-list")), item)
                    for (i in 1 until uris.size) {
                        clipData.addItem(ClipData.Item(uris[i]))
                    }
                    this.clipData = clipData
                }
            }
            activity?.apply {
                setResult(Activity.RESULT_OK, intent)
                // Zero resources disable the transition animation as the activity finishes.
                overridePendingTransition(0, 0)
                finish()
            }

        } else {
            // The editor is launched only when callbackProxy is non-null. It receives the URIs,
            // but not the paths or MIME types.
            CallbackProxyHolder.callbackProxy?.apply {
                cGalleryCallback
                val builder = PhotoEditorLauncher.Builder(requireActivity())
                builder.imageUris = uris
                builder.editorType = "collage"
                builder.savePath = AndroidVersionChecker.cameraPath
                builder.newMultiple = true
                builder.immersiveStatusBar = true
                val launcher = builder.build()
                launcher.launch()
            }

            // In single-pick mode the one pick is cleared after the editor starts, and both this
            // fragment and the child leave EventBus until onStart registers them again. This needs
            // selectedMedia to be non-empty, which onSelectedChangedEvent ensures by adding the
            // item before it calls here.
            if (maxSelectCount == 1) {
                // 首先取消已经添加的item
                selectListFragment.removeSelectedItem(selectedMedia[0])
                EventBusUtil.unregister(selectListFragment)
                selectedMedia.clear()
                EventBusUtil.unregister(this)
            }
        }
    }

    fun updateSelectListAlbum() {
        // The camera button is shown only when the arguments ask for it and the mode allows it.
        // mediaType 1 needs selectMediaType 1, mediaType 4 never allows it, and other types always
        // do. For example, mediaType 1 with selectMediaType 2 gives false.
        var containCameraButton = containCameraButton
        if (containCameraButton) {
            containCameraButton = when (mediaType) {
                1 -> {
                    selectMediaType == 1
                }
                4 -> {
                    false
                }
                else -> {
                    true
                }
            }
        }
        val selectFragment = selectListFragment
        val selectAlbum = selectedAlbum
        val selectMediaType = selectMediaType
        // The previous type and album are copied into the last fields before they are overwritten,
        // and only then is refreshMedia called.
        selectFragment.lastSelectMediaType = selectFragment.selectMediaType
        selectFragment.lastAlbumItem = selectFragment.albumItem
        selectFragment.albumItem = selectAlbum
        selectFragment.selectMediaType = selectMediaType
        selectFragment.containCameraButton = containCameraButton
        selectFragment.refreshMedia()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.select_close -> {
                activity?.onBackPressed()
            }
            R.id.select_album_card_mask -> {
                if (!upDownEnabled) return
                upDownImage.isSelected = false
                animateAlbumCard(false)
            }
            R.id.select_up_down_layout -> {
                // stop the hint animation if it is running
                if (lottieAnimator.isAnimating) {
                    lottieAnimator.cancelAnimation()
                    lottieAnimator.visibility = View.GONE
                    showTipsAnimation = false
                }
                if (!upDownEnabled) return
                // The arrow's selected state records whether the card is open, so each tap flips
                // it.
                val start = !upDownImage.isSelected
                animateAlbumCard(start)
                upDownImage.isSelected = start
            }
            R.id.cgallery_select_multi_next -> {
                confirmSelection()
            }
            R.id.tips_need_more_permission -> {
                baseViewModel.requestPermission(true)
            }
        }
    }

    /**
     * A sample pick returns only the paths extra, with no URI, and never goes through
     * selectedMedia. A sample with a null path is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSampleItemSelected(event: SampleItemSelectedEvent) {
        val path = event.item.path
        if (path != null) {
            val filePaths = ArrayList<String>()
            filePaths.add(path)
            val intent =
                Intent().apply { putStringArrayListExtra("key-select-paths", filePaths) }
            activity?.apply {
                setResult(Activity.RESULT_OK, intent)
                overridePendingTransition(0, 0)
                finish()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectedChangedEvent(event: SelectedChangedEvent) {
        // An action of 0 adds the item; any other value removes it. The removal finds the item
        // with indexOf, which compares by equality.
        if (event.action == 0) {
            // 选中
            selectedMedia.add(event.mediaItem)

            // In single-pick mode the strip is not notified of the insert, because
            // confirmSelection runs at once.
            if (maxSelectCount == 1) {
                // 单选
                confirmSelection()
            } else {
                selectedAdapter.notifyItemRangeInserted(selectedMedia.size - 1, 1)
            }
        } else {
            // 反选
            val index = selectedMedia.indexOf(event.mediaItem)
            if (index >= 0 && index < selectedMedia.size) {
                selectedMedia.removeAt(index)
                selectedAdapter.notifyItemRangeRemoved(index, 1)
            }
        }

        // The scroll keeps the newest pick in view.
        selectedLayoutManager.scrollToPosition(selectedMedia.size - 1)
        updateMultiSelectState()

        // 保存
        val list = ArrayList<MediaItem>()
        list.addAll(selectedMedia)
        selectViewModel.selectedMediaData.value = list
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun restoreSelectAlbumToRecent(event: RestoreRecentAlbumEvent) {
        val firstAlbum = albumAdapter.getAlbum(0)
        if (firstAlbum != null) {
            selectedAlbum = firstAlbum
            updateSelectListAlbum()
            context?.apply {
                popupText.text = firstAlbum.getDisplayName(this)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdateEvent?) {
        selectViewModel.loadAlbums(mediaType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved values are applied first. Arguments then override them whenever an argument bundle
        // exists. Keys missing from the arguments read as 0 or false, which replaces defaults such
        // as maxSelectCount 9.
        if (savedInstanceState != null) {
            val classTag: String = SelectFragment::class.java.simpleName
            selectMediaType = savedInstanceState.getInt(KEY_SELECT_MEDIA_TYPE)
            mediaType = savedInstanceState.getInt(classTag + KEY_MEDIA_TYPE)
            minSelectCount = savedInstanceState.getInt(classTag + KEY_MIN_SELECT_COUNT)
            maxSelectCount = savedInstanceState.getInt(classTag + KEY_MAX_SELECT_COUNT)
            finishActivity = savedInstanceState.getBoolean(classTag + KEY_FINISH_ACTIVITY)
            containVideo4K = savedInstanceState.getBoolean(classTag + KEY_CONTAIN_VIDEO_4K)
            selectedAlbum = savedInstanceState.getParcelable(classTag + KEY_ALBUM_ITEM)
            containCameraButton =
                savedInstanceState.getBoolean((classTag + ARGS_CONTAIN_CAMERA_BTN))
            filterOutGif = savedInstanceState.getBoolean(classTag + ARGS_FILTER_OUT_GIF)
        }

        var type = mediaType
        val bundle = arguments
        if (bundle != null) {
            minSelectCount = bundle.getInt(ARGS_MIN_SELECT_COUNT)
            maxSelectCount = bundle.getInt(ARGS_MAX_SELECT_COUNT)

            type = bundle.getInt(ARGS_MEDIA_TYPE)
            containVideo4K = bundle.getBoolean(ARGS_CONTAIN_VIDEO_4K)
            finishActivity = bundle.getBoolean(ARGS_FINISH_ACTIVITY)
            selectBundle = bundle.getBundle(ARGS_SELECT_BUNDLE)
            fullScreen = bundle.getBoolean(KEY_FULL_SCREEN)
            containCameraButton = bundle.getBoolean(ARGS_CONTAIN_CAMERA_BTN)
            containSample = bundle.getBoolean(ARGS_CONTAIN_SAMPLE)
            filterOutGif = bundle.getBoolean(ARGS_FILTER_OUT_GIF)
        }

        // a type with bit 1 set shows all media with tabs
        mediaType = type
        // For example: type 5 gives mediaType 1 with selectMediaType 4, type 3 gives mediaType 1
        // with 2, type 1 gives 1 with 1, and type 2 gives mediaType 2 with selectMediaType 2.
        if ((type and 1) == 1) {
            mediaType = 1
        }
        if (mediaType == 1) {
            selectMediaType = if (type > 1) {
                type xor 1 // drop bit 1, keeping the tab to show first
            } else {
                1
            }
        } else {
            selectMediaType = type
        }
    }

    /**
     * This reads the fields resolved in onCreate, so it must run after it. The hint animation
     * plays only while the shared flag has not been cleared.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_select, container, false)
        view.findViewById<View>(R.id.select_close).setOnClickListener(this)
        albumCard = view.findViewById(R.id.select_album_card)
        albumCardMask = view.findViewById(R.id.select_album_card_mask)
        albumCardMask.setOnClickListener(this)
        upDownImage = view.findViewById(R.id.select_up_down)
        upDownLayout = view.findViewById(R.id.select_up_down_layout)
        upDownLayout.setOnClickListener(this)
        lottieAnimator = view.findViewById(R.id.select_lottie_animation)
        if (showTipsAnimation) {
            lottieAnimator.playAnimation()
        } else {
            lottieAnimator.visibility = View.GONE
        }

        popupText = view.findViewById(R.id.select_popup_txt_single)
        multiNextButton = view.findViewById(R.id.cgallery_select_multi_next)
        multiNextButton.setOnClickListener(this)
        multiNextButton.isEnabled = false
        if (mediaType == 1) {
            val tabLayout: TabLayout = view.findViewById(R.id.select_tab_layout)
            tabLayout.visibility = View.VISIBLE
            // The tab for selectMediaType is listed first. For example, 4 gives Video, Photo, All.
            // Any other value adds no tabs.
            val tabResIds = when (selectMediaType) {
                1 -> {
                    listOf(
                        R.string.cgallery_all,
                        R.string.cgallery_video_edit_picker_photo,
                        R.string.cgallery_video_edit_picker_video,
                    )
                }
                2 -> {
                    listOf(
                        R.string.cgallery_video_edit_picker_photo,
                        R.string.cgallery_video_edit_picker_video,
                        R.string.cgallery_all,
                    )
                }
                4 -> {
                    listOf(
                        R.string.cgallery_video_edit_picker_video,
                        R.string.cgallery_video_edit_picker_photo,
                        R.string.cgallery_all,
                    )
                }
                else -> {
                    emptyList()
                }
            }
            for (textId in tabResIds) {
                val tab = tabLayout.newTab()
                tab.id = textId
                tab.view.id = textId
                val parent = tab.parent ?: throw IllegalArgumentException("Tab not attached to a TabLayout")
                tab.text = parent.resources.getText(textId)
                // Only the first tab added is selected at creation.
                val isFirst = tabLayout.tabCount == 0
                tabLayout.addTab(tab, isFirst)
            }
            tabLayout.addOnTabSelectedListener(SelectTabListener(this))
        }

        val ablum = selectedAlbum
        if (ablum != null) {
            popupText.text = ablum.getDisplayName(popupText.context)
        }

        multiLayout = view.findViewById(R.id.select_multi_layout)
        // The multi layout and the next button appear only when more than one pick is allowed.
        if (maxSelectCount != 1) {
            multiLayout.visibility = View.VISIBLE
            multiNextButton.visibility = View.VISIBLE
        }
        multiTips = view.findViewById(R.id.cgallery_select_multi_tips)
        multiCount = view.findViewById(R.id.select_multi_count)

        val albumRecyclerView: RecyclerView = view.findViewById(R.id.album_recycler_view)
        albumAdapter = AlbumAdapter(layoutInflater, albumItemListener)
        albumRecyclerView.adapter = albumAdapter
        albumRecyclerView.layoutManager =
            LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)

        // selected recycler view init
        val recyclerView = view.findViewById<RecyclerView>(R.id.cgallery_select_picked_list)
        selectedLayoutManager =
            LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = selectedLayoutManager
        // The strip adapter gets the selection list and the tap-to-remove listener. The touch
        // helper adds dragging, and the item animator uses an overshoot curve.
        selectedAdapter = GestureLayer(layoutInflater, selectedMedia, selectedItemListener)
        recyclerView.adapter = selectedAdapter
        itemTouchHelper.attachToRecyclerView(recyclerView)
        recyclerView.itemAnimator = SelectItemAnimator(
            OvershootInterpolator(1f)
        )

        tipsNeedMorePermission = view.findViewById(R.id.tips_need_more_permission)
        tipsNeedMorePermission.setOnClickListener(this)

        // 设置选择提示
        if (maxSelectCount == -1) {
            multiTips.setText(R.string.cgallery_select_multi_tips_no_select)
        } else if (mediaType == 1) {
            if (minSelectCount == maxSelectCount) {
                multiTips.text = getString(R.string.cgallery_multi_select_tips_n_all, minSelectCount)
            } else {
                multiTips.text = getString(
                    R.string.cgallery_multi_select_tips_n_alls,
                    minSelectCount,
                    maxSelectCount
                )
            }
        } else if (mediaType == 2) {
            if (minSelectCount == maxSelectCount) {
                multiTips.text = getString(R.string.cgallery_multi_select_tips_image, minSelectCount)
            } else {
                multiTips.text = getString(
                    R.string.cgallery_multi_select_tips_images,
                    minSelectCount,
                    maxSelectCount
                )
            }
        } else if (mediaType == 4) {
            if (minSelectCount == maxSelectCount) {
                multiTips.text = getString(R.string.cgallery_multi_select_tips_video, minSelectCount)
            } else {
                multiTips.text = getString(
                    R.string.cgallery_multi_select_tips_videos,
                    minSelectCount,
                    maxSelectCount
                )
            }
        }

        // Sets the initial button and count state. The selection may be empty here, or filled
        // later by the view-model observer.
        updateMultiSelectState()

        // In full screen neither the root nor the list container reserves space for system bars.
        view.setFitsSystemWindows(!fullScreen)
        view.findViewById<ViewGroup>(R.id.select_list_container).setFitsSystemWindows(!fullScreen)

        return view
    }

    override fun onStop() {
        super.onStop()
        // Paired with the register in onStart, so events are handled only while the fragment is
        // started.
        EventBusUtil.unregister(this)
    }

    /**
     * Assigned in onCreateView and read by animateAlbumCard, onStart and the card runnable.
     */
    lateinit var albumCard: ViewGroup
    lateinit var albumCardMask: View

    companion object {
        // shared by all instances: once dismissed, the hint animation stays hidden
        @JvmField
        var showTipsAnimation = true

        // init params
        private const val KEY_FINISH_ACTIVITY = "key-finish-activity"
        /**
         * Keys starting with KEY_ hold saved state and are combined with the class name prefix,
         * except KEY_SELECT_MEDIA_TYPE. Keys starting with ARGS_ are read from the argument
         * bundle. KEY_FULL_SCREEN, despite its prefix, is read from the arguments.
         */
        private const val KEY_CONTAIN_VIDEO_4K = "key-contain-video-4K"
        private const val KEY_MEDIA_TYPE = "key-media-type"
        private const val KEY_MIN_SELECT_COUNT = "key-min-select-count"
        private const val KEY_MAX_SELECT_COUNT = "key-max-select-count"
        private const val ARGS_MEDIA_TYPE = "args-media-type"
        private const val ARGS_FINISH_ACTIVITY = "args-finish-activity"
        private const val ARGS_CONTAIN_VIDEO_4K = "args-contain-video-4K"
        private const val KEY_SELECT_MEDIA_TYPE = "key-select-media-type"

        private const val ARGS_MAX_SELECT_COUNT = "args-max-select-count"
        private const val ARGS_MIN_SELECT_COUNT = "args-min-select-count"

        private const val KEY_ALBUM_ITEM = "key-album-item"
        private const val ARGS_CONTAIN_CAMERA_BTN = "args-contain-camera-btn"
        private const val ARGS_CONTAIN_SAMPLE = "args-contain-sample"
        private const val ARGS_FILTER_OUT_GIF = "args-filter-out-gif"

        private const val ARGS_SELECT_BUNDLE = "args-select-bundle"
        private const val KEY_FULL_SCREEN = "key-full-screen"
    }
}
