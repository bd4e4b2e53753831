/*
 * Adds a multi-select mode to a media grid, where a bottom control bar acts on the selected items
 * (move, copy, delete, share, favorite, collage, make private) and a tap outside that opens a
 * detail screen. Batch work goes through the activity-scoped GalleryViewModel, whose progressState
 * drives a progress dialog and, while in select mode, ends select mode once finished. Move and
 * delete copy the selection into selectedItems2 first, so later results apply to that snapshot. On
 * scoped storage they pass the items to requestWrite or requestDelete with a request code, and the
 * matching branch of onActivityResult finishes the job. Select-mode flags are saved under keys
 * prefixed with the subclass's simple name.
 */
package com.fenvaro.photos.gallery.common.lib.ui.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher
import com.fenvaro.photos.gallery.common.lib.ui.detail.GalleryDetailActivity
import com.fenvaro.photos.gallery.common.lib.ui.picker.GalleryPickerActivity
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.common.lib.widget.SelectBottomControlBar
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ext.addFragmentInActivity
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.simple.viewmodel.BaseViewModel
import com.fenvaro.pinview.fragment.PinFragment
import app.gallery.util.createPopupContext
import app.gallery.util.requestDelete
import app.gallery.util.requestWrite
import app.gallery.util.shareMedia
import app.gallery.util.trashMediaFiles
import app.imageload.AppConfig
import app.prefs.PrefsManager
import collage.collagemaker.photoeditor.R
import detail.BaseDetailActivity
import common.AndroidVersionChecker
import sa.MediaDialogs as DeleteConfirmDialog
import loading.ProgressDialog
import progress.ProgressState
import proxy.CallbackProxyHolder
import listener.MediaFragmentCallback
import listener.MediaListObserver
import listener.SplicingLayout
import pin.PrivateLockListener

/**
 * Manages dynamic toolbar visibility and batch selection logic for photos and videos.
 */
abstract class BaseControlMediaFragment : BaseMediaFragment() {
    /**
     * True while the grid is in multi-select. postSelectionMode and restoreState set it, and the
     * progress observer ignores every update while it is false.
     */
    var selectMode: Boolean = false

    /**
     * For picker mode
     */
    var showZoom = false
    /**
     * Bound in onViewCreated, so updateSelection, postSelectionMode or any bar callback that runs
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mSelectBottomControlBar: SelectBottomControlBar
    /**
     * Created in onViewCreated. Each operation sets its message before calling the view model, so
     * the dialog that the progress observer later shows names that operation.
     */
    lateinit var mProgressDialog: ProgressDialog
    /**
     * Destination album kept across the scoped-storage write request, so the
     * REQUEST_CODE_MOVE_SCOPED_STORAGE branch can finish the move.
     */
    var pickedAlbum: AlbumItem? = null
    var clickedView: View? = null
    /**
     * True while the PIN setup fragment opened by "make private" is pending. It is saved so
     * onViewCreated can reattach privateLockCallback to a PinFragment the fragment manager
     * restored, and it is cleared once encryption is requested.
     */
    var showSetPinFragment = false
    /**
     * Read from the arguments in onCreate and handed to the delete confirmation dialog.
     */
    var showRecyclerCheck = false
    var showCollageButton = true

    /**
     * Scoped to the host activity, so the activity and its other fragments share this instance and
     * its progressState.
     */
    val galleryViewModel: GalleryViewModel by activityViewModels()

    /**
     * Snapshot of the selection taken before a move or delete. Results that arrive later through
     * onActivityResult or mediaOperationCallback act on this list, and onMediaDeleteRequested
     * replaces it with the list it receives.
     */
    protected val selectedItems2 = ArrayList<MediaItem>()
    /**
     * Adapter position of the last tapped item, -1 until a tap. restoreState reads it without a
     * default, so a bundle lacking the key yields 0.
     */
    var sharePosition = -1

    /**
     * Default answers: GalleryDetailActivity as the detail screen and the menu with the private
     * entry. onAttach replaces this when the host activity or the subclass itself implements
     * MediaFragmentCallback.
     */
    var mFragmentCallback: MediaFragmentCallback = object : MediaFragmentCallback {
        /**
         * Gets the detail activity class associated with this fragment.
         *
         * @return The detail activity class.
         */
        override fun getDetailActivityClass(): Class<out BaseDetailActivity?> {
            return GalleryDetailActivity::class.java
        }

        /**
         * Determines whether this fragment has a private menu.
         *
         * @return True if the fragment has a private menu, false otherwise.
         */
        override fun hasPrivateMenu(): Boolean {
            return true
        }
    }

    /**
     * The class-name prefix keeps two different subclasses saving into the same bundle from
     * overwriting each other's flags.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val fragmentName = javaClass.simpleName
        outState.putBoolean(fragmentName + KEY_IN_SELECT_MODE, selectMode)
        outState.putBoolean(fragmentName + KEY_SHOW_ZOOM, showZoom)
        outState.putInt(fragmentName + KEY_SHARE_POSITION, sharePosition)
        outState.putBoolean(fragmentName + KEY_SHOW_SET_PIN_FRAGMENT, showSetPinFragment)
        val model: BaseViewModel = galleryViewModel
        // LiveData hands its latest value to each new observer, so the observer registered after
        // recreation receives ProgressState(0) rather than the value in effect when the state was
        // saved.
        model.progressState.value = ProgressState(0)
    }

    override fun onViewCreated(view: View) {
        val context = view.context
        mProgressDialog = ProgressDialog(context)
        // After recreation the PIN fragment comes back without this fragment's listener, so any
        // restored PinFragment is rewired to privateLockCallback.
        if (showSetPinFragment) {
            activity?.let { ac ->
                val fm = ac.supportFragmentManager
                AppConfig.forEachFragment(fm) { fragment ->
                    if (fragment is PinFragment) {
                        fragment.listener = privateLockCallback
                    }
                }
            }
        }

        /**
         * select bottom  bar
         */
        mSelectBottomControlBar = view.findViewById(R.id.bottom_select_control_bar)
        // The collage ad icon is hidden whatever showCollageButton says.
        mSelectBottomControlBar.mCollageAdIcon.visibility = View.GONE
        mSelectBottomControlBar.setMCallback(getBottomControlCallback())
        mSelectBottomControlBar.setShowCollage(showCollageButton)
        // restoreState may already have set selectMode, so the bar is shown again and refilled
        // with the current selection.
        if (selectMode) {
            mSelectBottomControlBar.visibility = View.VISIBLE
            mSelectBottomControlBar.updateSelectedItems(selectedItems)
        }

        /**
         * observe progressState
         */
        galleryViewModel.progressState.observe(viewLifecycleOwner) { progressState ->
            if (selectMode) {
                if (progressState.started) {
                    mProgressDialog.progressBar.max = progressState.total
                    mProgressDialog.setProgress(0)
                    mProgressDialog.setText("0 / " + progressState.total)
                    mProgressDialog.show()
                } else if (progressState.finished) {
                    exitSelectMode()
                    if (mProgressDialog.isShowing) {
                        mProgressDialog.dismiss()
                    }
                } else {
                    if (mProgressDialog.isShowing) {
                        mProgressDialog.setProgress(progressState.current)
                        mProgressDialog.setText("${progressState.current} / ${progressState.total}")
                    }
                }
            }
        }
    }

    /**
     * Keys and prefix must match onSaveInstanceState exactly, or every flag falls back to its
     * default.
     */
    override fun restoreState(savedInstanceState: Bundle) {
        val fragmentName = javaClass.simpleName
        selectMode = savedInstanceState.getBoolean(fragmentName + KEY_IN_SELECT_MODE, false)
        showZoom = savedInstanceState.getBoolean(fragmentName + KEY_SHOW_ZOOM, false)
        sharePosition = savedInstanceState.getInt(fragmentName + KEY_SHARE_POSITION)
        showSetPinFragment = savedInstanceState.getBoolean(fragmentName + KEY_SHOW_SET_PIN_FRAGMENT)
    }

    override val isSelectMode: Boolean
        get() = selectMode

    /**
     * Picker mode follows showZoom, which postSelectionMode keeps equal to the selection mode.
     */
    override fun isPickerMode(): Boolean {
        return showZoom
    }

    /**
     * Keeps the bar's shown selection in step with the base class's selection after each change.
     */
    override fun updateSelection() {
        super.updateSelection()
        mSelectBottomControlBar.updateSelectedItems(selectedItems)
    }

    override fun hasScrollBar(): Boolean {
        return true
    }

    /**
     * Subclasses can override this to supply their own bar callbacks, and share() and delete() go
     * through it too, so an override also changes those.
     */
    open fun getBottomControlCallback(): SplicingLayout = mBottomControlCallback

    private val mBottomControlCallback = object : SplicingLayout {
        override fun onMoveClick() {
            // Move and copy only open the album picker here, and onActivityResult does the work
            // once it sees this request code with a picked album.
            openAlbumPicker(REQUEST_CODE_MOVE)
        }

        override fun onCopyClick() {
            openAlbumPicker(REQUEST_CODE_COPY)
        }

        override fun onDeleteClick() {
            val context = this@BaseControlMediaFragment.context
            if (context != null) {
                // The dialog's boolean becomes the total argument of deleteSelected, which picks
                // trash versus permanent delete.
                DeleteConfirmDialog.show(context, showRecyclerCheck) { deleteSelected(it) }
            }
        }

        // Items whose contentUri is null are skipped. With no context the list stays empty, yet
        // shareMedia is still called with it.
        override fun onShareClick() {
            val list = mutableListOf<Uri>()
            val context = this@BaseControlMediaFragment.context
            if (context != null) {
                selectedItems.forEach {
                    val contentUri = it.contentUri(context)
                    if (contentUri != null) {
                        list.add(contentUri)
                    }
                }
            }
            this@BaseControlMediaFragment.shareMedia(ArrayList<android.os.Parcelable>(list))
        }

        override fun onEditClick() {

        }

        override fun onRenameClick() {

        }

        override fun onDetailsClick() {

        }

        // No dialog is shown here, and the progress observer opens it when the view model reports
        // a start.
        override fun onFavoriteChanged(enable: Boolean) {
            mProgressDialog.setMessage(R.string.simple_gallery_favorites)
            galleryViewModel.setFavorite(selectedItems, enable)
        }

        override fun onMoreClick(v: View) {
            // Does nothing once the fragment is detached from its activity.
            val ac = this@BaseControlMediaFragment.activity ?: return
            val context = ac.createPopupContext()

            val popupMenu = PopupMenu(context, v).apply {
                inflate(
                    if (mFragmentCallback.hasPrivateMenu()) {
                        R.menu.menu_select_bottom_more
                    } else {
                        R.menu.menu_select_bottom_more_no_private
                    }
                )
                setOnMenuItemClickListener(mMenuItemClickListener)
            }
            popupMenu.show()
        }

        // The editor opens only when an activity is attached and CallbackProxyHolder.callbackProxy
        // is set, and select mode ends in every case. Items whose uri is null are dropped from the
        // list passed to the editor.
        override fun onCollageClick() {
            val context: Context? = this@BaseControlMediaFragment.context
            val mediaItems: MutableList<MediaItem> = selectedItems
            val activity = this@BaseControlMediaFragment.activity
            if (activity != null) {
                val generatedCGalleryCallbackProxy = CallbackProxyHolder.callbackProxy
                if (generatedCGalleryCallbackProxy != null) {
                    generatedCGalleryCallbackProxy.cGalleryCallback
                    val uriList = mediaItems.mapNotNull { it.uri as Uri? }
                    PhotoEditorLauncher.Builder(activity).apply {
                        editorType = "poster"
                        imageUris = ArrayList(uriList)
                        newMultiple = true
                        immersiveStatusBar = true
                    }.build().launch()
                }
            }
            exitSelectMode()
        }
    }

    /**
     * Only menuMakePrivate is consumed (returns true), and any other item returns false so it is
     * not handled here.
     */
    val mMenuItemClickListener = PopupMenu.OnMenuItemClickListener { item ->
        when (item.itemId) {
            R.id.menuMakePrivate -> {
                val makePrivate: () -> Unit = {
                    val context: Context? = activity
                    if (context != null) {
                        val applicationContext = context.applicationContext
                        // A stored private password means the PIN is already set, so encryption
                        // starts at once. Otherwise an AppCompatActivity host gets a PinFragment
                        // in setting mode, and privateLockCallback, its listener, encrypts when
                        // onPrivateEncryptRequested is called.
                        if (PrefsManager.factory.getInstance(applicationContext).sharedPreferences
                                .getString("key_prefs_private_password", null) != null
                        ) {
                            mProgressDialog.setMessage(R.string.cgallery_private_encrypting)
                            galleryViewModel.encryptItems(selectedItems, mediaOperationCallback)
                        } else if (context is AppCompatActivity) {
                            // Open private space settings
                            showSetPinFragment = true
                            val fragment = PinFragment()
                            fragment.isSettingPin = true
                            fragment.listener = privateLockCallback
                            context.addFragmentInActivity(
                                fragment,
                                R.id.child_fragment_container,
                                PinFragment::class.simpleName
                            )
                        }
                    }
                }
                makePrivate()
                true
            }

            else -> false
        }
    }

    /**
     * With scoped storage, total trashes through trashMediaFiles, and otherwise requestDelete is
     * answered through REQUEST_CODE_DELETE_ARCHIVE, whose result deletes via the view model.
     * Without scoped storage the view model moves to the recycle bin or deletes right away.
     */
    fun deleteSelected(total: Boolean) {
        selectedItems2.clear()
        selectedItems2.addAll(selectedItems)
        if (AndroidVersionChecker.isScopedStorage()) {
            if (total) {
                trashMediaFiles(selectedItems2)
            } else {
                requestDelete(selectedItems2, REQUEST_CODE_DELETE_ARCHIVE)
            }
        } else {
            mProgressDialog.setMessage(R.string.fenvaro_waiting_deleting)
            if (total) {
                galleryViewModel.moveToRecycleBin(selectedItems2)
            } else {
                galleryViewModel.deleteItems(selectedItems2)
            }
        }
    }

    /** The select bar's share and delete, for a host's own select bar. */
    fun share() = getBottomControlCallback().onShareClick()

    fun delete() = getBottomControlCallback().onDeleteClick()

    /**
     * Same as share().
     */
    fun shareSelected() = share()

    /** The source of the media shown (0 the media store), as the album screens' loaders take it. */
    val sourceId get() = getSourceType()
    /**
     * These accessors read the lateinit fields, so they throw before onViewCreated.
     */
    val selectBottomControlBar get() = mSelectBottomControlBar
    val progressDialog get() = mProgressDialog

    /**
     * The extras are written into the fragment's own arguments bundle when one exists, so these
     * keys remain on it afterwards. supportMoviesDir is true only if no ImageItem is selected: two
     * videos give true, and one image plus videos gives false.
     */
    fun openAlbumPicker(requestCode: Int) {
        val intent = Intent(context, GalleryPickerActivity::class.java)
        intent.putExtras((arguments ?: Bundle()).apply {
            val hasImageItem = selectedItems.any { it is ImageItem }
            putBoolean("supportMoviesDir", !hasImageItem)
            putBoolean("key-select-album", true)
            remove("key-album-name")
        })
        startActivityForResult(intent, requestCode, null)
    }

    /**
     * showZoom mirrors the selection mode, and the bar is shown only while selecting.
     */
    override fun postSelectionMode(isSelectionMode: Boolean) {
        super.postSelectionMode(isSelectionMode)
        selectMode = isSelectionMode
        showZoom = isSelectionMode
        mSelectBottomControlBar.visibility = if (isSelectionMode) View.VISIBLE else View.GONE
    }

    /**
     * When the item at the position is not a MediaItem, only the position and view are recorded.
     * Otherwise Glide is paused, the item and position are published, and the detail screen opens
     * with the item's id as the shared-element name.
     */
    override fun onItemClick(v: View, position: Int) {
        sharePosition = position
        clickedView = v
        if (activity != null) {
            val currentPosition = sharePosition
            val context = activity
            if (context != null) {
                val content = adapter.getItem(currentPosition)
                if (content is MediaItem) {
                    Glide.with(this).pauseRequestsRecursive()
                    val intent = Intent(context, mFragmentCallback.getDetailActivityClass())
                    publishSelectedItems(content)
                    publishPosition(currentPosition)
                    val fromFragment = this::class.simpleName
                    // As in openAlbumPicker, the item and source fragment name are written into
                    // this fragment's own arguments when present.
                    val args = arguments ?: Bundle()
                    args.putParcelable(KEY_ARGUMENT_ITEMS, content)
                    args.putString(KEY_ARGUMENT_FROM_FRAGMENT, fromFragment)
                    intent.putExtras(args)
                    startActivityForResult(intent, REQUEST_CODE_DETAIL,
                        ActivityOptionsCompat.makeSceneTransitionAnimation(context,
                            androidx.core.util.Pair(v, content.id.toString())).toBundle())
                    galleryViewModel.markViewed(content)
                    CallbackProxyHolder.callbackProxy?.let { proxy ->
                        proxy.cGalleryCallback
                        context.applicationContext
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored, so a cancelled request leaves the selection
        // and select mode as they were.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_MOVE -> {
                    data?.getParcelableExtra<AlbumItem>(KEY_RESULT_PICK_ALBUM)
                        ?.let { selectedAlbum ->
                            pickedAlbum = selectedAlbum
                            mProgressDialog.setMessage(R.string.fenvaro_waiting_moving)
                            selectedItems2.clear()
                            selectedItems2.addAll(selectedItems)
                            // On scoped storage the move waits for requestWrite's result. If the
                            // request throws a RuntimeException, it is logged and the move is
                            // dropped.
                            if (AndroidVersionChecker.isScopedStorage()) {
                                try {
                                    requestWrite(selectedItems2, REQUEST_CODE_MOVE_SCOPED_STORAGE)
                                } catch (e: RuntimeException) {
                                    Log.e(TAG, "Request modify permission failed: $e")
                                }

                            } else {
                                galleryViewModel.moveItems(selectedAlbum,
                                    selectedItems2,
                                    mediaOperationCallback)
                            }
                        }
                }

                REQUEST_CODE_COPY -> {
                    data?.getParcelableExtra<AlbumItem>(KEY_RESULT_PICK_ALBUM)
                        ?.let {
                            mProgressDialog.setMessage(R.string.fenvaro_waiting_copying)
                            // Copy uses the live selection rather than the selectedItems2
                            // snapshot.
                            galleryViewModel.copyItems(it, selectedItems)
                        }
                }

                REQUEST_CODE_MOVE_SCOPED_STORAGE -> {
                    // If no album was kept, nothing happens and select mode stays on.
                    pickedAlbum?.let {
                        galleryViewModel.moveItems(it, selectedItems2, mediaOperationCallback)
                        exitSelectMode()
                    }
                }

                REQUEST_CODE_DELETE_SCOPED_STORAGE -> {
                    if (AndroidVersionChecker.isScopedStorage()) {
                        galleryViewModel.trashItems(selectedItems2)
                    }
                    exitSelectMode()
                }

                REQUEST_CODE_TRASH_SCOPED_STORAGE -> {
                    // Reached after onMediaDeleteRequested's requestDelete, and the view model
                    // then confirms the move to private for the snapshot.
                    galleryViewModel.confirmMoveToPrivate(selectedItems2)
                    exitSelectMode()
                }

                REQUEST_CODE_DELETE_ARCHIVE -> {
                    galleryViewModel.deleteItems(selectedItems2)
                    exitSelectMode()
                }
            }
        }
    }

    /**
     * A host activity that implements MediaFragmentCallback takes precedence over the fragment
     * implementing it itself.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is MediaFragmentCallback) {
            mFragmentCallback = activity as MediaFragmentCallback
        } else if (this is MediaFragmentCallback) {
            mFragmentCallback = this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, the recycler check stays off and the collage button stays on.
        arguments?.let {
            showRecyclerCheck = it.getBoolean("key-show-recycler_check", false)
            showCollageButton = it.getBoolean("key-show-collage-btn", true)
        }
    }

    /**
     * Only onPrivateEncryptRequested acts, and the other answers are fixed.
     */
    private val privateLockCallback = object : PrivateLockListener {
        override fun onPrivateEncryptRequested() {
            showSetPinFragment = false
            mProgressDialog.setMessage(R.string.cgallery_private_encrypting)
            galleryViewModel.encryptItems(selectedItems, mediaOperationCallback)
        }

        override fun isLockFragmentShowing(): Boolean {
            return false
        }

        override fun isPrivateEnabled(): Boolean? {
            return false
        }

        override fun getLockFragment(): Fragment? {
            return null
        }
    }

    /**
     * Receives results of moveItems and encryptItems.
     */
    private val mediaOperationCallback = object : MediaListObserver {
        override fun onMediaMoved(oldList: List<MediaItem>, newList: List<MediaItem>) {
            if (AndroidVersionChecker.isScopedStorage()) {
                // The success toast appears only when the moved list matches the snapshot size: 4
                // selected and 4 moved shows it, and 3 of 4 does not. Select mode was already left
                // in onActivityResult.
                if (oldList.size == selectedItems2.size) {
                    context?.let {
                        Toast
                            .makeText(it, R.string.simple_gallery_moving_success, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                if (mProgressDialog.isShowing) {
                    mProgressDialog.dismiss()
                }
            } else {
                exitSelectMode()
                galleryViewModel.replaceItems(oldList, newList)
            }
        }

        // On scoped storage the deletion waits for requestDelete, answered through
        // REQUEST_CODE_TRASH_SCOPED_STORAGE, and otherwise the list is updated at once.
        override fun onMediaDeleteRequested(mediaList: List<MediaItem>) {
            selectedItems2.clear()
            selectedItems2.addAll(mediaList)

            if (AndroidVersionChecker.isScopedStorage()) {
                requestDelete(selectedItems2, REQUEST_CODE_TRASH_SCOPED_STORAGE)
            } else {
                galleryViewModel.updateMediaList(selectedItems2)
                exitSelectMode()
            }
        }

        override fun onMediaRestored(mediaList: List<MediaItem>) {

        }

        override fun onMediaItemChanged(item: MediaItem) {

        }
    }

    /**
     * Each request code is distinct so onActivityResult can tell the results apart.
     */
    companion object {
        const val DEFAULT_REQUEST_CODE = 0

        private const val KEY_IN_SELECT_MODE = "key-in-select-mode"
        private const val KEY_SHOW_ZOOM: String = "key-show-zoom"
        private const val KEY_SHARE_POSITION = "key-share-position"
        private const val KEY_SHOW_SET_PIN_FRAGMENT: String = "key-show-set-pin-fragment"
        private const val KEY_RESULT_PICK_ALBUM = "key-result-pick-album"
        private const val KEY_ARGUMENT_ITEMS = "args-items"
        private const val KEY_ARGUMENT_FROM_FRAGMENT = "args-from-fragment"

        private const val REQUEST_CODE_DETAIL = 1
        private const val REQUEST_CODE_DELETE_ARCHIVE = 2
        private const val REQUEST_CODE_DELETE_SCOPED_STORAGE = 4
        private const val REQUEST_CODE_TRASH_SCOPED_STORAGE = 5
        private const val REQUEST_CODE_MOVE_SCOPED_STORAGE = 8
        private const val REQUEST_CODE_MOVE = 9
        private const val REQUEST_CODE_COPY = 16

        private const val TAG = "BaseControlMediaFragment"
    }
}
