/*
 * Shows one cutout media item with a toolbar and a bottom control bar, and turns their buttons and
 * popup-menu choices into share, edit, delete, rename, print, wallpaper and save-to-gallery
 * actions. The fragment reads fileSourceType from its arguments in onCreate, and that value picks
 * both the delete path and the popup menu. On scoped storage, delete and rename first ask for
 * permission through request codes 2 and 3, and onActivityResult finishes the operation. Rename
 * keeps the new name and path in fields until that result comes back.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.cutout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import com.fenvaro.photos.gallery.simple.viewmodel.SimpleDetailViewModel
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar
import common.AndroidVersionChecker
import ib.MediaInfoDialog as ExtraInfoFragment
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import o9.IGeneralOperationCallback
import app.gallery.util.createPopupContext
import app.gallery.util.editMedia
import app.gallery.util.printMedia
import app.gallery.util.requestDelete
import app.gallery.util.requestWrite
import app.gallery.util.setAsWallpaper
import app.gallery.util.shareUri
import qa.DetailBottomControlListener
import qa.OnItemUpdateListener
import gift.GiftUtils
import sa.MediaDialogs as DialogUtils
import sa.MediaInfoFormatter
import gift.GiftUtils as AppInstallChecker
import gift.GiftConfig

/**
 * Shown inside BaseDetailFragment, which calls the overridden hooks to get its layout and its bar
 * containers.
 */
class CutoutDetailFragment : BaseDetailFragment() {
    /**
     * Scoped to the host activity, so every fragment in that activity shares this view model
     * instance.
     */
    private val viewModel by activityViewModels<SimpleDetailViewModel>()
    /**
     * Posts to the main looper, so closeWindow runs on the main thread whichever thread calls the
     * operation callback.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the value from onCreate's arguments and stays 0 when the key is missing; 0 selects
     * requestDelete on scoped storage and the camera menu, any other value deletes directly and
     * uses the app cache menu.
     */
    private var fileSourceType = 0
    private val mediaUpdateListener = MediaUpdateListener(this)
    /**
     * Passed to saveToGallery; success and failure both close the detail window.
     */
    private val operationCallback = object : IGeneralOperationCallback {
        override fun onOperationSuccess() {
            mainHandler.post {
                closeWindow()
            }
        }

        override fun onOperationFailed() {
            mainHandler.post {
                closeWindow()
            }
        }
    }

    private lateinit var mToolbar: Toolbar
    private lateinit var mTitle: TextView
    private lateinit var mSubtitle: TextView
    private lateinit var mBottomControlBar: DetailBottomControlBar
    /**
     * Both set only in the scoped-storage rename branch just before requestWrite, and read back in
     * onActivityResult for request code 3.
     */
    private lateinit var mNewItemName: String
    private lateinit var mNewItemPath: String

    override fun getBottomBarContainer(): ViewGroup {
        return mBottomControlBar
    }

    override fun getToolbarContainer(): ViewGroup {
        return mToolbar
    }

    override fun isBottomBarEnabled(): Boolean {
        return true
    }

    override fun isToolbarEnabled(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_detail_cutout
    }

    override fun initViews(view: View) {
        mToolbar = view.findViewById(R.id.camera_simple_detail_toolbar)
        mToolbar.setNavigationOnClickListener {
            closeWindow()
        }
        // GiftUtils and AppInstallChecker are the same class under two names, so both checks go to
        // GiftUtils.
        if (AppInstallChecker.isGiftAllowed(mToolbar.context) && !GiftUtils.isGiftDisabled()) {
            activity?.let { activity ->
                val giftMenu: MenuItem =
                    mToolbar.menu.findItem(R.id.ml_menu_gift)
                val giftActionView = giftMenu.actionView as GiftSwitchView
                // Registered as a lifecycle observer so the switch view gets this fragment's
                // lifecycle events.
                lifecycle.addObserver(giftActionView)
                // 绑定
                GiftUtils.bindGiftMenu(
                    activity,
                    giftMenu,
                    giftActionView
                )
                // The item is bound first and then shown or hidden by GiftConfig, so binding
                // happens even when it ends up hidden.
                giftMenu.isVisible = GiftConfig.isGiftVisible()
            }
        }
        mTitle = view.findViewById(R.id.tv_title)
        mSubtitle = view.findViewById(R.id.tv_subtitle)
        mBottomControlBar = view.findViewById(R.id.camera_simple_detail_bottom_bar)
        // mBottomControlCallback is a property set at construction, so it is ready when initViews
        // runs.
        mBottomControlBar.setMCallback(mBottomControlCallback)
    }

    override fun showControls() {
        // While controlsLocked is set, showControls and hideControls leave the bars as they are.
        if (!controlsLocked) {
            mToolbar.visibility = View.VISIBLE
            mBottomControlBar.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed permission requests end here, so no delete or rename takes place.
        if (Activity.RESULT_OK != resultCode) return
        val mediaItem = getCurrentMediaItem() ?: return
        when (requestCode) {
            // Code 2 comes from onDeleteClick's requestDelete; the delete runs only when scoped
            // storage is still enforced.
            2 -> {
                if (AndroidVersionChecker.isScopedStorageEnforced()) {
                    viewModel.deleteItems(
                        arrayListOf(
                            mediaItem
                        )
                    )
                }
            }
            // Code 3 comes from the rename menu's requestWrite and uses the name and path saved
            // before that request.
            3 -> {
                viewModel.renameItem(
                    mediaItem,
                    mNewItemName,
                    mNewItemPath,
                    mediaUpdateListener
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            fileSourceType = it.getInt("key-file-source-type")
        }
    }

    override fun hideControls() {
        if (!controlsLocked) {
            mToolbar.visibility = View.GONE
            mBottomControlBar.visibility = View.GONE
        }
    }
    
    /**
     * A null item leaves the title unchanged; post puts the text update on the title view's
     * message queue.
     */
    override fun updateTitle(mediaItem: MediaItem?) {
        mediaItem ?: return
        mTitle.post { 
            mTitle.text = mediaItem.displayName
            mSubtitle.text = MediaInfoFormatter.formatSubtitle(mediaItem)
        }
    }
    
    private val mBottomControlCallback = object : DetailBottomControlListener {
        override fun onStateChanged(isFullScreen: Boolean) {

        }

        override fun onAddClick() {

        }

        // Opens the editor for the current item; nothing happens when there is none.
        override fun onEditClick() {
            getCurrentMediaItem()?.let {
                arguments?.getInt("key-editor_code")
                this@CutoutDetailFragment.editMedia(it)
            }
        }

        override fun onPreviewClick() {
        }

        override fun onShareClick() {
            context?.let { context ->
                getCurrentMediaItem()?.let {
                    this@CutoutDetailFragment.shareUri(it.getUri(context), it.mimeType)
                }
            }
        }

        override fun onDeleteClick() {
            context?.let {
                // The lambda runs only after the user confirms, and it reads the current item at
                // that moment, not when the button was pressed.
                DialogUtils.showDeleteDialog(it, false) {
                    getCurrentMediaItem()?.let { mediaItem ->
                        val mediaItems = arrayListOf(mediaItem)
                        // Example: scoped storage with fileSourceType 0 asks the system for delete
                        // consent with code 2, while fileSourceType 1 deletes straight through the
                        // view model.
                        if (AndroidVersionChecker.isScopedStorageEnforced() && fileSourceType == 0) {
                            this@CutoutDetailFragment.requestDelete(mediaItems, 2)
                        } else {
                            viewModel.deleteItems(mediaItems)
                        }
                    }
                }
            }
        }

        override fun onMoreClick(anchor: View) {
            activity?.let {
                val popupMenu = PopupMenu(it.createPopupContext(), anchor)
                // The menu file chosen here decides which action ids handleMenuItemClick can
                // receive.
                if (fileSourceType == 0) {
                    popupMenu.inflate(R.menu.menu_camera_simple_detail_more)
                } else {
                    popupMenu.inflate(R.menu.menu_cutout_app_cache_detail_more)
                }
                popupMenu.setOnMenuItemClickListener(mMenuItemClickListener)
                popupMenu.show()
            }
        }

        override fun onCancelClick() {

        }
    }

    /**
     * Always returns true, so every click counts as handled, even for ids that handleMenuItemClick
     * does not match.
     */
    private val mMenuItemClickListener = PopupMenu.OnMenuItemClickListener {
        handleMenuItemClick(this, it)
        true
    }

    /**
     * Copies the renamed name and path into the item on screen, but only when its id matches; if a
     * different item is showing, nothing changes.
     */
    class MediaUpdateListener(private val fragment: CutoutDetailFragment) : OnItemUpdateListener {
        override fun onItemUpdated(mediaItem: MediaItem) {
            fragment.getCurrentMediaItem()?.let {
                if (mediaItem.id == it.id) {
                    it.displayName = mediaItem.displayName
                    it.path = mediaItem.path
                }
            }
        }

    }

    companion object {
        const val DEFAULT_CODE = 0

        @JvmStatic
        fun handleMenuItemClick(fragment: CutoutDetailFragment, item: MenuItem?) {
            val mediaItem = fragment.getCurrentMediaItem() ?: return
            when (item?.itemId) {
                R.id.cgallery_detail_action_info -> {
                    // The info dialog gets the item as a parcelable under "media_item" and is
                    // shown in the child fragment manager, tagged with its class name.
                    val extraInfoFragment = ExtraInfoFragment()
                    val args = Bundle()
                    args.putParcelable("media_item", mediaItem)
                    extraInfoFragment.arguments = args
                    extraInfoFragment.show(
                        fragment.childFragmentManager,
                        ExtraInfoFragment::class.simpleName
                    )
                }

                R.id.cgallery_detail_action_rename -> {
                    fragment.context?.let {
                        DialogUtils.showRenameDialog(it, mediaItem) { newName, newPath ->
                            val mediaItems = arrayListOf(mediaItem)
                            // On scoped storage the rename waits for write permission (code 3) and
                            // finishes in onActivityResult; otherwise it renames at once with the
                            // same listener.
                            if (AndroidVersionChecker.isScopedStorageEnforced()) {
                                fragment.mNewItemName = newName
                                fragment.mNewItemPath = newPath
                                fragment.requestWrite(mediaItems, 3)
                            } else {
                                fragment.viewModel.renameItem(
                                    mediaItem,
                                    newName,
                                    newPath,
                                    fragment.mediaUpdateListener,
                                )
                            }
                        }
                    }
                }
                R.id.cgallery_detail_action_print -> {
                    fragment.activity?.printMedia(mediaItem)
                }
                R.id.cgallery_detail_action_setAs -> {
                    fragment.setAsWallpaper(mediaItem)
                }
                R.id.cgallery_detail_action_save_to_gallery -> {
                    // The save path comes from the arguments and is null when "key-save-path" was
                    // not passed; the callback closes the window after the save ends.
                    val path = fragment.arguments?.getString("key-save-path")
                    fragment.viewModel.saveToGallery(mediaItem, path, fragment.operationCallback)
                }
            }
        }
    }
}
