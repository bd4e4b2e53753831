/*
 * Shows a grid of albums, opens a tapped album in a child PickerListFragment where media is
 * chosen, and then copies or moves the chosen items into the album named in the arguments. In
 * album-select mode, a tap instead returns the album to the calling activity. Selection changes
 * arrive as SelectedChangedEvent over EventBus. Each one updates selectedItems, the tips text and
 * the OK button, and a fresh copy is pushed into the activity-scoped SelectViewModel so the
 * selection survives recreation. Copy and move progress comes back through progressLiveData and
 * drives a progress dialog. The back callback is enabled while the child list is shown and
 * disabled again by backToAlbumList.
 */
package com.fenvaro.photos.gallery.common.lib.ui.picker

import bus.EventBusUtil

import album.AlbumAdapter
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.AlbumItemCallback
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.viewmodel.SelectViewModel
import decoration.SpacingItemDecoration
import dialog.GalleryDialogBuilder
import event.MediaUpdatedEvent
import event.SelectedChangedEvent
import app.imageload.addFragment
import app.imageload.forEachFragment
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.prefs.PrefsManager
import sort.SortManager as AlbumSortConfig
import theme.ThemeManager
import loading.ProgressDialog as GalleryProgressDialog

class PickerFragment : Fragment(), View.OnClickListener {

    companion object {
        const val ALBUM_NONE = 0
    }

    /**
     * Overwritten in onCreate when arguments exist; Bundle.getInt returns 0 for a missing key, so
     * the default of 1 holds only when there are no arguments at all.
     */
    private var mediaType: Int = 1
    /**
     * Target album for copy and move. When it is null the header uses the album-pick layout, and
     * the copy/move dialog items do nothing.
     */
    private var albumName: String? = null
    private var supportMoviesDir: Boolean = true
    /**
     * When true, tapping an album returns it as the activity result instead of opening the child
     * list.
     */
    private var selectAlbumMode: Boolean = false

    private lateinit var albumTitle: AppCompatTextView
    private lateinit var title: AppCompatTextView
    private lateinit var tips: AppCompatTextView
    private lateinit var okButton: AppCompatTextView
    private lateinit var cancelButton: AppCompatImageView

    private lateinit var pickerListFragment: PickerListFragment
    private lateinit var albumAdapter: AlbumAdapter

    /**
     * The child fragment is built once, on the first album tap; later taps reuse it through
     * refreshData.
     */
    private var listFragmentCreated = false

    /**
     * Saved and restored across recreation; it decides whether back pops the child list or leaves
     * the screen.
     */
    private var showingChild = false
    private var currentAlbum: AlbumItem? = null
    private lateinit var progressDialog: GalleryProgressDialog
    private val viewModelLazy: SelectViewModel by activityViewModels<SelectViewModel>()
    /**
     * This fragment's own copy of the selection; the child's selectedItems list is refilled from
     * it before the child is shown or restored.
     */
    private var selectedItems = ArrayList<MediaItem>()
    private val itemBuffer: ArrayList<MediaItem> = ArrayList()
    /**
     * Mode and order are read from preferences in onAttach (defaults 3 and 2), while sortMode is
     * passed to loadAlbums separately.
     */
    private var albumSort = AlbumSortConfig(0)
    private var sortMode = 3

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null) {
            (activity as FragmentActivity).onBackPressedDispatcher.addCallback(this, backCallback)
        }
        // Paired with the unregister in onDestroy; onSelectSizeChange only receives events while
        // registered.
        EventBusUtil.register(this)
        progressDialog = GalleryProgressDialog(context)

        PrefsManager.getInstance(context).let {
            albumSort.mode = it.preferences.getInt("key-album-sort-mode", 3)
            albumSort.order = it.preferences.getInt("key-album-sort-order", 2)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { arg ->
            mediaType = arg.getInt("args-media-type")
            albumName = arg.getString("key-album-name")
            supportMoviesDir = arg.getBoolean("supportMoviesDir")
            selectAlbumMode = arg.getBoolean("key-select-album")
        }
        savedInstanceState?.let {
            // The key prefix must match the one built in onSaveInstanceState, or the restored
            // state reads as false and null.
            val prefix = this::class.java.simpleName
            showingChild = it.getBoolean("${prefix}key-picker-show-child")
            currentAlbum = it.getParcelable("${prefix}key-album-item")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_picker, container, false)
        albumTitle = view.findViewById(R.id.cgallery_album_picker_title)
        title = view.findViewById(R.id.cgallery_multi_picker_title)
        tips = view.findViewById(R.id.cgallery_multi_picker_tips)
        cancelButton = view.findViewById(R.id.cgallery_multi_picker_back_btn)
        cancelButton.setOnClickListener(this)
        okButton = view.findViewById(R.id.cgallery_multi_picker_ok)
        okButton.setOnClickListener(this)
        // Enabled later only by updateOkButton, once at least one item is selected.
        okButton.isEnabled = false
        val albumList = view.findViewById<RecyclerView>(R.id.album_list)
        albumAdapter = AlbumAdapter(layoutInflater, mAlbumCallback)
        albumList.adapter = albumAdapter

        val context = view.context
        // Six album columns in landscape and three in portrait.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            albumList.layoutManager = GridLayoutManager(context, 6)
        } else {
            albumList.layoutManager = GridLayoutManager(context, 3)
        }
        albumList.addItemDecoration(SpacingItemDecoration(context, R.dimen.album_margin_top))
        // Target-album mode shows the selection tips and the OK button; otherwise the album title
        // is shown and OK is hidden, since the album tap itself completes the pick.
        if (albumName != null && !selectAlbumMode) {
            tips.text = getString(R.string.cgallery_multi_picker_select_tips, albumName)
            tips.isSelected = true
            title.text = getString(R.string.cgallery_multi_picker_select_photo)
            title.isSelected = true
        } else {
            albumTitle.visibility = View.VISIBLE
            title.visibility = View.GONE
            okButton.visibility = View.GONE
            cancelButton.setImageResource(R.drawable.common_btn_back)
        }
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val prefix = this::class.java.simpleName
        outState.putBoolean("${prefix}key-picker-show-child", showingChild)
        // When no album was ever opened, nothing is saved, and after restore the title keeps its
        // layout text.
        if (currentAlbum != null) {
            outState.putParcelable("${prefix}key-album-item", currentAlbum)
        }
        // A new list is published so the restore path in onViewCreated can read the selection
        // after recreation.
        val list = ArrayList<MediaItem>()
        list.addAll(selectedItems)
        viewModel.selectedLiveData.value = list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.albumsLiveData.observe(viewLifecycleOwner) { ab ->
            albumAdapter.setAlbums(ab)
        }
        viewModel.progressLiveData.observe(viewLifecycleOwner) { pg ->
            if (pg.isStarted) {
                progressDialog.progressBar.max = pg.total
                progressDialog.setProgress(0)
                progressDialog.setProgressText("0 / ${pg.total}")
                progressDialog.show()
            } else if (pg.isFinished) {
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
                EventBus.getDefault().post(MediaUpdatedEvent())
                activity?.finish()
            } else {
                if (progressDialog.isShowing) {
                    progressDialog.setProgress(pg.current)
                    progressDialog.setProgressText("${pg.current} / ${pg.total}")
                }
            }
        }
        // Runs on every view creation, so after a rotation the albums are reloaded with the same
        // sort settings.
        viewModel.loadAlbums(sortMode, mediaType, supportMoviesDir, albumSort)

        // Restore path: the child fragment was recreated by childFragmentManager, so it is looked
        // up rather than built, refilled with the stored selection, and back handling is
        // re-enabled.
        if (showingChild) {
            viewModel.selectedLiveData.value?.let { stored ->
                selectedItems.clear()
                selectedItems.addAll(stored)
            }
            childFragmentManager.forEachFragment { fragment ->
                if (fragment is PickerListFragment) {
                    pickerListFragment = fragment
                    pickerListFragment.selectedItems.clear()
                    pickerListFragment.selectedItems.addAll(selectedItems)
                }
            }
            currentAlbum?.let {
                title.text = it.getDisplayName(title.context)
            }
            backCallback.isEnabled = true
            updateTipsText(tips)
            updateOkButton()
        }

        // The stored selection is restored once, then the observer is removed
        val selectedLiveData = viewModel.selectedLiveData
        // LiveData delivers its current value right away when one is set, so this runs once with
        // the stored selection and then removes itself. When nothing is stored yet, it fires on
        // the first later setValue, such as the one in onSelectSizeChange.
        selectedLiveData.observe(viewLifecycleOwner) { imageItems ->
            selectedItems.clear()
            selectedItems.addAll(imageItems)
            selectedLiveData.removeObservers(viewLifecycleOwner)
            updateOkButton()
        }
    }

    private fun updateOkButton() {
        // Enabled exactly when the selection is non-empty.
        okButton.isEnabled = selectedItems.size != 0
    }

    private fun updateTipsText(tips: AppCompatTextView) {
        // Example: two images and no videos use the plural image text with 2. One image and one
        // video use the project text with the total of 2. Items that are neither ImageItem nor
        // VideoItem are not counted, and if only such items are selected the text is left
        // unchanged.
        if (selectedItems.size == 0) {
            tips.text = getString(R.string.cgallery_multi_picker_select_tips, albumName)
        } else {
            var imageSize = 0
            var videoSize = 0
            selectedItems.forEach {
                when (it) {
                    is ImageItem -> {
                        imageSize += 1
                    }
                    is VideoItem -> {
                        videoSize += 1
                    }
                }
            }
            if (imageSize == 0 && videoSize != 0) {
                if (videoSize == 1) {
                    tips.text = getString(R.string.cgallery_multi_picker_select_video, videoSize, albumName)
                } else {
                    tips.text =
                        getString(R.string.cgallery_multi_picker_select_videos, videoSize, albumName)
                }
            } else if (imageSize != 0 && videoSize == 0) {
                if (imageSize == 1) {
                    tips.text = getString(R.string.cgallery_multi_picker_select_image, imageSize, albumName)
                } else {
                    tips.text =
                        getString(R.string.cgallery_multi_picker_select_images, imageSize, albumName)
                }
            } else if (imageSize != 0) {
                tips.text =
                    getString(R.string.cgallery_multi_picker_select_project, selectedItems.size, albumName)
            }
        }
    }

    /**
     * Returns the activity-scoped model, which is shared with other fragments of the same
     * activity.
     */
    private val viewModel get() = viewModelLazy

    private val mAlbumCallback: AlbumItemCallback = object : AlbumItemCallback {
        override fun onClick(view: View, position: Int) {
            // A null album for the position ignores the tap.
            albumAdapter.getAlbum(position)?.let {
                if (!selectAlbumMode) {
                    currentAlbum = it

                    // While the child list is already open, currentAlbum is still replaced, but
                    // nothing is opened and the title does not change.
                    if (!showingChild) {
                        showingChild = true
                        backCallback.isEnabled = true

                        if (!listFragmentCreated) {
                            val fragment = PickerListFragment()
                            // The child shares this fragment's arguments bundle and gets position
                            // -1 with the tapped album.
                            fragment.arguments = arguments
                            fragment.albumPosition = -1
                            fragment.albumItem = currentAlbum
                            fragment.mediaType = mediaType
                            pickerListFragment = fragment
                            listFragmentCreated = true
                        } else {
                            pickerListFragment.albumItem = it
                            pickerListFragment.mediaType = mediaType
                            pickerListFragment.refreshData()
                        }
                        // The child's selection is refilled before it is attached, so its checked
                        // state matches this fragment's list.
                        pickerListFragment.selectedItems.clear()
                        pickerListFragment.selectedItems.addAll(selectedItems)
                        // Added to the back stack so that popBackStack in backToAlbumList removes
                        // exactly this transaction.
                        childFragmentManager.addFragment(true) {
                            add(
                                R.id.container,
                                pickerListFragment,
                                null
                            )
                            addToBackStack(PickerListFragment::class.java.simpleName)
                        }

                        title.text = it.getDisplayName(title.context)
                        cancelButton.setImageResource(R.drawable.common_btn_back)
                    }
                } else {
                    // Album-select mode returns the album under "key-result-pick-album" with
                    // RESULT_OK and closes the activity.
                    val intent = Intent()
                    intent.putExtra("key-result-pick-album", it)
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                }
            }
        }

        // The album grid has no selection mode, so long clicks and selection queries are no-ops
        // that report nothing selected.
        override fun onItemLongClick(position: Int) {

        }

        override fun isItemSelected(item: AlbumItem): Boolean {
            return false
        }

        override fun isSelectionMode(): Boolean {
            return false
        }

        override fun onSelectionChanged() {

        }

    }

    /**
     * Starts disabled, so system back reaches the activity until an album is opened.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (showingChild) {
                backToAlbumList()
            }
        }
    }

    private fun backToAlbumList() {
        // The callback is disabled first, so the next back press leaves the screen instead of
        // trying to pop again.
        backCallback.isEnabled = false
        showingChild = false
        childFragmentManager.popBackStack()
        title.text = getString(R.string.cgallery_multi_picker_select_photo)
        cancelButton.setImageResource(R.drawable.common_ic_cancel)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cgallery_multi_picker_back_btn -> {
                if (showingChild) {
                    backToAlbumList()
                } else {
                    // With no child shown the callback is disabled, so this falls through to the
                    // activity's normal back handling.
                    activity?.onBackPressed()
                }
            }
            R.id.cgallery_multi_picker_ok -> {
                if (selectedItems.size > 0) {
                    val ctx = context
                    if (ctx != null) {
                        // The theme singleton is created on first use from the "key_theme"
                        // preference (default -1). Its context is refreshed each time and held
                        // weakly.
                        val themeManager = ThemeManager.instance
                        if (themeManager == null) {
                            val manager = ThemeManager()
                            manager.theme = PrefsManager.getInstance(ctx).preferences.getInt("key_theme", -1)
                            manager.contextRef = WeakReference(ctx)
                            ThemeManager.instance = manager
                        } else {
                            themeManager.contextRef = WeakReference(ctx)
                        }
                        val dialogTheme = if (ThemeManager.instance!!.isDarkMode()) {
                            R.style.CGallery_MaterialComponents_MaterialAlertDialog_Dark
                        } else {
                            R.style.CGallery_MaterialComponents_MaterialAlertDialog_Light
                        }
                        val builder = GalleryDialogBuilder(ctx, dialogTheme)
                        val titleView = layoutInflater.inflate(R.layout.cgallery_create_album_dialog_title, null)
                        val dialogTips =
                            titleView.findViewById<AppCompatTextView>(R.id.cgallery_create_album_dialog_tips)
                        dialogTips.isSelected = true
                        // The dialog title reuses the same tips wording as the header, based on
                        // the current selection.
                        updateTipsText(dialogTips)
                        builder.setCustomTitle(titleView)
                        val items = arrayOf<CharSequence>(
                            getString(R.string.fenvaro_copy),
                            getString(R.string.simple_gallery_move)
                        )
                        // Item 0 copies and item 1 moves. Either one then reports through
                        // progressLiveData, which closes the activity when the work finishes.
                        builder.setItems(items) { _, which ->
                            albumName?.let {
                                if (which == 0) {
                                    viewModel.copyToAlbum(it, selectedItems)
                                } else {
                                    viewModel.moveToAlbum(it, selectedItems)
                                }
                            }
                        }
                        builder.addCancelButton()
                        val dialog = builder.create()
                        dialog.show()
                        // The cancel button is recolored with the app theme color, and the window
                        // gets the dialog background drawable.
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                            .setTextColor(ContextCompat.getColor(ctx, R.color.app_theme_color))
                        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_control_bg)
                    }
                }
            }
        }
    }

    /**
     * Type 0 adds the item if it is absent and type 1 removes it if present, so duplicates never
     * enter the list. Other types leave the list unchanged but still refresh the tips, the OK
     * button and the view model copy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChange(selectedChanged: SelectedChangedEvent) {
        val selected = selectedItems.contains(selectedChanged.item)
        when (selectedChanged.type) {
            0 -> {
                if (!selected)
                    selectedItems.add(selectedChanged.item)
            }
            1 -> {
                if (selected)
                    selectedItems.remove(selectedChanged.item)
            }
        }
        updateTipsText(tips)
        updateOkButton()
        val list = ArrayList<MediaItem>()
        list.addAll(selectedItems)
        viewModel.selectedLiveData.value = list
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register in onAttach; no events are delivered after this.
        EventBusUtil.unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 8 with RESULT_OK moves the current selection into albumName. Any other
        // result, or a null albumName, does nothing.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            albumName?.let {
                viewModel.moveToAlbum(it, selectedItems)
            }
        }
    }
}
