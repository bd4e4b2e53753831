/*
 * Shows one media item on a detail screen with a toolbar and a bottom action bar, plus a play
 * button and time labels for videos, and turns off slide navigation. The bottom bar and its popup
 * menu run delete, share, edit, set-as, info, rename and print on the current item. On Android R
 * and later, delete and rename first ask the system for write access and finish in
 * onActivityResult; on older versions they go straight to the shared view model. Playback
 * callbacks from the base fragment keep the play button's selected state and the time labels in
 * step. initViews must run before any view field is read, because those fields are lateinit.
 */
package com.fenvaro.photos.gallery.common.lib.ui.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import com.fenvaro.photos.gallery.simple.viewmodel.SimpleDetailViewModel
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar
import common.AndroidVersionChecker
import common.TimeFormatUtils
import ib.MediaInfoDialog
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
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
import org.apache.commons.lang3.time.DateFormatUtils
import sa.MediaDialogs as ConfirmDialogHelper
import gift.GiftUtils as AppInstallChecker

class ActionViewDetailFragment : BaseDetailFragment() {

    override fun shouldLoadSelection() = false

    companion object {

        const val REQUEST_NONE = 0

        // Request codes for the system write/delete permission dialogs
        private const val REQUEST_DELETE = 2
        private const val REQUEST_RENAME = 3
    }

    private lateinit var toolbar: Toolbar
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var bottomControlBar: DetailBottomControlBar

    private lateinit var playBtn: AppCompatImageView
    private lateinit var videoProgressLayout: ViewGroup
    private lateinit var videoTotalTimeView: TextView
    private lateinit var videoCurrentTimeView: TextView

    /**
     * Length of the current video in milliseconds. It is set in onMediaItemChanged and shown by
     * updateVideoTotalTime, and it keeps its last value while a non-video item is shown.
     */
    private var videoDurationMs = 0L

    /**
     * Name and path picked in the rename dialog, held across the system write request so
     * onActivityResult can apply them. They must be set before a REQUEST_RENAME result arrives,
     * since reading an unset lateinit throws.
     */
    private lateinit var newItemName: String
    private lateinit var newItemPath: String

    private val isFullScreen get() = mFullScreen
    /**
     * Set true when the item changes or the video completes, and false when playback starts.
     */
    private var isStopped = false
    /**
     * Set true whenever the controls toggle and false when the item changes.
     */
    private var isUpdating = false

    /**
     * Scoped to the host activity, so other fragments of that activity share this same view model
     * instance.
     */
    private val viewModel: SimpleDetailViewModel by activityViewModels()

    /**
     * Copies the new name, path and title onto the shown item, and shows the title, only when the
     * ids match, so a rename that finishes after the item changed leaves it untouched.
     */
    inner class ItemUpdateListener : OnItemUpdateListener {
        override fun onItemUpdated(mediaItem: MediaItem) {
            val currentItem = getCurrentItem() ?: return
            if (currentItem.id == mediaItem.id) {
                currentItem.displayName = mediaItem.displayName
                currentItem.path = mediaItem.path
                currentItem.title = mediaItem.title
                titleView.text = currentItem.title
            }
        }
    }

    private val itemUpdateListener = ItemUpdateListener()

    private val bottomControlListener = object : DetailBottomControlListener {
        override fun onDeleteClick() {
            val context = this@ActionViewDetailFragment.context ?: return
            // The delete runs only after the user confirms. From Android R the system asks for
            // consent, and the item leaves the view model in onActivityResult; before R the view
            // model's deleteItems is called at once.
            ConfirmDialogHelper.showDeleteDialog(context, false) {
                getCurrentItem()?.let {
                    arrayListOf(it).also { list ->
                        if (AndroidVersionChecker.isAndroidR()) {
                            requestDelete(this@ActionViewDetailFragment, list, REQUEST_DELETE)
                        } else {
                            viewModel.deleteItems(list)
                        }
                    }
                }
            }
        }

        override fun onMoreClick(view: View) {
            val activity = activity ?: return
            // The popup is built on a context from createPopupContext and sends its clicks to
            // menuItemClickListener.
            PopupMenu(activity.createPopupContext(), view).apply {
                inflate(R.menu.menu_camera_simple_detail_more)
                setOnMenuItemClickListener(menuItemClickListener)
            }.show()
        }

        override fun onRotateClick() {
        }

        override fun onSlideshowClick() {
        }

        override fun onEditClick() {
            editMedia(this@ActionViewDetailFragment, getCurrentItem() ?: return)
        }

        override fun onShareClick() {
            val context = this@ActionViewDetailFragment.context ?: return
            (getCurrentItem() ?: return).let {
                shareUri(this@ActionViewDetailFragment, it.getUri(context), it.mimeType)
            }
        }

        override fun onCollageClick() {
        }

        override fun onFavoriteClick(like: Boolean) {
        }
    }

    /**
     * Always returns true, so the click counts as handled even when there is no current item or
     * the id matches no branch.
     */
    private val menuItemClickListener = PopupMenu.OnMenuItemClickListener { menuItem ->
        getCurrentItem()?.let { item ->
            when (menuItem?.itemId) {
                R.id.cgallery_detail_action_setAs -> {
                    setAsWallpaper(this, item)
                }
                R.id.cgallery_detail_action_info -> {
                    val infoDialog = MediaInfoDialog()
                    infoDialog.arguments = (Bundle().apply {
                        putParcelable("media_item", item)
                    })
                    infoDialog.show(childFragmentManager, MediaInfoDialog::class.simpleName)
                }
                R.id.cgallery_detail_action_rename -> {
                    context?.let {
                        // The dialog hands back the new name and path. From Android R they are
                        // stored and write access is requested first, and the rename finishes in
                        // onActivityResult; before R the view model renames at once and reports
                        // through itemUpdateListener.
                        ConfirmDialogHelper.showRenameDialog(it, item) { newName, newPath ->
                            val list = arrayListOf(item)
                            if (AndroidVersionChecker.isAndroidR()) {
                                newItemName = newName
                                newItemPath = newPath
                                requestWrite(this, list, REQUEST_RENAME)
                            } else {
                                viewModel.renameItem(item, newName, newPath, itemUpdateListener)
                            }
                        }
                    }
                }
                R.id.cgallery_detail_action_print -> {
                    activity?.let {
                        printMedia(it, item)
                    }
                }
                else -> {
                }
            }
        }
        true
    }

    /**
     * Only RESULT_OK acts, so a cancel or denial leaves the item as it is. The current item is
     * read again here, so the action applies to whichever item is shown when the result arrives.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val item = getCurrentItem() ?: return
            when (requestCode) {
                REQUEST_DELETE -> {
                    if (AndroidVersionChecker.isAndroidR()) {
                        viewModel.removeDeletedItems(arrayListOf(item))
                    }
                }
                REQUEST_RENAME -> {
                    viewModel.renameItem(item, newItemName, newItemPath, itemUpdateListener)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Only the elapsed time is shown; percent is not used.
     */
    override fun onVideoProgress(currentPosition: Long, percent: Long) {
        videoCurrentTimeView.text = TimeFormatUtils.formatDuration(currentPosition)
    }

    override fun updateVideoTotalTime() {
        videoTotalTimeView.text = TimeFormatUtils.formatDuration(videoDurationMs)
    }

    override fun isSlideEnabled(): Boolean {
        return false
    }

    /**
     * For video items, animated true hides the play button and progress layout, and false shows
     * them. Other items leave them as they are.
     */
    override fun toggleControls(animated: Boolean) {
        super.toggleControls(animated)
        isUpdating = true
        val item = getCurrentItem()
        if (item is VideoItem) {
            playBtn.visibility = if (animated) View.GONE else View.VISIBLE
            videoProgressLayout.visibility = if (animated) View.GONE else View.VISIBLE
        }
    }

    /**
     * Both bars are lateinit views, so these return values only after initViews has run.
     */
    override fun getBottomBar(): ViewGroup? {
        return bottomControlBar
    }

    override fun getTopBar(): ViewGroup? {
        return toolbar
    }

    override fun onMediaItemChanged(mediaItem: MediaItem?) {
        isStopped = true
        isUpdating = false
        mediaItem?.let {
            // Posted so both texts are set on a later pass of the UI thread. The subtitle is the
            // item's timestamp as 24-hour hours and minutes, for example 14:05.
            titleView.post { titleView.text = it.title; subtitleView.text = DateFormatUtils.format(it.timestamp, "HH:mm") }
            if (it is VideoItem) {
                // Video controls follow the full-screen state: hidden in full screen, shown
                // otherwise.
                if (!isFullScreen) {
                    playBtn.visibility = View.VISIBLE
                    videoProgressLayout.visibility = View.VISIBLE
                } else {
                    playBtn.visibility = View.GONE
                    videoProgressLayout.visibility = View.GONE
                }
            } else {
                playBtn.visibility = View.GONE
                videoProgressLayout.visibility = View.GONE
            }
            if (it is VideoItem) {
                // The duration is stored and shown at once, and the play button goes back to
                // unselected so the next tap plays.
                videoDurationMs = it.duration
                playBtn.isSelected = false
                videoTotalTimeView.text = TimeFormatUtils.formatDuration(videoDurationMs)
            }
        }
    }

    override fun initViews(view: View) {
        toolbar = view.findViewById(R.id.camera_simple_detail_toolbar)
        // overridePendingTransition(0, 0) turns off the transition animation before going back.
        toolbar.setNavigationOnClickListener { activity?.overridePendingTransition(0, 0); activity?.onBackPressed() }
        // The gift menu is set up only when the availability check passes and it is not hidden;
        // its switch view is added as an observer of the fragment lifecycle.
        if (AppInstallChecker.isAvailable(toolbar.context) && !GiftUtils.isHidden()) {
            activity?.let {
                val item = toolbar.menu.findItem(R.id.ml_menu_gift)
                val giftSwitchView = item.actionView as GiftSwitchView
                lifecycle.addObserver(giftSwitchView)
                GiftUtils.setupGiftMenu(it, item, giftSwitchView)
            }
        }
        titleView = view.findViewById(R.id.tv_title)
        subtitleView = view.findViewById(R.id.tv_subtitle)
        bottomControlBar = view.findViewById(R.id.camera_simple_detail_bottom_bar)
        // Taps on the bottom bar go to bottomControlListener.
        bottomControlBar.setMCallback(bottomControlListener)
        playBtn = view.findViewById(R.id.camera_simple_detail_play_btn)
        // Selected means playing: a tap pauses the current page when the button is selected and
        // plays it otherwise.
        playBtn.setOnClickListener { currentPage()?.let { page -> if (playBtn.isSelected) page.pauseVideo() else page.playVideo() } }
        videoProgressLayout = view.findViewById(R.id.video_progress_layout)
        videoTotalTimeView = view.findViewById(R.id.video_progress_total_time)
        videoCurrentTimeView = view.findViewById(R.id.video_progress_current_time)
    }

    override fun onVideoStarted() {
        playBtn.isSelected = true
        isStopped = false
        if (!isFullScreen) {
            // Controls toggle away 2000 ms after playback starts. Full screen is checked again
            // when the delay ends, since the user may have entered it in between.
            playBtn.postDelayed({ if (!isFullScreen) controlsToggler.toggle() }, 2000L)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_detail_camera_simple
    }

    override fun onVideoCompleted() {
        isStopped = true
        playBtn.isSelected = false
        // Completion resets the elapsed time to zero and returns the button to its play state.
        videoCurrentTimeView.text = TimeFormatUtils.formatDuration(0L)
    }
}
