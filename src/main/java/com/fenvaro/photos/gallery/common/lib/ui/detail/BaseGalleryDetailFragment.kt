/*
 * Detail pager screen for images, videos and private-album items. initView builds the toolbar,
 * bottom control bar, video thumbnail strip and a drag-up info sheet, and bindItem refreshes them
 * each time the pager lands on an item. Taps from the bottom bar callback and the popup and
 * toolbar menus become DetailViewModel calls; on Android R and later, writes first go through
 * requestWrite or requestTrash with a request code, and onActivityResult finishes the matching
 * operation on the item current at that moment. Results return through DetailMediaCallback, and
 * the slide show runs on the GestureLayer created in initView, which must run before any
 * slide-show call.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import callback.MediaOperationCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.prefs.PrefsManager
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.common.lib.ui.picker.GalleryPickerActivity
import com.fenvaro.photos.gallery.common.lib.viewmodel.DetailViewModel
import com.fenvaro.photos.gallery.common.lib.widget.GalleryDetailBottomControlBar
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController
import com.fenvaro.photos.gallery.simple.widget.video.frame.VideoThumbnailView
import common.AndroidVersionChecker
import common.TimeFormatUtils
import app.gallery.detail.RestrictedDetailFragment
import helpers.FlymeHelper
import gb.ScreenUtils
import gb.getFormatSize
import ib.MediaInfoDialog
import java.io.File
import java.util.Collections
import androidx.print.PrintHelper as PhotoPrinter
import kotlin.math.abs
import kotlin.math.min
import proxy.CallbackProxyHolder
import slideshow.SlideShowController as GestureLayer
import slideshow.SlideShowCallback
import slideshow.SlideShowSettings as SlideShowString
import state.GalleryStateHolder
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.apache.commons.lang3.time.DateFormatUtils
import app.gallery.util.createPopupContext
import app.gallery.util.editMedia
import app.gallery.util.isLandscape
import app.gallery.util.requestTrash
import app.gallery.util.requestWrite
import app.gallery.util.shareUri
import qa.DetailBottomControlListener
import gift.GiftUtils
import sa.MediaDialogs
import gift.GiftConfig
import sa.MediaDialogs as PrivacyDialogs

/**
 * 详情页面，可以查看图片、视频、隐私保险箱item
 */
abstract class BaseGalleryDetailFragment : BaseDetailFragment() {
    /**
     * JvmName renames the generated getter so it does not clash on the JVM with the explicit
     * getDetailViewModel() below; both return the same activity-scoped instance.
     */
    @get:JvmName("detailViewModelOf")
    val detailViewModel by activityViewModels<DetailViewModel>()

    fun getDetailViewModel() = detailViewModel

    private lateinit var mToolbar: Toolbar
    private lateinit var mTitle: TextView
    private lateinit var mSubTitle: TextView
    private lateinit var mBottomControlBar: GalleryDetailBottomControlBar
    private lateinit var mToolbarGradientView: View
    private lateinit var mBottomGradientView: View
    private lateinit var mLabel: AppCompatTextView

    //视频相关控件
    private lateinit var mPlayBtn: AppCompatImageView
    private lateinit var mVideoProgressLayout: ViewGroup

    //视频总时长
    private lateinit var mVideoTotalTimeView: TextView

    //视频当前时长
    private lateinit var mVideoCurrentTimeView: TextView
    /**
     * Duration of the bound video in milliseconds, taken from the item in bindItem; it feeds the
     * total-time label, the thumbnail count and the scroll-to-time mapping.
     */
    private var videoDuration: Long = 0
    /**
     * True while the user drives the thumbnail strip: onVideoProgress then leaves the strip alone
     * and the scroll listener writes the time label instead. bindItem, onVideoSeekStart and
     * onVideoSeekEnd set it; only onVideoPlay clears it.
     */
    private var isVideoSeekingByUser: Boolean = false
    private var isControlsHidden: Boolean = false
    private lateinit var mVideoThumbView: VideoThumbnailView
    private lateinit var videoTimeLayout: View
    /**
     * Total pixel width of all thumbnails, item width times thumbnail count; this length maps
     * linearly onto the video's duration in both directions.
     */
    private var videoThumbItemWidthSum = 0

    /**
     * Name and path held across the write-permission round trip of request code 3.
     * onActivityResult reads them, so renameItem must have set them first or the lateinit read
     * throws.
     */
    private lateinit var mNewItemName: String
    private lateinit var mNewItemPath: String
    lateinit var mSlideControl: GestureLayer
    /**
     * Destination album for a move that waits on request code 8; set together with selectedItems
     * when an album is picked under code 9.
     */
    private var targetAlbum: AlbumItem? = null
    /**
     * Items of the pending move. onMediaMoved compares its size with the moved list on R and
     * later.
     */
    val selectedItems = ArrayList<MediaItem>()
    /**
     * The "key_screen_flip" preference read in onAttach, -1 when unset. A value of 0 turns the
     * flip button from a lock toggle into a force-the-other-orientation switch.
     */
    private var screenFlipMode: Int = -1
    /**
     * True when the system auto-rotate setting is off. It is read once in onAttach, so a change
     * made while this screen is open is not seen.
     */
    private var isAutoRotateOff: Boolean = true
    /**
     * Whether the orientation is pinned to its current value. Saved in onSaveInstanceState and
     * restored in onCreate, so it survives recreation of the fragment.
     */
    private var isScreenLocked: Boolean = false
    private lateinit var mSharePreferenceManager: PrefsManager
    private var flipRotateIcon: Drawable? = null
    private var flipUnlockIcon: Drawable? = null
    private var isFullScreen: Boolean = false
    private var statusBarBackgroundView: View? = null
    /**
     * From the "key-show-recycler_check" argument and passed straight to the delete dialog.
     */
    private var hasDragOffset: Boolean = false
    private lateinit var mMuteBtn: AppCompatImageView
    private var isVideoMuted = false
    /**
     * True when a CGallery callback is registered; only then does bindItem show the ad badge on
     * the edit button, and only for videos.
     */
    private var isAdEnabled: Boolean = false
    private var isEditorButtonShown = true

    // 底部拖动布局
    private lateinit var mDragBottomLayout: ViewGroup
    private lateinit var mDragAddLabel: TextView
    private lateinit var mDragTime: TextView
    private lateinit var mDragName: TextView
    private lateinit var mDragSize: TextView
    private lateinit var mDragPath: TextView
    private lateinit var mDragDetailLayout: View
    /**
     * Negative distance the info sheet travels, set by updateDragOffset and handed back by
     * onDragCollapsed.
     */
    private var dragOffset: Float = 0f
    private var isDragging = false
    private var addLabelMenuItem: MenuItem? = null
    private lateinit var mToolbarTopView: View
    private lateinit var mTopView: ViewGroup

    /**
     * Bottom-bar taps. Each handler that opens a dialog looks the item up again when the dialog is
     * confirmed, so it acts on whatever page is current at that moment.
     */
    private val mBottomControlCallback = object : DetailBottomControlListener {
        override fun onDeleteClick() {
            context?.let { ctx ->
                MediaDialogs.showDeleteDialog(ctx, hasDragOffset) {
                    getMediaItemOrNull()?.let { item ->
                        val items = arrayListOf(item)
                        // On R and later the delete waits for user-granted write access; request
                        // code 2 makes onActivityResult call delete after approval. Before R it
                        // deletes at once.
                        if (AndroidVersionChecker.isAtLeastR()) {
                            requestWrite(this@BaseGalleryDetailFragment, items, 2)
                        } else {
                            detailViewModel.delete(items)
                        }
                    }
                }
            }
        }

        override fun onMoreClick(view: View) {
            val activity = activity ?: return
            val mediaItem = getMediaItemOrNull() ?: return
            val popupMenu = PopupMenu(createPopupContext(activity), view)
            popupMenu.inflate(getMenuResId(mediaItem))
            popupMenu.setOnMenuItemClickListener(mPopupMenuItemClickListener)
            val menu = popupMenu.menu
            // 幻灯片放映图标是否显示
            menu.findItem(R.id.cgallery_detail_action_slideShow).isVisible = mediaItems.size > 1
            addLabelMenuItem = menu.findItem(R.id.cgallery_detail_action_add_label)
            // 标签文字判断
            if (!TextUtils.isEmpty(mediaItem.label)) {
                // An item that already has a label gets the edit wording instead of the add
                // wording.
                addLabelMenuItem?.title = getString(R.string.music_eq_edit_tags)
            } else {
                addLabelMenuItem?.title = getString(R.string.video_editor_setting_addtags_title)
            }
            popupMenu.show()
        }

        override fun onFavoriteClick(favorited: Boolean) {
            val mediaItem = getMediaItemOrNull() ?: return
            detailViewModel.favorite(arrayListOf(mediaItem), favorited)
        }

        override fun onScreenFlipClick() {
            //切换横竖屏
            toggleScreenRotateMode()
        }

        override fun onRecoverClick() {
            // On R and later recovery starts with requestTrash and returns early; the confirmation
            // dialog is used only before R.
            if (AndroidVersionChecker.isAtLeastR()) {
                val mediaItem = getMediaItemOrNull()
                if (mediaItem != null) {
                    requestTrash(this@BaseGalleryDetailFragment, arrayListOf(mediaItem))
                }
                return
            }
            context?.let { ctx ->
                PrivacyDialogs.showRecoverDialog(ctx) {
                    getMediaItemOrNull()?.let { item ->
                        detailViewModel.restore(arrayListOf(item))
                    }
                }
            }
        }

        override fun onEditClick() {
            getMediaItemOrNull()?.let { mediaItem ->
                arguments?.getInt("key-editor_code")
                editMedia(this@BaseGalleryDetailFragment, mediaItem)
                context
            }
        }

        override fun onShareClick() {
            context?.let { ctx ->
                getMediaItemOrNull()?.let { mediaItem ->
                    detailViewModel.setShareItem(mediaItem)
                    shareUri(this@BaseGalleryDetailFragment, mediaItem.getShareUri(ctx), mediaItem.mimeType)
                }
            }
        }

        override fun onDecryptClick() {
            context?.let { ctx ->
                PrivacyDialogs.showDecryptDialog(ctx) {
                    getMediaItemOrNull()?.let { item ->
                        if (AndroidVersionChecker.isAtLeastR()) {
                            // Request code 7 makes onActivityResult clear isPrivate, decrypt and
                            // remove from the private album, the same three steps the else branch
                            // runs at once.
                            requestWrite(this@BaseGalleryDetailFragment, arrayListOf(item), 7)
                        } else {
                            item.isPrivate = false
                            detailViewModel.decrypt(arrayListOf(item))
                            detailViewModel.removeFromPrivate(arrayListOf(item))
                        }
                    }
                }
            }
        }
    }

    // 气泡菜单item点击事件的listener
    private val mPopupMenuItemClickListener = PopupMenu.OnMenuItemClickListener { menuItem ->
        val item = getMediaItemOrNull()
        // With no current item nothing runs, but the click is still reported as handled.
        if (item != null) {
            when (menuItem.itemId) {
                R.id.cgallery_detail_action_setAsWallpaper -> setAsWallpaperItem(item)
                R.id.cgallery_detail_action_rename -> {
                    context?.let { ctx ->
                        MediaDialogs.showRenameDialog(ctx, item) { newName: String, newPath: String ->
                            renameItem(item, newName, newPath)
                        }
                    }
                }
                R.id.cgallery_detail_action_more_editor -> {
                    openEditor(item)
                    context
                }
                R.id.cgallery_detail_action_print -> printItem(item)
                R.id.cgallery_detail_action_info -> {
                    val dialog = MediaInfoDialog()
                    //数据传递
                    val bundle = Bundle()
                    bundle.putParcelable("media_item", item)
                    dialog.arguments = bundle
                    dialog.show(childFragmentManager, MediaInfoDialog::class.simpleName)
                }
                R.id.cgallery_detail_action_add_label -> addLabel(item)
                //开启侧边幻灯片
                R.id.cgallery_detail_action_slideShow -> startSlideShow()
                //移动至隐私空间
                R.id.cgallery_detail_action_move2Private -> moveToPrivate(item)
                R.id.cgallery_detail_action_copy2Album -> copyToAlbum(item)
                //移动至相册
                R.id.cgallery_detail_action_move2Album -> moveToAlbum(item)
            }
        }
        // Every click counts as handled, including ids with no branch above.
        true
    }

    //Toolbar菜单item点击事件listener
    private val mToolbarMenuItemClickListener = Toolbar.OnMenuItemClickListener { menuItem ->
        if (menuItem.itemId == R.id.cgallery_detail_action_scree_flip) {
            // Screen flip returns early. Every other id runs its branch below and then
            // onOtherMenuItemClick, whose result becomes the listener's return value.
            toggleScreenRotateMode()
            true
        } else {
            when (menuItem.itemId) {
                R.id.cgallery_detail_action_rename -> {
                    val ctx = context
                    if (ctx != null) {
                        getMediaItemOrNull()?.let { mediaItem ->
                            MediaDialogs.showRenameDialog(ctx, mediaItem) { newName: String, newPath: String ->
                                renameItem(mediaItem, newName, newPath)
                            }
                        }
                    }
                }
                R.id.cgallery_detail_action_more_editor -> {
                    getMediaItemOrNull()?.let { mediaItem -> openEditor(mediaItem) }
                }
                R.id.cgallery_detail_action_info -> {
                    getMediaItemOrNull()?.let { mediaItem ->
                        val dialog = MediaInfoDialog()
                        //数据传递
                        val bundle = Bundle()
                        bundle.putParcelable("media_item", mediaItem)
                        dialog.arguments = bundle
                        dialog.show(childFragmentManager, MediaInfoDialog::class.simpleName)
                    }
                }
            }
            // The ids handled above also reach this hook. The default returns false, so those
            // clicks are reported as not consumed unless a subclass overrides it.
            onOtherMenuItemClick(menuItem)
        }
    }

    /**
     * One callback instance passed to the view-model's rename and move calls, so results come back
     * to this fragment.
     */
    val viewModelCallback = DetailMediaCallback()
    /** Where moving items to the private album reports to. */
    val privateTarget get() = viewModelCallback
    /**
     * Setter and getter work on mSlideControl directly; reading before initView throws, because
     * the lateinit field is set there.
     */
    var slideControl: GestureLayer
        get() = mSlideControl
        set(value) {
            mSlideControl = value
        }
    val slideShowCallback get() = mSlideShowCallback

    /**
     * Receives view-model results; each override changes only this fragment's views or list.
     */
    inner class DetailMediaCallback : MediaOperationCallback {
        override fun onMediaListChanged(mediaList: List<MediaItem>) {
            updateMediaList(mediaList)
        }

        /**
         * Updates views only when the renamed item has the current item's id, so a rename that
         * ends after paging away changes no labels.
         */
        override fun onMediaRenamed(item: MediaItem) {
            val current = currentItem
            if (current != null && current.id == item.id) {
                current.path = item.path
                current.name = item.name
                mDragPath.text = item.path
                mDragName.text = item.name
                mTitle.text = item.name
            }
        }

        override fun onMediaMoved(oldList: List<MediaItem>, newList: List<MediaItem>) {
            // On R and later, the toast and update happen only when oldList has as many entries as
            // selectedItems. Before R the update always runs, and the toast needs both lists
            // non-empty.
            if (AndroidVersionChecker.isAndroidROrLater()) {
                if (oldList.size == selectedItems.size) {
                    Toast.makeText(context, R.string.simple_gallery_moving_success, Toast.LENGTH_SHORT).show()
                    detailViewModel.updateMovedMedia(oldList, newList)
                }
            } else {
                detailViewModel.updateMovedMedia(oldList, newList)
                if (oldList.isNotEmpty() && newList.isNotEmpty()) {
                    Toast.makeText(context, R.string.simple_gallery_moving_success, Toast.LENGTH_SHORT).show()
                }
            }
        }

        /**
         * Nothing to update here; the copy toast is shown in onActivityResult right after the copy
         * call.
         */
        override fun onMediaCopied(mediaList: List<MediaItem>) {
        }
    }

    /** Takes items that left the list shown (e.g. decrypted out of the private album) out of it. */
    fun updateMediaList(mediaList: List<MediaItem>) {
        // Set difference keeps the order of mediaItems and relies on MediaItem equality. Example:
        // shown [a, b, c] minus [b] publishes [a, c].
        GalleryStateHolder.detailItems.value = mediaItems - mediaList.toSet()
    }

    /**
     * Both handlers check immersive mode before toggling, so a repeated onStart or onStop does not
     * flip the controls back.
     */
    private val mSlideShowCallback = object : SlideShowCallback {
        override fun onStop() {
            if (isImmersiveMode) {
                controlsToggler.toggle()
                //解除屏幕常亮
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        override fun onStart() {
            if (!isImmersiveMode) {
                controlsToggler.toggle()
                //保持屏幕常亮
                activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    /**
     * On R and later the name and path wait in fields until request code 3 returns; before R the
     * rename runs at once, reporting to viewModelCallback.
     */
    fun renameItem(item: MediaItem, newName: String, newPath: String) {
        val items = arrayListOf(item)
        if (AndroidVersionChecker.isAtLeastR()) {
            mNewItemName = newName
            mNewItemPath = newPath
            requestWrite(this, items, 3)
        } else {
            detailViewModel.rename(item, newName, newPath, viewModelCallback)
        }
    }

    /**
     * Scrolls the strip by the same fraction of videoThumbItemWidthSum as progress is of duration.
     * Within the first half-screen of distance item 0 is shifted; after that, the distance past
     * the half-screen picks the item and the remainder is the offset. Example: sum 2000, progress
     * 30 s of 60 s gives 1000; with half-screen 540 and item width 100 the remaining 460 gives
     * position 5 and offset 60.
     */
    final override fun onVideoProgress(progress: Long, duration: Long) {
        if (!isVideoSeekingByUser) {
            mVideoCurrentTimeView.text = TimeFormatUtils.formatDuration(progress)
            val layoutManager = mVideoThumbView.layoutManager as LinearLayoutManager
            var videoItemScrollSum = videoThumbItemWidthSum * (progress * 1.0f / duration)
            val position: Int
            if (videoItemScrollSum <= mVideoThumbView.mHalfScreenWidth) {
                position = 0
            } else {
                val tempSum = videoItemScrollSum - mVideoThumbView.mHalfScreenWidth
                position = (tempSum / mVideoThumbView.mItemWidth).toInt() + 1
                videoItemScrollSum = tempSum % mVideoThumbView.mItemWidth
            }
            // A negative offset moves the chosen item left by the leftover pixels.
            layoutManager.scrollToPositionWithOffset(position, -videoItemScrollSum.toInt())
        }
    }

    /**
     * Shows the duration stored by bindItem from the item, not a value reported by the player.
     */
    final override fun onVideoDurationReady() {
        mVideoTotalTimeView.text = TimeFormatUtils.formatDuration(videoDuration)
    }

    /**
     * The pager position goes to GalleryStateHolder, not the bundle. The lock flag's key is
     * prefixed with the runtime class name, which matches the key onCreate reads.
     */
    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        GalleryStateHolder.savePosition(currentPosition)
        outState.putBoolean(javaClass.simpleName + "key-screen-locked", isScreenLocked)
    }

    /**
     * AddLabelFragment saves the label itself; this listener only refreshes the two label views.
     */
    fun addLabel(mediaItem: MediaItem) {
        val bundle = Bundle()
        bundle.putParcelable("args-items", mediaItem)
        val fragment = AddLabelFragment()
        fragment.arguments = bundle
        // An empty label shows the add-label hint in the sheet and leaves the overlay label blank.
        fragment.listener = object : AddLabelFragment.OnLabelConfirmListener {
            override fun onLabelConfirmed(s1: String) {
                if (TextUtils.isEmpty(s1)) {
                    mDragAddLabel.text = getString(R.string.detail_drag_add_label)
                } else {
                    mDragAddLabel.text = s1
                }
                mLabel.text = s1
            }
        }
        fragment.show(childFragmentManager, AddLabelFragment::class.java.simpleName)
    }

    /**
     * With auto-rotate on and screenFlipMode not 0, the button toggles a lock: the first call pins
     * the current orientation and the next returns to SCREEN_ORIENTATION_USER. Otherwise it forces
     * the opposite orientation (portrait to landscape and back) and leaves isScreenLocked alone.
     * requireContext throws IllegalStateException when detached; that is caught and logged.
     */
    fun toggleScreenRotateMode() {
        try {
            val context = requireContext()
            val isLandscape = isLandscape(context)
            if (screenFlipMode != 0 && !isAutoRotateOff) {
                activity?.let { activity ->
                    if (!isScreenLocked) {
                        isScreenLocked = true
                        activity.requestedOrientation = if (isLandscape) {
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        } else {
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                    } else {
                        isScreenLocked = false
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                    }
                }
            } else {
                activity?.requestedOrientation =
                    if (!isLandscape) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            // Redraws the icon from the updated isScreenLocked.
            updateScreenFlipIcon(context)
        } catch (e: IllegalStateException) {
            Log.e("BaseGalleryDetailFragment", "changeScreenRotateMode: $e")
        }
    }

    /**
     * Videos are paused and the play button reset before the picker opens. Request code 16 makes
     * onActivityResult copy into the picked album.
     */
    fun copyToAlbum(item: MediaItem) {
        if (item is VideoItem) {
            getDetailPage()?.pauseVideo()
            mPlayBtn.isSelected = false
        }
        pickAlbum(16, item)
    }

    /**
     * Builds an ACTION_EDIT intent with an image or video MIME wildcard, so any installed editor
     * can take it.
     */
    fun openEditor(mediaItem: MediaItem) {
        val ctx: Context = activity ?: return
        val intent = Intent(Intent.ACTION_EDIT)
        val isImage = mediaItem is ImageItem
        if (isImage) {
            intent.setDataAndType(mediaItem.uri, "image/*")
        } else if (mediaItem is VideoItem) {
            intent.setDataAndType(mediaItem.getContentUri(), "video/*")
        }
        // From R on, only read access is granted to the editor; earlier versions also grant write
        // access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        } else {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        }
        // A failed start, such as no app handling ACTION_EDIT, shows a toast that depends on the
        // item type.
        try {
            ctx.startActivity(intent)
        } catch (e: Exception) {
            if (isImage) {
                Toast.makeText(ctx, R.string.simple_gallery_no_editor_found, Toast.LENGTH_SHORT).show()
            } else if (mediaItem is VideoItem) {
                Toast.makeText(ctx, R.string.cgallery_toast_noVideoEditor, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Chosen from initialItem, the item the screen opened with, and inflated once in initView, so
     * paging to a non-private item keeps this menu.
     */
    open fun getToolbarMenuResId(): Int =
        if (initialItem?.isPrivate == true) {
            R.menu.menu_gift_switch
        } else {
            R.menu.menu_detail_toolbar
        }

    /**
     * Request code 9 makes onActivityResult check the picked album and then either move at once or
     * ask for write access with code 8.
     */
    fun moveToAlbum(item: MediaItem) {
        if (item is VideoItem) {
            getDetailPage()?.pauseVideo()
            mPlayBtn.isSelected = false
        }
        pickAlbum(9, item)
    }

    fun printItem(item: MediaItem) {
        val ctx = activity ?: return
        val printer = PhotoPrinter(ctx)
        // PrintHelper scale mode 1 is SCALE_MODE_FIT, which keeps the whole image on the page.
        printer.scaleMode = 1
        // The job name falls back to a string resource when the item has no displayName.
        val jobName = item.displayName ?: ctx.getString(R.string.fenvaro_print)
        printer.printBitmap(jobName, item.uri)
    }

    fun pickAlbum(requestCode: Int, item: MediaItem) {
        val intent = Intent(context, GalleryPickerActivity::class.java)
        val isVideo = item is VideoItem
        // Reuses this fragment's own arguments bundle when there is one, so the picker gets every
        // detail argument plus the two flags, and those flags stay written into this fragment's
        // arguments.
        val bundle = arguments ?: Bundle()
        bundle.putBoolean("supportMoviesDir", isVideo)
        bundle.putBoolean("key-select-album", true)
        intent.putExtras(bundle)
        startActivityForResult(intent, requestCode, null)
    }

    fun setAsWallpaperItem(item: MediaItem) {
        if (context == null) {
            return
        }
        // Builds whose Build.DISPLAY contains the checked string go through FlymeHelper with the
        // file path; all others get a chooser for ACTION_ATTACH_DATA with a readable content URI.
        val display = Build.DISPLAY
        if (display.contains("Flyme")) {
            // Flyme系统需要额外的接口，用于弹出选择设置提示弹窗
            FlymeHelper.setWallpaper(this, item.path)
        } else {
            val intent = Intent(Intent.ACTION_ATTACH_DATA)
            intent.setDataAndType(item.getContentUri(), item.mimeType)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, getString(R.string.fenvaro_set_as)), null)
        }
    }

    /**
     * In portrait the flip control is the toolbar menu item; in landscape it is the bottom bar's
     * mScreenFlipView. Themed icons read in initView may be null, and a null icon leaves the
     * current one in place.
     */
    fun updateScreenFlipIcon(context: Context) {
        if (!isScreenFlipEnabled()) {
            return
        }
        val flipItem = mToolbar.menu.findItem(R.id.cgallery_detail_action_scree_flip)
        // API 26 only: both flip controls are hidden and nothing else is updated.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            flipItem?.isVisible = false
            mBottomControlBar.mScreenFlipLayout.visibility = View.GONE
            return
        }
        // Lock mode shows the lock drawable while locked and the unlock icon otherwise; the other
        // mode always shows the rotate icon.
        if (screenFlipMode != 0 && !isAutoRotateOff) {
            if (!isLandscape(context) && flipItem != null) {
                flipItem.isVisible = true
                if (!isScreenLocked) {
                    val drawable = flipUnlockIcon
                    if (drawable != null) {
                        flipItem.icon = drawable
                    }
                } else {
                    flipItem.setIcon(R.drawable.ic_nav_rotation_lock)
                }
            } else if (isScreenLocked) {
                mBottomControlBar.mScreenFlipView.setImageResource(R.drawable.ic_nav_rotation_lock)
            } else {
                val drawable = flipUnlockIcon
                if (drawable != null) {
                    mBottomControlBar.mScreenFlipView.setImageDrawable(drawable)
                }
            }
        } else {
            val drawable = flipRotateIcon
            if (drawable != null) {
                if (!isLandscape(context) && flipItem != null) {
                    flipItem.isVisible = true
                    flipItem.icon = drawable
                } else {
                    mBottomControlBar.mScreenFlipView.setImageDrawable(drawable)
                }
            }
        }
    }

    /**
     * Requires initView to have run, because mSlideControl is lateinit.
     */
    open fun startSlideShow() {
        val item = getMediaItemOrNull()
        if (item != null && item is VideoItem) {
            val detailPage = getDetailPage()
            if (detailPage != null) {
                if (detailPage.videoView?.player?.isPlaying() != true) {
                    if (detailPage.videoView?.player?.isPaused() == true) {
                        detailPage.playVideo()
                    }
                }
            }
            // Set for any video item, even when its player was neither playing nor paused.
            mSlideControl.waitForVideo = true
        }
        val slideControl = mSlideControl
        // Effects load lazily on the first start and are kept for later runs.
        if (slideControl.effects.isEmpty()) {
            slideControl.loadEffects()
        }
        slideControl.callback?.onStart()
        // The first advance waits one full interval; the callback has already hidden the controls
        // and kept the screen on.
        slideControl.handler.postDelayed(slideControl.nextRunnable, slideControl.interval)
        slideControl.isPlaying = true
    }

    /**
     * Compares how far the sheet has moved from its hidden position (translationY equal to its
     * height) with half of the full drag distance. Example: height 600, dragOffset -800,
     * translationY 150 gives 450 > 400, so the threshold is passed.
     */
    final override fun isDragPastThreshold(): Boolean {
        val height = mDragBottomLayout.height.toFloat()
        return abs(mDragBottomLayout.translationY - height) > abs(dragOffset / 2)
    }

    /**
     * Closes the info sheet and restores the normal screen: top and bottom controls, video strip
     * and banner (portrait only), or just the overlay label in immersive mode. Paging is
     * re-enabled and video looping turned off.
     */
    final override fun onDragExpanded() {
        if (!isImmersiveMode) {
            getTopContainer().visibility = View.VISIBLE
            getBottomControlContainer()?.visibility = View.VISIBLE
            val item = getMediaItemOrNull()
            if (item != null && item is VideoItem) {
                mVideoProgressLayout.visibility = View.VISIBLE
                mPlayBtn.visibility = View.VISIBLE
            }
            if (!isLandscape(mBannerAdLayout.context)) {
                mBannerAdLayout.visibility = View.VISIBLE
            }
        } else {
            mLabel.visibility = View.VISIBLE
        }
        getViewPager().isUserInputEnabled = true
        val detailPage = getDetailPage()
        if (detailPage != null && detailPage.mediaItem is VideoItem) {
            detailPage.videoView?.setLoop(false)
        }
        mDragBottomLayout.visibility = View.GONE
        isDragging = false
    }

    /**
     * translationY = height + offset: an offset of 0 keeps the sheet just below view, negative
     * values pull it up.
     */
    final override fun onDragMoved(dragOffset: Float) {
        mDragBottomLayout.translationY = mDragBottomLayout.height + dragOffset
    }

    /**
     * Opens the info sheet: hides controls and the video strip, blocks paging, loops a video
     * playing behind the sheet, and returns the negative offset computed by updateDragOffset.
     */
    final override fun onDragCollapsed(): Float {
        isDragging = true
        if (isImmersiveMode) {
            mLabel.visibility = View.GONE
            controlsToggler.toggle()
        }
        getTopContainer().visibility = View.GONE
        getBottomControlContainer()?.visibility = View.GONE
        if (mVideoProgressLayout.visibility == View.VISIBLE) {
            mVideoProgressLayout.visibility = View.GONE
        }
        getViewPager().isUserInputEnabled = false
        mPlayBtn.visibility = View.GONE
        val detailPage = getDetailPage()
        if (detailPage != null && detailPage.mediaItem is VideoItem) {
            detailPage.videoView?.setLoop(true)
        }
        mDragBottomLayout.visibility = View.VISIBLE
        mBannerAdLayout.visibility = View.GONE
        return dragOffset
    }

    final override fun canDrag(): Boolean {
        val mediaItem = getMediaItemOrNull()
        // && binds before ||, so this reads: no item, or neither private nor recycled.
        return mediaItem == null || !mediaItem.isPrivate && !mediaItem.isRecycled
    }

    /**
     * hide is true when hiding. The overlay label shows exactly when the controls are hidden.
     * isControlsHidden is set to true on both paths, and bindItem resets it.
     */
    final override fun setControlsVisible(hide: Boolean) {
        super.setControlsVisible(hide)
        isControlsHidden = true
        val isShown = !hide
        val mediaItem = getMediaItemOrNull()
        if (mediaItem != null && mediaItem is VideoItem) {
            mPlayBtn.visibility = if (isShown) View.VISIBLE else View.GONE
            mVideoProgressLayout.visibility = if (isShown) View.VISIBLE else View.GONE
        }
        mToolbarGradientView.visibility = if (isShown) View.VISIBLE else View.GONE
        mBottomGradientView.visibility = if (isShown) View.VISIBLE else View.GONE
        if (isFullScreen) {
            statusBarBackgroundView?.visibility = if (isShown) View.VISIBLE else View.GONE
        }
        // 隐藏控件时显示标签
        mLabel.visibility = if (!hide) View.GONE else View.VISIBLE
    }

    /**
     * Null in landscape, so callers skip the bottom bar there.
     */
    final override fun getBottomControlContainer(): ViewGroup? {
        return if (!isLandscape(mBottomControlBar.context)) mBottomControlBar else null
    }

    final override fun getTopContainer(): ViewGroup {
        return mTopView
    }

    /**
     * In portrait, estimates where the shown media's lower edge sits, by scaling half the media
     * height by the fit factor when the media is smaller than the screen, then measures from there
     * to the detail layout's top. Example: short side 1080, real height 2340, media 540x960:
     * factor min(2, 2.4375) = 2, offset 960, half screen 1170, so rootTop = sheet top - 2130.
     */
    final override fun updateDragOffset(width: Int, height: Int) {
        val context = context ?: return
        val realScreenHeight = ScreenUtils.getRealHeight(context)
        val translationY: Float = if (!isLandscape(context)) {
            // screenWidth ends as the shorter display side in either orientation.
            var screenWidth = Resources.getSystem().displayMetrics.heightPixels
            val widthPixels = Resources.getSystem().displayMetrics.widthPixels
            if (widthPixels <= screenWidth) {
                screenWidth = widthPixels
            }
            val floatHeight = height.toFloat()
            var offsetHeight = floatHeight / 2.0f
            if (width < screenWidth && height < realScreenHeight) {
                offsetHeight *= min(screenWidth * 1.0f / width, realScreenHeight * 1.0f / floatHeight)
            }
            val halfScreenHeight = realScreenHeight / 2
            // The media edge sits below the screen's midline by the scaled half-height.
            val rootTop = mDragBottomLayout.top - (halfScreenHeight + offsetHeight)
            rootTop + mDragDetailLayout.top
        } else {
            0.0f
        }
        val heightPixels = Resources.getSystem().displayMetrics.heightPixels
        val widthPixels = Resources.getSystem().displayMetrics.widthPixels
        // The gap between the real screen height and the larger side displayMetrics reports; added
        // so the sheet travels past it.
        val navigationHeight =
            realScreenHeight - (if (widthPixels >= heightPixels) widthPixels else heightPixels)
        // A non-positive translationY, and landscape where it is 0, fall back to the sheet's full
        // height.
        val offset = if (translationY > 0.0f) {
            mDragDetailLayout.height + translationY + navigationHeight
        } else {
            mDragBottomLayout.height.toFloat()
        }
        // Stored negative because onDragMoved adds it to the sheet's height to pull the sheet up.
        dragOffset = -offset
    }

    final override fun isSlideShowRunning(): Boolean = mSlideControl.isPlaying

    /**
     * Only RESULT_OK is handled, and each code acts on the item current when the result arrives,
     * not the one the request started with. Codes: 2 delete, 3 rename, 4 restore, 7 decrypt, 8
     * pending move, 9 album picked for move, 16 album picked for copy.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // With no current item the result is dropped.
            val mediaItem = getMediaItemOrNull() ?: return
            when (requestCode) {
                2 -> {
                    if (AndroidVersionChecker.isAtLeastR()) {
                        detailViewModel.delete(arrayListOf(mediaItem))
                    }
                }
                3 -> {
                    detailViewModel.rename(mediaItem, mNewItemName, mNewItemPath, viewModelCallback)
                }
                4 -> {
                    if (AndroidVersionChecker.isAtLeastR()) {
                        detailViewModel.restore(arrayListOf(mediaItem))
                    }
                }
                7 -> {
                    mediaItem.isPrivate = false
                    detailViewModel.decrypt(arrayListOf(mediaItem))
                    detailViewModel.removeFromPrivate(arrayListOf(mediaItem))
                }
                8 -> {
                    targetAlbum?.let { album ->
                        detailViewModel.move(album, selectedItems, viewModelCallback)
                    }
                }
                9 -> {
                    if (data != null) {
                        val album = data.getParcelableExtra<AlbumItem>("key-result-pick-album")
                        if (album != null) {
                            // bucketId identifies the album; picking the item's own album only
                            // shows a toast.
                            if (mediaItem.bucketId != album.bucketId) {
                                targetAlbum = album
                                selectedItems.clear()
                                selectedItems.addAll(listOf(mediaItem))
                                // targetAlbum and selectedItems carry the move across the
                                // permission round trip to code 8.
                                if (AndroidVersionChecker.isAtLeastR()) {
                                    requestWrite(this, selectedItems, 8)
                                } else {
                                    detailViewModel.move(album, arrayListOf(mediaItem), viewModelCallback)
                                }
                            } else {
                                Toast.makeText(
                                    context,
                                    R.string.cgallery_toast_move_same_album,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }
                16 -> {
                    if (data != null) {
                        val album = data.getParcelableExtra<AlbumItem>("key-result-pick-album")
                        if (album != null) {
                            // The success toast follows the copy call immediately; onMediaCopied
                            // does nothing.
                            detailViewModel.copy(album, arrayListOf(mediaItem))
                            Toast.makeText(context, R.string.copy_succeed, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the pager in step with currentItemData without smooth scrolling.
     */
    final override fun observeData() {
        super.observeData()
        detailViewModel.currentItemData.observe(viewLifecycleOwner, Observer { mediaItem: MediaItem? ->
            if (mediaItem != null) {
                currentItem = mediaItem
                // binarySearch assumes mediaItems is sorted by MediaItem.COMPARATOR. A negative
                // result, meaning not found, leaves the page alone, and so does a match on the
                // current page.
                val position = Collections.binarySearch(mediaItems, mediaItem, MediaItem.COMPARATOR)
                if (position >= 0 && position != currentPosition) {
                    currentPosition = position
                    getViewPager().setCurrentItem(currentPosition, false)
                }
            }
        })
    }

    /**
     * Reads the preferences and the system rotation setting before any view exists, so initView
     * and updateScreenFlipIcon can use them.
     */
    final override fun onAttach(context: Context) {
        super.onAttach(context)
        val preferenceManager = PrefsManager.getInstance(context)
        mSharePreferenceManager = preferenceManager
        screenFlipMode = preferenceManager.defaultPrefs.getInt("key_screen_flip", -1)
        // ACCELEROMETER_ROTATION defaults to 0 when unreadable, which counts as auto-rotate off.
        isAutoRotateOff = Settings.System.getInt(
            context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0
        ) == 0
        isVideoMuted = mSharePreferenceManager.defaultPrefs.getBoolean("key-video-play-mute", true)
    }

    /**
     * Does nothing in immersive mode; the play button and progress strip return only for videos.
     */
    final override fun showControls() {
        if (!isImmersiveMode) {
            mToolbar.visibility = View.VISIBLE
            val item = getMediaItemOrNull()
            val isVideo = item is VideoItem
            mPlayBtn.visibility = if (isVideo) View.VISIBLE else View.GONE
            mBottomControlBar.visibility = View.VISIBLE
            mToolbarGradientView.visibility = View.VISIBLE
            mBottomGradientView.visibility = View.VISIBLE
            if (isVideo) {
                mVideoProgressLayout.visibility = View.VISIBLE
            }
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            isFullScreen = args.getBoolean("key-full-screen")
            hasDragOffset = args.getBoolean("key-show-recycler_check")
            // The editor-button flag defaults to true when the argument is missing; the other two
            // default to false.
            isEditorButtonShown = args.getBoolean("key-show-video-editor-btn", true)
        }
        if (savedInstanceState != null) {
            isScreenLocked = savedInstanceState.getBoolean(javaClass.simpleName + "key-screen-locked")
        }
    }

    /**
     * Runs on each page change: resets the seeking and control flags, then fills the title,
     * bottom-bar flags, labels, info sheet, menu items and video strip for the new item. A null
     * item leaves everything as it was.
     */
    final override fun bindItem(mediaItem: MediaItem?) {
        // Starts as seeking so progress callbacks leave the strip alone until onVideoPlay clears
        // the flag.
        isVideoSeekingByUser = true
        isControlsHidden = false
        if (mediaItem != null) {
            mTitle.post { mTitle.text = mediaItem.displayName }
            mBottomControlBar.mFavorited = mediaItem.isFavorite
            mBottomControlBar.post {
                mBottomControlBar.mRecycled = mediaItem.isRecycled
                mBottomControlBar.mPrivated = mediaItem.isPrivate
                if (!isImmersiveMode) {
                    mBottomControlBar.visibility = View.VISIBLE
                }
            }
            val label = mediaItem.label
            if (!TextUtils.isEmpty(label)) {
                mLabel.text = label
                mDragAddLabel.text = label
            } else {
                mDragAddLabel.setText(R.string.detail_drag_add_label)
                mLabel.text = ""
            }
            mDragName.text = mediaItem.displayName
            if (!mediaItem.isPrivate && !mediaItem.isRecycled) {
                mDragPath.visibility = View.VISIBLE
                mDragPath.text = mediaItem.path
            } else {
                mDragPath.visibility = View.GONE
            }
            mDragTime.text = DateFormatUtils.format(mediaItem.time, "yyyy/MM/dd HH:mm:ss")
            var size = mediaItem.size
            // A negative stored size triggers a file length read; File.length returns 0 for a
            // missing file.
            if (size < 0L && mediaItem.path != null) {
                size = File(mediaItem.path!!).length()
            }
            // Example: size text S with 4000x3000 becomes "S  4000 X 3000"; either dimension 0
            // leaves the size alone.
            var sizeStr = size.getFormatSize()
            val width = mediaItem.width
            if (width != 0) {
                val height = mediaItem.height
                if (height != 0) {
                    sizeStr = sizeStr + "  " + width + " X " + height
                }
            }
            mDragSize.text = sizeStr
            // Posted so the sheet's measured height is known; translationY equal to its height
            // parks it just out of view.
            mDragBottomLayout.post {
                mDragBottomLayout.translationY = mDragBottomLayout.height.toFloat()
            }
            //切换图片时隐藏初始控制view
            val isVideo = mediaItem is VideoItem
            if (isVideo && !isImmersiveMode && !isSlideShowRunning()) {
                mPlayBtn.visibility = View.VISIBLE
                mVideoProgressLayout.visibility = View.VISIBLE
            } else {
                mPlayBtn.visibility = View.GONE
                mVideoProgressLayout.visibility = View.GONE
            }
            try {
                // Only portrait has these toolbar items, because landscape inflates an empty menu.
                if (!isLandscape(requireContext())) {
                    mToolbar.menu.findItem(R.id.cgallery_detail_action_setAsWallpaper)?.isVisible = !isVideo
                    mToolbar.menu.findItem(R.id.cgallery_detail_action_print)?.isVisible = !isVideo
                }
            } catch (e: IllegalStateException) {
                Log.e("BaseGalleryDetailFragment", "showVideoLayout: $e")
            }
            if (isVideo) {
                val videoItem = mediaItem as VideoItem
                mPlayBtn.isSelected = false
                mSlideControl.waitForVideo = true
                videoDuration = videoItem.duration
                mVideoTotalTimeView.text = TimeFormatUtils.formatDuration(videoDuration)
                mVideoCurrentTimeView.text = TimeFormatUtils.formatDuration(0L)
                mVideoThumbView.scrollToPosition(0)
                // 每两秒一张缩略图，最多20张
                val halfSeconds = videoDuration / 1000 / 2
                // Example: 45 000 ms gives 22, capped at 20; 9 000 ms gives 4; 1 500 ms gives 0,
                // raised to 1.
                val videoThumbItemNum = if (halfSeconds >= 20L) {
                    20
                } else if (halfSeconds > 0L) {
                    halfSeconds.toInt()
                } else {
                    1
                }
                // Must match the count used in the item-width listener, or scroll and time drift
                // apart.
                videoThumbItemWidthSum = mVideoThumbView.mItemWidth * videoThumbItemNum
                val uri = videoItem.getContentUri()
                if (uri != null) {
                    // Duration times 1000 turns milliseconds into microseconds.
                    mVideoThumbView.loadThumbnails(uri, videoDuration * 1000, videoThumbItemNum)
                }
            }
            // Images always show the edit button. Videos show it only when the
            // "key-show-video-editor-btn" argument allows, because && binds before ||.
            if (isVideo && isEditorButtonShown || mediaItem is ImageItem) {
                mBottomControlBar.mEditLayout.visibility = View.VISIBLE
            } else {
                mBottomControlBar.mEditLayout.visibility = View.GONE
            }
            //Edit广告样式显示
            val showEditAd = isVideo && isAdEnabled
            // The badge shows only for videos when a CGallery callback is registered.
            val controlBar = mBottomControlBar
            controlBar.mEditAdIcon.post {
                controlBar.mEditAdIcon.visibility = if (showEditAd) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Mirror of showControls; does nothing in immersive mode.
     */
    final override fun hideControls() {
        if (!isImmersiveMode) {
            mToolbar.visibility = View.GONE
            mBottomControlBar.visibility = View.GONE
            mPlayBtn.visibility = View.GONE
            mToolbarGradientView.visibility = View.GONE
            mBottomGradientView.visibility = View.GONE
            mVideoProgressLayout.visibility = View.GONE
        }
    }

    /**
     * Must run before anything touches the lateinit views or mSlideControl.
     */
    override fun initView(view: View) {
        CallbackProxyHolder.generatedCGalleryCallbackProxy?.cGalleryCallback
        var statusBarHeight = 0
        // Ad badges depend only on whether a CGallery callback is present.
        isAdEnabled = CallbackProxyHolder.generatedCGalleryCallbackProxy?.cGalleryCallback != null
        val context = view.context
        // Themed icons are read once here and reused by updateScreenFlipIcon; each TypedArray is
        // recycled after use.
        val rotateArray = context.obtainStyledAttributes(intArrayOf(R.attr.detailScreenFlipRotateIcon))
        val rotateIcon = rotateArray.getDrawable(0)
        rotateArray.recycle()
        flipRotateIcon = rotateIcon
        val unlockArray = context.obtainStyledAttributes(intArrayOf(R.attr.detailScreenFlipUnlockIcon))
        val unlockIcon = unlockArray.getDrawable(0)
        unlockArray.recycle()
        flipUnlockIcon = unlockIcon

        mToolbar = view.findViewById(R.id.gallery_detail_toolbar)
        mToolbar.setNavigationOnClickListener { activity?.finish() }
        mTitle = view.findViewById(R.id.tv_title)
        mSubTitle = view.findViewById(R.id.tv_subtitle)
        mBottomControlBar = view.findViewById(R.id.gallery_detail_bottom_bar)
        mBottomControlBar.mCallback = mBottomControlCallback
        mToolbarGradientView = view.findViewById(R.id.toolbar_gradient)
        mBottomGradientView = view.findViewById(R.id.bottom_bar_gradient_banner)
        mLabel = view.findViewById(R.id.detail_label)
        val slideShowString = SlideShowString.create(view.context)
        // The slide control gets the pager, the same mediaItems list and the slide-show callback
        // that toggles controls and the keep-screen-on flag.
        mSlideControl = GestureLayer(slideShowString, getViewPager(), mediaItems, mSlideShowCallback)
        mPlayBtn = view.findViewById(R.id.detail_play_btn)
        // isSelected mirrors playback: onVideoPlay sets it, and seeking and bindItem clear it.
        mPlayBtn.setOnClickListener {
            getDetailPage()?.let { page ->
                if (mPlayBtn.isSelected) page.pauseVideo() else page.playVideo()
            }
        }
        mVideoProgressLayout = view.findViewById(R.id.video_progress_layout)
        mVideoTotalTimeView = view.findViewById(R.id.video_progress_total_time)
        mVideoCurrentTimeView = view.findViewById(R.id.video_progress_current_time)
        mVideoThumbView = view.findViewById(R.id.video_thumb_list)
        videoTimeLayout = view.findViewById(R.id.video_time_layout)
        // Recomputes the total strip width when the item width changes, with the same 1 to 20
        // thumbnail count as bindItem.
        mVideoThumbView.mItemWidthChangeListener = object : VideoThumbnailView.ItemWidthChangeListener { override fun onItemWidthChanged(count: Int, itemWidth: Int) {
            val halfSeconds = videoDuration / 1000 / 2
            videoThumbItemWidthSum = itemWidth * halfSeconds.coerceIn(1L, 20L).toInt()
        } }
        // Touching the strip pauses playback. Returning false lets the RecyclerView still scroll.
        mVideoThumbView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                getDetailPage()?.pauseVideo()
            }
            false
        }
        mVideoThumbView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (isVideoSeekingByUser && videoThumbItemWidthSum > 0) {
                    // Linear map from scroll offset to time. Example: offset 500 on a 2000 px
                    // strip of a 60 000 ms video shows 15 000 ms.
                    val position =
                        videoDuration * recyclerView.computeHorizontalScrollOffset() / videoThumbItemWidthSum
                    mVideoCurrentTimeView.text = TimeFormatUtils.formatDuration(position)
                }
            }
        })

        //视频静音按钮
        mMuteBtn = view.findViewById(R.id.cgallery_detail_video_mute)
        // Selected means sound on. Each tap updates the player, the button and the stored
        // preference together.
        mMuteBtn.isSelected = !isVideoMuted
        val controller = PlayerController.getInstance(mMuteBtn.context)
        controller.setMute(isVideoMuted)
        mMuteBtn.setOnClickListener {
            isVideoMuted = !isVideoMuted
            controller.setMute(isVideoMuted)
            mMuteBtn.isSelected = !isVideoMuted
            mSharePreferenceManager.defaultPrefs.edit()
                .putBoolean("key-video-play-mute", isVideoMuted)
                .apply()
        }

        try {
            val isLandscape = isLandscape(requireContext())
            val visibility = if (!isLandscape) View.VISIBLE else View.GONE
            mBannerAdLayout.visibility = visibility
            mSubTitle.visibility = visibility
            // Landscape makes the pager and root fit system windows and hides the banner and
            // subtitle; portrait does the reverse.
            getViewPager().fitsSystemWindows = isLandscape
            requireView().fitsSystemWindows = isLandscape
        } catch (e: IllegalStateException) {
            Log.e("BaseGalleryDetailFragment", "setupOrientation: $e")
        }

        val toolbarContext = mToolbar.context
        val giftCoverView: GiftSwitchView?
        if (!isLandscape(toolbarContext)) {
            // Portrait uses the toolbar menu and a gift view inflated for its gift item; landscape
            // uses an empty menu and the gift view inside the bottom bar.
            mToolbar.inflateMenu(getToolbarMenuResId())
            mToolbar.setOnMenuItemClickListener(mToolbarMenuItemClickListener)
            val toolbarGiftItem = mToolbar.menu.findItem(R.id.menu_gift_switch)
            if (toolbarGiftItem != null) {
                val giftItemView = layoutInflater.inflate(R.layout.layout_toolbar_gift_item, null)
                giftCoverView = giftItemView.findViewById(R.id.iv_gift_cover)
                // The gift shows only when the feature is on, not purchased and not disabled for
                // this context.
                if (GiftConfig.isEnabled() && !GiftUtils.isPurchased() &&
                    !GiftUtils.isGiftDisabled(mToolbar.context)
                ) {
                    giftCoverView?.visibility = View.VISIBLE
                    GiftUtils.bindGiftMenuItem(activity, toolbarGiftItem, giftCoverView)
                    toolbarGiftItem.isVisible = true
                } else {
                    giftCoverView?.visibility = View.GONE
                    toolbarGiftItem.isVisible = false
                }
            } else {
                giftCoverView = null
            }
        } else {
            mToolbar.inflateMenu(R.menu.menu_empty)
            giftCoverView = mBottomControlBar.findViewById(R.id.iv_gift_cover)
            if (giftCoverView != null) {
                lifecycle.addObserver(giftCoverView)
            }
            if (GiftConfig.isEnabled() && !GiftUtils.isPurchased() &&
                !GiftUtils.isGiftDisabled(mToolbar.context)
            ) {
                GiftUtils.bindGiftView(activity, giftCoverView)
                giftCoverView?.visibility = View.VISIBLE
            } else {
                giftCoverView?.visibility = View.GONE
            }
        }
        // Registered as a lifecycle observer of this fragment.
        if (giftCoverView != null) {
            lifecycle.addObserver(giftCoverView)
        }
        updateScreenFlipIcon(context)

        // 全屏时在顶部补一个状态栏高度的背景
        if (isFullScreen) {
            val fullScreenContext = view.context
            val resources = fullScreenContext.resources
            // status_bar_height is a platform dimension looked up by name; 0 when it is not found.
            val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
            val barHeight = if (identifier > 0) resources.getDimensionPixelSize(identifier) else 0
            val contentLayout: View = view.findViewById<ViewGroup>(R.id.detail_content_layout)
            val layoutParams = contentLayout.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                // Content moves down by the bar height, and the added background view fills that
                // strip.
                layoutParams.topMargin = barHeight
            }
            contentLayout.fitsSystemWindows = false
            mBannerAdLayout.fitsSystemWindows = false
            val statusBarBackground = View(fullScreenContext)
            statusBarBackground.layoutParams =
                ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight)
            val colorArray = fullScreenContext.obtainStyledAttributes(intArrayOf(R.attr.systemBarBg))
            // The second argument is only a fallback for a theme that lacks systemBarBg.
            val color = colorArray.getColor(0, 0xffff00ff.toInt())
            colorArray.recycle()
            statusBarBackground.setBackgroundColor(color)
            if (view is ViewGroup) {
                view.addView(statusBarBackground)
            }
            // Kept so setControlsVisible can show and hide it with the other controls.
            statusBarBackgroundView = statusBarBackground
        }

        //拖动底部设置
        mDragBottomLayout = view.findViewById(R.id.drag_bottom_layout)
        mDragAddLabel = view.findViewById(R.id.detail_drag_add_label)
        mDragTime = view.findViewById(R.id.detail_drag_item_time)
        mDragName = view.findViewById(R.id.detail_drag_item_name)
        mDragSize = view.findViewById(R.id.detail_drag_item_size)
        mDragPath = view.findViewById(R.id.detail_drag_item_path)
        mDragDetailLayout = view.findViewById(R.id.detail_drag_detail_layout)
        mDragDetailLayout.setOnClickListener {
            getMediaItemOrNull()?.let { mediaItem ->
                val dialog = MediaInfoDialog()
                //数据传递
                val bundle = Bundle()
                bundle.putParcelable("media_item", mediaItem)
                dialog.arguments = bundle
                dialog.show(childFragmentManager, MediaInfoDialog::class.simpleName)
            }
        }
        // Subclasses can hide the sheet's add-label entry through shouldDragAddLabel.
        mDragAddLabel.visibility = if (shouldDragAddLabel()) View.VISIBLE else View.GONE
        mDragAddLabel.setOnClickListener {
            getMediaItemOrNull()?.let { mediaItem -> addLabel(mediaItem) }
        }
        mTopView = view.findViewById(R.id.detail_top_view)
        mToolbarTopView = view.findViewById(R.id.toolbar_top_view)
        val labelContext = mDragAddLabel.context
        val resources = labelContext.resources
        val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (identifier > 0) {
            statusBarHeight = resources.getDimensionPixelSize(identifier)
        }
        val layoutParams = mToolbarTopView.layoutParams
        // The spacer above the toolbar takes the status bar height, 0 when the dimension is
        // missing.
        layoutParams.height = statusBarHeight
        mToolbarTopView.layoutParams = layoutParams
    }

    /**
     * Playback ends user seeking, so progress updates drive the strip again.
     */
    final override fun onVideoPlay() {
        mSlideControl.waitForVideo = true
        isVideoSeekingByUser = false
        mPlayBtn.isSelected = true
        if (!isImmersiveMode) {
            // After 2 s the controls are toggled away, unless immersive mode was entered
            // meanwhile.
            mPlayBtn.postDelayed({
                if (!isImmersiveMode) {
                    controlsToggler.toggle()
                }
            }, 2000L)
        }
    }

    /**
     * Undoes startSlideShow: cancels the pending advance, and the callback restores the controls
     * and drops the keep-screen-on flag.
     */
    final override fun stopSlideShow() {
        val slideControl = mSlideControl
        slideControl.waitForVideo = false
        slideControl.isPlaying = false
        slideControl.handler.removeCallbacks(slideControl.nextRunnable)
        slideControl.callback?.onStop()
    }

    /**
     * Resets the time label and the strip to the start while the user seeks.
     */
    final override fun onVideoSeekStart() {
        mSlideControl.waitForVideo = false
        isVideoSeekingByUser = true
        mPlayBtn.isSelected = false
        mVideoCurrentTimeView.text = TimeFormatUtils.formatDuration(0L)
        mVideoThumbView.scrollToPosition(0)
    }

    /**
     * Stays in seeking mode, so the strip does not follow progress again until onVideoPlay.
     */
    final override fun onVideoSeekEnd() {
        mPlayBtn.isSelected = false
        isVideoSeekingByUser = true
    }

    /**
     * Popup menu resource for the given item, supplied by each subclass.
     */
    abstract fun getMenuResId(item: MediaItem): Int

    /**
     * RestrictedDetailFragment and its subclasses get no flip icon updates.
     */
    open fun isScreenFlipEnabled(): Boolean = this !is RestrictedDetailFragment

    /**
     * Empty by default, so the popup's move-to-private entry does nothing unless overridden.
     */
    open fun moveToPrivate(item: MediaItem) {}

    /** Whether the info sheet offers to add a label. */
    open fun shouldDragAddLabel(): Boolean = true

    open fun isGiftSwitchEnabled(): Boolean = true

    open fun onItemsSelected(items: List<MediaItem>) {}

    /**
     * Return value becomes the toolbar listener's result for every id except screen flip.
     */
    open fun onOtherMenuItemClick(menuItem: MenuItem): Boolean = false

    /**
     * RestrictedDetailFragment and its subclasses cannot swipe back.
     */
    override fun canSwipeBack(): Boolean = this !is RestrictedDetailFragment
}
