/*
 * Shows media one page at a time in select mode and lets the user add the current item to a
 * selection or remove it. The pager contents and the current position come from GalleryStateHolder
 * live data. When more than one item may be picked, the local selection mirrors
 * GalleryStateHolder.selectedItems, and each check-button toggle posts a SelectedChangedEvent on
 * the default EventBus, with 0 for an add and 1 for a removal. With a limit of 1, the check button
 * posts the current item and closes the activity. A VideoTimeSelectEvent sets a minimum duration
 * that hides the check button on items that fail it.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import bus.EventBusUtil

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController
import event.SelectedChangedEvent
import event.VideoTimeSelectEvent
import org.greenrobot.eventbus.ThreadMode
import state.GalleryStateHolder
import app.imageload.AppConfig
import app.gallery.util.isLandscape
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SelectDetailFragment : BaseDetailFragment(), View.OnClickListener {
    companion object {
        const val ARGS_MAX_SELECT_COUNT = "args-max-select-count"
        const val KEY_MAX_SELECT_COUNT = "key-max-select-count"
        const val ARGS_MIN_VIDEO_DURATION = "args-min-video-duration"
        const val KEY_FULL_SCREEN = "key-full-screen"

        /**
         * The limit is kept in a field, not in arguments, and arguments are set to null.
         * onSaveInstanceState stores the limit so that onCreate can read it back after recreation.
         * With null arguments, fullScreen and minVideoDuration keep their defaults of false and 0.
         */
        fun newInstance(
            maxSelectCount: Int
        ): SelectDetailFragment = SelectDetailFragment().apply {
            this.maxSelectCount = maxSelectCount
            arguments = null
        }
    }

    private lateinit var mTopView: ViewGroup
    private lateinit var mToolbarTopView: View
    private lateinit var mTopBar: ViewGroup
    private lateinit var mCheckBtn: ImageView
    private lateinit var mTitle: TextView
    private lateinit var mPlayBtn: AppCompatImageView
    private lateinit var mPlayerController: PlayerController

    /**
     * Starts muted; the mute button flips this flag and passes it to the PlayerController.
     */
    private var mPlayerMuted = true
    private var mMuteBtn: ImageView? = null
    /**
     * Zero turns off the check-button filter in updateCheckState; the value comes from the
     * arguments or from VideoTimeSelectEvent.
     */
    private var minVideoDuration = 0L

    /**
     * 1 means pick one item and finish, and -1 means no upper limit; any other value caps the
     * selection size.
     */
    private var maxSelectCount = 0
    private var fullScreen = false
    private var mContentLayout: ViewGroup? = null

    /**
     * Local copy of the selection. With a limit of 1 it is never filled, so the check mark always
     * shows as unselected.
     */
    private val mSelectedItems = ArrayList<MediaItem>()
    /**
     * Becomes false when state is restored, and shouldLoadSelection reports this flag to the base
     * class.
     */
    private var mLoadSelection = true

    override fun shouldLoadSelection(): Boolean {
        return mLoadSelection
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_detail_select
    }

    override fun isSelectMode(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            // The key is the class simple name followed by KEY_MAX_SELECT_COUNT, and it must match
            // the key written in onSaveInstanceState.
            maxSelectCount = savedInstanceState.getInt(
                "${SelectDetailFragment::class.java.simpleName}${KEY_MAX_SELECT_COUNT}"
            )
            mLoadSelection = false
        }

        arguments?.let {
            fullScreen = it.getBoolean(KEY_FULL_SCREEN)
            minVideoDuration = it.getLong(ARGS_MIN_VIDEO_DURATION)
        }

        // Registered here and unregistered in onDestroy, so minimum-duration events are received
        // for the whole fragment lifetime, including while the view is destroyed.
        EventBusUtil.register(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(
            "${SelectDetailFragment::class.java.simpleName}${KEY_MAX_SELECT_COUNT}",
            maxSelectCount
        )

        // Writes the current page into the shared holder, so the position observer in observeData
        // can move the pager back to it.
        GalleryStateHolder.currentPosition.value = mCurrentIndex
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)

    }

    override fun onViewCreated(view: View) {
        view.findViewById<ImageView>(R.id.select_detail_back).setOnClickListener(this)
        mTopBar = view.findViewById(R.id.select_detail_toolbar)
        mTopBar.setOnClickListener(this)
        mCheckBtn = view.findViewById(R.id.select_detail_check)
        mCheckBtn.setOnClickListener(this)

        // In single-pick mode the check button acts as a finish button. No selection observer is
        // attached, so the title is never filled in.
        if (maxSelectCount == 1) {
            mCheckBtn.setImageResource(R.drawable.ic_preview_finish)
        }

        mTitle = view.findViewById(R.id.select_detail_title)
        if (maxSelectCount != 1) {
            // Each emission replaces the local list, then refreshes the check mark and the count
            // title.
            GalleryStateHolder.selectedItems.observe(viewLifecycleOwner) { selected ->
                mSelectedItems.clear()
                mSelectedItems.addAll(selected)

                updateCheckState()
                updateTitle()
            }
        }

        mPlayBtn = view.findViewById(R.id.detail_play_btn)
        mPlayBtn.setOnClickListener {
            // isSelected mirrors playback: onPlaybackStarted sets it, onPlaybackStopped and
            // updatePlayButton clear it.
            if (mPlayBtn.isSelected) {
                currentPage()?.pauseVideo()
            } else {
                currentPage()?.playVideo()
            }
        }

        mMuteBtn = view.findViewById(R.id.cgallery_detail_video_mute)
        mPlayerController = PlayerController.getInstance(view.context.applicationContext)
        mPlayerController.setMuted(mPlayerMuted)

        mMuteBtn?.setOnClickListener {
            mPlayerMuted = !mPlayerMuted
            if (::mPlayerController.isInitialized) {
                mPlayerController.setMuted(mPlayerMuted)
            }
        }

        // In landscape both the pager and the detail layout are set to fit system windows.
        if (isLandscape(mViewPager.context)) {
            mViewPager.setFitsSystemWindows(true)
            view.findViewById<android.view.ViewGroup>(R.id.detail_layout).setFitsSystemWindows(true)
        }

        if (fullScreen) {
            mContentLayout = view.findViewById(R.id.detail_content_layout)
        }

        // In full screen, the content layout gets a top margin equal to the status bar height. A
        // placeholder of that height, coloured with the systemBarBg theme attribute, is added to
        // the root view to fill the gap.
        if (fullScreen) {
            val context = view.context
            val resources = context.resources
            var statusBarHeight = 0
            // If the platform resource is missing, the height stays 0, and both the margin and the
            // placeholder collapse to nothing.
            var resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId)
            }

            val params = mContentLayout?.layoutParams
            if (params is ConstraintLayout.LayoutParams) {
                params.topMargin = statusBarHeight
            }

            mContentLayout?.let {
                if (params != null) {
                    it.layoutParams = params
                }
            }

            mContentLayout?.setFitsSystemWindows(false);
            val placeHolder = View(context)
            placeHolder.layoutParams =
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight
                )

            val typedArray = context.obtainStyledAttributes(intArrayOf(R.attr.systemBarBg))
            val sbColor = typedArray.getColor(0, 0xFFFF00FF.toInt())
            typedArray.recycle()

            placeHolder.setBackgroundColor(sbColor)
            // The placeholder is added only when the root is a ViewGroup, and it is appended as
            // the root's last child.
            if (view is ViewGroup) {
                view.addView(placeHolder)
            }
        }

        mTopView = view.findViewById(R.id.detail_top_view)

        // Sizes the toolbar spacer to the status bar height in every mode, using the same lookup
        // as the full-screen block.
        mToolbarTopView = view.findViewById(R.id.toolbar_top_view)
        val context = mToolbarTopView.getContext()
        val resources = context.resources
        var statusBarHeight = 0
        var resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }

        val params = mToolbarTopView.layoutParams
        params.height = statusBarHeight
        mToolbarTopView.layoutParams = params
    }

    override fun observeData() {
        // A null or empty list finishes the activity; otherwise the pager contents are replaced as
        // a whole.
        GalleryStateHolder.mediaItems.observe(viewLifecycleOwner) { mediaItems ->
            if (mediaItems.isNullOrEmpty()) {
                activity?.finish()
            } else {
                mItems.clear();
                mItems.addAll(mediaItems)
                mPagerAdapter.notifyDataSetChanged()
            }
        }

        GalleryStateHolder.currentPosition.observe(viewLifecycleOwner) { position ->
            mCurrentIndex = position
            // mCurrentIndex is always updated, but the pager moves only for an index inside the
            // list. For example, position 5 with 3 items loaded is ignored.
            if (mItems.isNotEmpty() && mCurrentIndex >= 0 && mCurrentIndex < mItems.size) {
                mViewPager.setCurrentItem(mCurrentIndex, false)
            }
        }
    }

    /**
     * Runs for the shown item. The check button is refreshed first, even for null. Play and mute
     * are shown only for a video while controls are not locked, and a video's play button starts
     * in the not-playing state.
     */
    override fun updatePlayButton(item: MediaItem?) {
        updateCheckState()

        if (item == null) {
            return
        }

        val isVideo = item is VideoItem
        if (isVideo && !mControlsLocked) {
            mPlayBtn.visibility = View.VISIBLE
            mMuteBtn?.visibility = View.VISIBLE
        } else {
            mPlayBtn.visibility = View.GONE
            mMuteBtn?.visibility = View.GONE
        }

        if (isVideo) {
            mPlayBtn.isSelected = false
        }
    }

    override fun onPlaybackStarted() {
        mPlayBtn.isSelected = true
    }

    override fun onPlaybackStopped() {
        mPlayBtn.isSelected = false
    }

    /**
     * Does nothing while controls are locked. Otherwise it shows the toolbar, and shows play and
     * mute only when the current item is a video.
     */
    override fun showControls() {
        if (mControlsLocked) {
            return
        }

        mTopBar.visibility = View.VISIBLE
        val isVideo = currentItem() is VideoItem
        mPlayBtn.visibility = if (isVideo) {
            View.VISIBLE
        } else {
            View.GONE
        }
        mMuteBtn?.visibility = if (!isVideo) {
            View.GONE
        } else {
            View.VISIBLE
        }

    }

    /**
     * Does nothing while controls are locked; otherwise it hides the toolbar, play and mute
     * together.
     */
    override fun hideControls() {
        if (mControlsLocked) {
            return
        }
        mTopBar.visibility = View.GONE
        mPlayBtn.visibility = View.GONE
        mMuteBtn?.visibility = View.GONE
    }

    /**
     * For a video, the play button is hidden in full screen and shown otherwise, while mute takes
     * the opposite of visible. In full screen the content layout also takes the opposite of
     * visible.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        val isVideo = currentItem() is VideoItem
        if (isVideo) {
            val displayMode = if (fullScreen) {
                View.GONE
            } else {
                View.VISIBLE
            }
            mPlayBtn.visibility = displayMode
            mMuteBtn?.visibility = if (visible) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        if (fullScreen) {
            mContentLayout?.visibility = if (visible) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    override fun getTopView(): ViewGroup {
        return mTopView
    }

    private fun updateCheckState() {
        // With no current item, selected is false and the visibility block is skipped, but the
        // check state is still cleared.
        val selected = currentItem()?.let { mSelectedItems.contains(it) } ?: false
        currentItem()?.let { item ->
            var visible = true

            // With a minimum video duration, only non-GIF images, long enough videos
            // and already selected items keep the check button.
            if (minVideoDuration > 0
                && (item !is ImageItem || TextUtils.equals(item.mimeType, "image/gif"))
                && (item !is VideoItem || item.duration < minVideoDuration)
                && !selected
            ) {
                // Example with minVideoDuration 3000: an unselected GIF or an unselected video of
                // duration 2000 hides the button. A video of duration 5000, or a selected video of
                // duration 2000, keeps it.
                visible = false
            }

            mCheckBtn.visibility = if (visible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        mCheckBtn.isSelected = selected
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.select_detail_back -> {
                activity?.onBackPressed()
            }

            R.id.select_detail_check -> {
                // Single pick posts the item as an add (type 0) and finishes without touching the
                // local list.
                if (maxSelectCount == 1) {
                    currentItem()?.let {
                        EventBus.getDefault().post(SelectedChangedEvent(0, it))
                    }

                    activity?.finish()
                } else {
                    currentItem()?.let { item ->
                        if (currentItem()?.let { mSelectedItems.contains(it) } == true) {
                            mSelectedItems.remove(item)
                            EventBus.getDefault().post(SelectedChangedEvent(1, item))
                        } else if (mSelectedItems.size >= maxSelectCount && maxSelectCount != -1) {
                            context?.let { context ->
                                // Skip the toast if one was shown less than 500 ms ago
                                val now = System.currentTimeMillis()
                                if (now - AppConfig.lastToastTime > 500L) {
                                    Toast.makeText(
                                        context,
                                        context.getString(R.string.toast_limit_decos, maxSelectCount),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    AppConfig.lastToastTime = now
                                }
                            }
                        } else {
                            mSelectedItems.add(item)
                            EventBus.getDefault().post(SelectedChangedEvent(0, item))
                        }

                        // Refreshes the check mark and the count straight from the local list,
                        // without waiting for the holder observer.
                        updateCheckState()
                        updateTitle()

                    }
                }
            }
        }
    }

    /**
     * Formats the size of the local list into the selected-count string resource.
     */
    private fun updateTitle() {
        val selectedSize = mSelectedItems.size.toString()
        mTitle.text = getString(R.string.other_project_music_eq_selected_s, selectedSize)
    }

    /**
     * Runs on the main thread. The new minimum takes effect at the next updateCheckState call, not
     * right away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectMinVideoDurationChanged(event: VideoTimeSelectEvent) {
        minVideoDuration = event.duration
    }
}
