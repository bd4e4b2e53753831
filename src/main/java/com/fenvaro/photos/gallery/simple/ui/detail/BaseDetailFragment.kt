/*
 * Shows a detail screen as a horizontal pager over a shared media list, and subclasses supply the
 * bars, layout and playback reactions through open hooks. onAttach rates the device once from
 * total memory and the highest CPU frequency. onCreate reads the argument item, restores the saved
 * index and item, and postpones the activity's enter transition. onCreateView inflates the layout
 * and finds the pager, then onViewCreated wires the banner ad, the adapter and the page listener
 * before it observes GalleryStateHolder. The page listener, the data observers and saved state all
 * share mItems, mCurrentIndex and mLastItem, and page selections or in-place item changes call
 * startCurrentMedia, which retries until the current page is resumed.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.Transition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout
import com.fenvaro.promotion.ads.helper.AdsHelper
import gb.DevicePerformance
import android.transition.Fade
import utils.AiViewUtils
import state.GalleryStateHolder
import app.gallery.util.animateAlpha
import app.gallery.util.isLandscape
import app.gallery.util.setAdsSuppressed
import qa.TransitionListenerAdapter
import detail.DetailPageFragment
import detail.DetailPagerAdapter
import detail.DetailSharedElementCallback
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.util.Collections
import kotlin.math.abs

abstract class BaseDetailFragment : Fragment() {
    protected lateinit var mViewPager: ViewPager2
    protected lateinit var mPagerAdapter: DetailPagerAdapter
    var mArgItem: MediaItem? = null
    /**
     * Position of the shown page in mItems, written by the page listener, both observers, saved
     * state and the position setters without a bounds check, so readers such as currentItem check
     * the range themselves.
     */
    var mCurrentIndex = DEFAULT_INDEX
    /**
     * Flipped only by DetailFragmentCallback.toggleFullScreen; while true the drag handlers paint
     * plain black instead of the theme colours.
     */
    var mFullScreen = false
    protected lateinit var mBannerAdLayout: FrameLayout
    protected lateinit var mMainView: View
    /**
     * True when onCreate received saved state; DetailFragmentCallback.onMediaChanged uses it to
     * choose between starting the postponed transition and doing its end work directly.
     */
    var mIsRestored = false
    /**
     * Item last shown; observeData binary-searches each new list for it so the same item stays in
     * view when positions shift, and it is saved and restored with the index.
     */
    private var mLastItem: MediaItem? = null
    protected var mDragging = false
    var mAudioManager: AudioManager? = null

    /**
     * Handed to the adapter by reference, so observeData clears and refills this same list and
     * then notifies instead of replacing it.
     */
    protected val mItems: ArrayList<MediaItem> = arrayListOf()
    protected var mControlsLocked = false
    val mediaList: List<MediaItem> get() = mItems
    /**
     * Relies on ViewPager2 keeping its internal RecyclerView as its first child.
     */
    val rvMediaList: androidx.recyclerview.widget.RecyclerView get() = mViewPager.getChildAt(0) as androidx.recyclerview.widget.RecyclerView
    /**
     * Main-thread handler for the startCurrentMedia retry; onDestroyView removes its pending
     * callback.
     */
    protected val mHandler = Handler(Looper.getMainLooper())
    /**
     * Stays 1 until onAttach copies DevicePerformance.level, which the rating there sets to 0, 1
     * or 2.
     */
    var mPerformanceLevel = 1

    /** False for a detail screen opened from outside (ActionViewDetailFragment), which has no list to return to. */
    open fun shouldLoadSelection(): Boolean {
        return true
    }

    /**
     * One instance per fragment, given to the adapter so pages report media, playback and taps
     * back here.
     */
    private val mDetailCallback = DetailFragmentCallback(this)
    /**
     * Given to the adapter for the pages' DismissFrameLayout; the query and progress calls forward
     * to open hooks, while change, cancel and dismiss restyle this fragment.
     */
    private val mDismissCallback = object : DismissFrameLayout.DismissCallback {

        override fun onDragStart() {
            this@BaseDetailFragment.onDragStart()
        }

        override fun isSelectMode(): Boolean {
            return this@BaseDetailFragment.isSelectMode()
        }

        override fun canDismiss(): Boolean {
            return this@BaseDetailFragment.canDismiss()
        }

        override fun isDragLocked(): Boolean {
            return this@BaseDetailFragment.isDragLocked()
        }

        override fun dismissThreshold(): Float {
            return this@BaseDetailFragment.dismissThreshold()
        }

        override fun onDragProgress(progress: Float) {
            this@BaseDetailFragment.onDragProgress(progress)
        }

        // Fades the main view's background with the drag. For example, progress 0.5 or -0.5 gives
        // alpha 255 - 127 = 128, and progress 1 gives 0. The pager is made transparent so the
        // fading view shows through, and paging is switched off so a horizontal swipe cannot
        // compete with the drag.
        override fun onDragChanged(progress: Float) {
            mDragging = true
            mViewPager.isUserInputEnabled = false
            val alpha = 255 - (abs(progress) * 255).toInt()
            val color = if (mFullScreen) Color.BLACK else {
                val array = mViewPager.context.obtainStyledAttributes(intArrayOf(R.attr.systemBarBg))
                // Magenta is only the fallback when the theme lacks the attribute.
                val themeColor = array.getColor(0, Color.MAGENTA)
                array.recycle()
                themeColor
            }
            mMainView.setBackgroundColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)))
            mViewPager.setBackgroundColor(Color.TRANSPARENT)
            mBannerAdLayout.isVisible = false

            if (isSelectMode()) {
                hideControls()
            }
        }

        // Undoes onDragChanged: restores full-opacity colours, re-enables paging and shows the
        // banner again unless the screen is landscape or full screen.
        override fun onCancel() {
            mDragging = false
            mViewPager.isUserInputEnabled = true
            val color = if (mFullScreen) Color.BLACK else {
                val array = mViewPager.context.obtainStyledAttributes(intArrayOf(R.attr.systemBarBg))
                val themeColor = array.getColor(0, Color.MAGENTA)
                array.recycle()
                themeColor
            }
            mMainView.setBackgroundColor(color)
            val windowBg = if (mFullScreen) Color.BLACK else {
                val array = mViewPager.context.obtainStyledAttributes(intArrayOf(R.attr.detailWindowBg))
                val themeColor = array.getColor(0, Color.MAGENTA)
                array.recycle()
                themeColor
            }
            mViewPager.setBackgroundColor(windowBg)
            mBannerAdLayout.isGone = isLandscape(mBannerAdLayout.context) || mFullScreen

            if (isSelectMode()) {
                showControls()
            }
        }

        // The drag passed the threshold, so the whole activity closes with its return transition.
        override fun onDismiss() {
            mDragging = false
            activity?.finishAfterTransition()
        }
    }

    /**
     * Fade both ways and let enter and return transitions overlap the outgoing ones.
     */
    init {
        enterTransition = Fade()
        exitTransition = Fade()
        allowReturnTransitionOverlap = true
        allowEnterTransitionOverlap = true
    }

    /**
     * canSwipeBack defaults to false, so drag-to-dismiss stays off unless a subclass enables one
     * of the two.
     */
    protected open fun canDismiss(): Boolean {
        return canSwipeBack()
    }

    protected open fun dismissThreshold(): Float {
        return 0f
    }

    /**
     * Completion is reported as onVideoCompleted followed by onVideoSeekStart, which per its doc
     * returns the video to its start.
     */
    open fun onPlaybackCompleted() {
        onVideoCompleted()
        onVideoSeekStart()
    }
    open fun onPlaybackProgress(position: Long, duration: Long) = onVideoProgress(position, duration)
    open fun onPlaybackStarted() {
        onVideoPlay()
        onVideoStarted()
    }
    open fun onPlaybackStopped() = onVideoSeekEnd()
    open fun onPlaybackReleased() {}
    /** While a slide show runs, a tap stops it instead of toggling full screen. */
    open fun isPlaybackLocked(): Boolean {
        return isSlideShowRunning()
    }

    open fun onPlaybackLockedTap() = stopSlideShow()

    /**
     * Pages report a drawable's intrinsic size here, as startCurrentMedia does for images, and it
     * reaches updateDragOffset.
     */
    open fun onSizeChanged(width: Int, height: Int) = updateDragOffset(width, height)

    protected open fun onDragStart() {}

    protected open fun onDragProgress(progress: Float) {}

    protected open fun isDragLocked(): Boolean {
        return false
    }

    open fun isSelectMode(): Boolean = false

    /**
     * Keys carry the runtime class's simple name; onCreate reads them back under the same name.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val className = this.javaClass.simpleName
        outState.putInt("$className${KEY_CURRENT_INDEX}", mCurrentIndex)
        currentItem()?.let {
            outState.putParcelable("$className${KEY_CURRENT_ITEM}", it)
        }
    }

    /**
     * Order matters: the adapter must exist before observeData, whose observer calls
     * notifyDataSetChanged on it, and the subclass hook runs between them so its bars exist before
     * the first list arrives.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 查找 Banner 广告布局并显示广告
        mBannerAdLayout = view.findViewById(R.id.detail_banner_ad_layout)
        AiViewUtils.findApplication(view.context)?.let { application ->
            val helper = AdsHelper.getInstance(application)
            helper.showBannerAd(view.context, mBannerAdLayout)
        }
        // The banner is hidden in landscape from the start.
        mBannerAdLayout.isGone = isLandscape(view.context)

        mPagerAdapter = DetailPagerAdapter(
            childFragmentManager, viewLifecycleOwner.lifecycle,
            mItems,
            mDetailCallback,
            mDismissCallback
        )
        mViewPager.adapter = mPagerAdapter
        // Keeps one page on each side of the current one alive.
        mViewPager.offscreenPageLimit = 1
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Each selection moves the index and last item, starts the page's media and rebinds
            // the bars through updatePlayButton.
            override fun onPageSelected(position: Int) {
                mCurrentIndex = position
                val current = currentItem()
                mLastItem = current
                startCurrentMedia()
                updatePlayButton(current)
            }
        })
        onViewCreated(view)
        // 响应数据改变后的布局变换
        observeData()

        // When opened from a list, the bars stay transparent and the status bar clear until the
        // transition-end listener from onCreate calls animateAlpha on them.
        if (shouldLoadSelection()) {
            getTopView().alpha = 0f
            getBottomView()?.alpha = 0f
            activity?.window?.statusBarColor = Color.TRANSPARENT
            activity?.let {
                ActivityCompat.setEnterSharedElementCallback(it, DetailSharedElementCallback(this))
            }
        } else {
            getTopView().alpha = 1f
            getBottomView()?.alpha = 1f
        }
    }

    /**
     * 根据全屏状态切换背景色以及顶部/底部控件和广告的显示
     */
    open fun onVisibilityChanged(visible: Boolean) {
        // The argument is the new full-screen state, not bar visibility: true paints black and
        // hides the banner and both bars, false restores the theme's window colour and shows them.
        // The landscape check runs last, so the banner stays hidden there in either state.
        val backgroundColor = if (visible) Color.BLACK else {
            val array = mViewPager.context.obtainStyledAttributes(intArrayOf(R.attr.detailWindowBg))
            val themeColor = array.getColor(0, Color.MAGENTA)
            array.recycle()
            themeColor
        }
        view?.setBackgroundColor(backgroundColor)
        mViewPager.setBackgroundColor(backgroundColor)
        mBannerAdLayout.isVisible = !visible
        getBottomView()?.isVisible = !visible
        getTopView().isVisible = !visible
        setControlsVisible(visible)
        toggleControls(visible)

        if (isLandscape(mBannerAdLayout.context)) {
            mBannerAdLayout.isVisible = false
        }
    }

    /**
     * Returns null for any out-of-range index, such as on an empty list.
     */
    protected fun currentItem(): MediaItem? {
        if (mCurrentIndex >= 0 && mCurrentIndex < mItems.size) {
            return mItems[mCurrentIndex]
        }
        return null
    }

    fun currentMediaItem(): MediaItem? = currentItem()

    /**
     * Finds the page by the tag "f" plus the adapter's item id, the tag form FragmentStateAdapter
     * uses, and returns it only while it is resumed and not being removed.
     */
    fun currentPage(): DetailPageFragment? {
        if (!isAdded || isRemoving) {
            return null
        }
        val fragment = childFragmentManager.findFragmentByTag("f${mPagerAdapter.getItemId(mCurrentIndex)}")
        if (fragment is DetailPageFragment && !fragment.isRemoving && fragment.isResumed) {
            return fragment
        }
        return null
    }

    /**
     * A single stored runnable, so removeCallbacks in onDestroyView can cancel a pending retry.
     */
    private val mStartMediaRunnable = Runnable { startCurrentMedia() }

    /**
     * Each call with no ready page posts one more attempt 100 ms later, repeating until a resumed
     * page exists. Videos with a non-null uri get their thumbnail shown and the player opened with
     * the select-detail flag. Images load full size after 500 ms, and their current drawable size
     * is reported. Other item types do nothing.
     */
    private fun startCurrentMedia() {
        currentPage().let { page ->
            if (page == null) {
                // 页面还没有准备好, 稍后重试
                mHandler.postDelayed(mStartMediaRunnable, 100L)
            } else {
                when (val item = page.mMediaItem) {
                    is VideoItem -> {
                        page.mVideoPaused = false
                        val uri: android.net.Uri? = item.uri
                        if (uri != null) {
                            page.mVideoLoading = true
                            page.mImageView.visibility = View.VISIBLE
                            page.mVideoView?.let { videoView ->
                                val callback = page.mCallback
                                val selectDetail = callback != null && callback.isSelectDetail()
                                videoView.mVideoUri = uri
                                videoView.mSelectDetail = selectDetail
                                videoView.openVideo()
                            }
                        }
                    }
                    is ImageItem -> {
                        page.mImageView.postDelayed({ page.loadFullImage() }, 500L)
                        page.mImageView.drawable?.let { drawable ->
                            page.mCallback?.onSizeChanged(drawable.intrinsicWidth, drawable.intrinsicHeight)
                        }
                    }
                }
            }
        }
    }

    /**
     * Throws if neither getTopBar nor getToolbarContainer is overridden to return a view, so every
     * subclass must supply one.
     */
    open fun getTopView(): ViewGroup = getTopContainer()!!

    open fun getBottomView(): ViewGroup? {
        return getBottomControlContainer()
    }

    protected open fun onViewCreated(view: View) {
        initView(view)
        initViews(view)
    }

    /**
     * Calls bindItem, onMediaItemChanged and updateTitle in that order, each with the same
     * possibly null item.
     */
    protected open fun updatePlayButton(item: MediaItem?) {
        bindItem(item)
        onMediaItemChanged(item)
        updateTitle(item)
    }

    // The same parts under the names the gallery's detail screens give them.
    fun getMediaItemOrNull(): MediaItem? = currentItem()
    fun getCurrentItem(): MediaItem? = currentItem()
    fun getCurrentMediaItem(): MediaItem? = currentItem()
    fun getDetailPage(): DetailPageFragment? = currentPage()
    fun getViewPager(): ViewPager2 = mViewPager
    fun viewPager(): ViewPager2 = mViewPager
    val mediaItems: List<MediaItem> get() = mItems
    /**
     * Exposed to Java as shownItem and showItem; the setter only records mLastItem and does not
     * move the pager until observeData looks the item up.
     */
    @get:JvmName("shownItem")
    @set:JvmName("showItem")
    var currentItem: MediaItem?
        get() = currentItem()
        set(value) {
            mLastItem = value
        }
    /**
     * Both position setters write the index without moving the pager.
     */
    var currentPosition: Int
        get() = mCurrentIndex
        set(value) {
            mCurrentIndex = value
        }
    var startPosition: Int
        get() = mCurrentIndex
        set(value) {
            mCurrentIndex = value
        }
    val initialItem: MediaItem? get() = mArgItem
    val isImmersiveMode: Boolean get() = mFullScreen
    val controlsLocked: Boolean get() = mControlsLocked
    val controlsToggler = ControlsToggler()

    /** Shows or hides the bars, as a tap on the page does. */
    inner class ControlsToggler {
        fun toggle() = mDetailCallback.toggleFullScreen()
    }

    fun closeWindow() {
        activity?.finishAfterTransition()
    }

    /**
     * Routes to onActivityResult, which also suppresses ads.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = onActivityResult(requestCode, resultCode, data)

    open fun initView(view: View) {}
    open fun initViews(view: View) {}
    /**
     * The top bar wins over the toolbar container; the bottom lookup below follows the same order.
     */
    open fun getTopContainer(): ViewGroup? = getTopBar() ?: getToolbarContainer()
    open fun getTopBar(): ViewGroup? = null
    open fun getToolbarContainer(): ViewGroup? = null
    open fun getBottomControlContainer(): ViewGroup? = getBottomBar() ?: getBottomBarContainer()
    open fun getBottomBar(): ViewGroup? = null
    open fun getBottomBarContainer(): ViewGroup? = null
    open fun isToolbarEnabled(): Boolean = true
    open fun isBottomBarEnabled(): Boolean = true
    /**
     * getLayoutId, getLayoutId2 and getLayoutResId chain to the base layout, so overriding any of
     * them changes what onCreateView inflates.
     */
    open fun getLayoutId2(): Int = getLayoutResId()
    open fun getLayoutResId(): Int = R.layout.fragment_detail_base
    open fun bindItem(mediaItem: MediaItem?) {}
    open fun onMediaItemChanged(mediaItem: MediaItem?) {}
    open fun updateTitle(mediaItem: MediaItem?) {}
    open fun canSwipeBack(): Boolean = false
    open fun isSlideEnabled(): Boolean = true
    /** [hide] true when the bars go away (full screen). */
    open fun setControlsVisible(hide: Boolean) {}
    open fun toggleControls(animated: Boolean) {}
    open fun onVideoPlay() {}
    open fun onVideoStarted() {}
    open fun onVideoCompleted() {}
    open fun onVideoProgress(progress: Long, duration: Long) {}
    open fun onVideoDurationReady() {}
    open fun updateVideoTotalTime() {}
    /** The video ended: back to its start. */
    open fun onVideoSeekStart() {}
    /** The video stopped: the play button plays again. */
    open fun onVideoSeekEnd() {}
    open fun isSlideShowRunning(): Boolean = false
    open fun stopSlideShow() {}
    // The info sheet dragged up from the bottom.
    open fun canDrag(): Boolean = false
    open fun isDragPastThreshold(): Boolean = false
    open fun onDragMoved(dragOffset: Float) {}
    open fun onDragCollapsed(): Float = 0f
    open fun onDragExpanded() {}
    open fun updateDragOffset(width: Int, height: Int) {}

    /**
     * 子类重写以显示播放控制控件
     */
    protected open fun showControls() {

    }

    /**
     * 子类重写以隐藏播放控制控件
     */
    protected open fun hideControls() {

    }

    open fun getLayoutId(): Int {
        return getLayoutId2()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after every result, whatever its request or result code.
        setAdsSuppressed(true)
    }

    open fun observeData() {
        GalleryStateHolder.allItemsData.observe(viewLifecycleOwner) { items: List<MediaItem>? ->
            if (items.isNullOrEmpty()) {
                activity?.finish()
                return@observe
            }
            // Captured before the list is replaced, so it can be compared with the new item at the
            // same index.
            val current = currentItem()

            mItems.clear()
            mItems.addAll(items)
            mPagerAdapter.notifyDataSetChanged()

            val lastIndex = mCurrentIndex
            mLastItem?.let {
                // Binary search requires items sorted by MediaItem.COMPARATOR; a miss returns a
                // negative position and keeps the index. For example, after a deletion moves the
                // last item from 5 to 3, the index becomes 3, the pager jumps there without
                // animation, and scroll is true, so the rest is skipped.
                val position = Collections.binarySearch(items, it, MediaItem.COMPARATOR)
                if (position >= 0 && position != mCurrentIndex) {
                    mCurrentIndex = position
                    mViewPager.setCurrentItem(mCurrentIndex, false)
                }
            }
            // 当前选中的位置发生变化
            val scroll = abs(lastIndex - mCurrentIndex) != 0

            // Index unchanged: the item there may still have been replaced or edited.
            if (!scroll) {
                // 在同一个位置，数据有可能发生改变了
                mPagerAdapter.notifyDataSetChanged()
                val same = currentItem().let { item ->
                    // a 是 item, 参数 b 是 current item
                    fun isSame(a: MediaItem, b: MediaItem): Boolean {
                        return a.id == b.id &&
                                (a.path == null || a.path == b.path) &&
                                a.size == b.size &&
                                a.width == b.width &&
                                a.height == b.height &&
                                a.dateModified == b.dateModified &&
                                a.mimeType == b.mimeType &&
                                (a as? ImageItem)?.orientation == (b as? ImageItem)?.orientation
                    }

                    // With no previous item, the item counts as the same; a null new item counts
                    // as changed. For example, the same id with a newer dateModified counts as
                    // changed and restarts the media.
                    return@let current?.let { item != null && isSame(item, it) } ?: true
                }
                if (!same) {
                    // 当前的 item 数据发生了改变
                    mCurrentIndex = mCurrentIndex
                    val item = currentItem()
                    mLastItem = item
                    startCurrentMedia()
                    updatePlayButton(item)
                } else {
                    // 数据没有发生改变，只需要校正位置
                    val currentPosition = mViewPager.currentItem
                    // Unchanged item: only realign the pager, as on a first load where a restored
                    // index is set before pages exist.
                    if (currentPosition != mCurrentIndex) {
                        mViewPager.setCurrentItem(mCurrentIndex, false)
                    }
                }
            }
        }

        // The shared index is always stored, but the pager moves only when it falls inside the
        // current list.
        GalleryStateHolder.indexData.observe(viewLifecycleOwner) {
            mCurrentIndex = it
            if (mItems.isNotEmpty() && mCurrentIndex >= 0 && mCurrentIndex < mItems.size) {
                mViewPager.setCurrentItem(mCurrentIndex, false)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // 根据内存大小和 CPU 最高频率估算设备性能等级, 只计算一次
        if (!DevicePerformance.initialized) {
            DevicePerformance.level = -1
            val memoryInfo = ActivityManager.MemoryInfo()
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
            // Bytes to MiB; for example, 3800 lands in the third band and gives memoryLevel 2.
            val totalMemoryMb = memoryInfo.totalMem / 1048576L
            val memoryLevel = when {
                totalMemoryMb <= 2000L -> 0
                totalMemoryMb <= 3000L -> 1
                totalMemoryMb <= 4000L -> 2
                totalMemoryMb <= 6000L -> 3
                else -> 4
            }

            // 硬件名称只被读取, 没有被使用
            var hardware: String? = null
            try {
                val reader = BufferedReader(FileReader("/proc/cpuinfo"))
                var lastLine = ""
                reader.use {
                    while (true) {
                        val line = reader.readLine() ?: break
                        lastLine = line
                    }
                }
                if (lastLine.contains("Hardware")) {
                    // Takes the text after the first colon and its following whitespace.
                    hardware = lastLine.split(Regex(":\\s+"), 2)[1]
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (hardware == null) {
                hardware = Build.HARDWARE
            }

            // Highest cpuinfo_max_freq over all cores, in kHz, or -1 while nothing is read.
            var maxFreqKHz = -1
            try {
                maxFreqKHz = -1
                var core = 0
                while (true) {
                    // Core count comes from the possible file, then the present file, then the
                    // number of entries matching cpuFilter; -1 on a security or null failure ends
                    // the loop at once.
                    val coreCount = try {
                        var count = DevicePerformance.readCoreCount("/sys/devices/system/cpu/possible")
                        if (count == -1) {
                            count = DevicePerformance.readCoreCount("/sys/devices/system/cpu/present")
                        }
                        if (count == -1) {
                            count = File("/sys/devices/system/cpu/").listFiles(DevicePerformance.cpuFilter)!!.size
                        }
                        count
                    } catch (e: SecurityException) {
                        -1
                    } catch (e: NullPointerException) {
                        -1
                    }
                    if (core >= coreCount) {
                        break
                    }
                    val file = File("/sys/devices/system/cpu/cpu$core/cpufreq/cpuinfo_max_freq")
                    if (file.exists() && file.canRead()) {
                        val buffer = ByteArray(128)
                        val stream = FileInputStream(file)
                        try {
                            stream.read(buffer)
                            var index = 0
                            // Parses only the leading digits, so a file holding "2400000" and a
                            // newline gives 2400000; a file with no leading digits throws
                            // NumberFormatException, which is ignored.
                            while (Character.isDigit(buffer[index].toInt()) && index < 128) {
                                index++
                            }
                            val freq = Integer.parseInt(String(buffer, 0, index))
                            if (freq > maxFreqKHz) {
                                maxFreqKHz = freq
                            }
                        } catch (e: NumberFormatException) {
                        } finally {
                            stream.close()
                        }
                    }
                    core++
                }
                // Fallback when no core file gave a value: scan the first 1024 bytes of
                // /proc/cpuinfo for a line starting with "cpu MHz".
                if (maxFreqKHz == -1) {
                    // 从 /proc/cpuinfo 中查找 "cpu MHz"
                    val stream = FileInputStream("/proc/cpuinfo")
                    var mhz = -1
                    try {
                        val buffer = ByteArray(1024)
                        try {
                            val read = stream.read(buffer)
                            var i = 0
                            search@ while (i < read) {
                                val value = buffer[i].toInt()
                                // Byte 10 is a newline; a match may start after one or at the
                                // buffer's first byte.
                                if (value == 10 || i == 0) {
                                    if (value == 10) {
                                        i++
                                    }
                                    var j = i
                                    while (j < read) {
                                        val offset = j - i
                                        if (buffer[j].toInt() != "cpu MHz"[offset].code) {
                                            break
                                        }
                                        // Offset 6 is the last character of the seven-character
                                        // prefix, so the number is parsed from that position.
                                        if (offset == 6) {
                                            mhz = DevicePerformance.parseNumberAt(j, buffer)
                                            break@search
                                        }
                                        j++
                                    }
                                }
                                i++
                            }
                        } catch (e: IOException) {
                        } catch (e: NumberFormatException) {
                        }
                    } catch (e: Throwable) {
                        stream.close()
                        throw e
                    }
                    // MHz to kHz; a miss leaves mhz at -1, giving -1000, which does not replace
                    // -1.
                    val freq = mhz * 1000
                    if (freq > maxFreqKHz) {
                        maxFreqKHz = freq
                    }
                    stream.close()
                }
            } catch (e: IOException) {
                maxFreqKHz = -1
            }

            // An unknown frequency of -1 divides to 0 and counts as the lowest CPU band; 2400000
            // kHz gives 2400 MHz and cpuLevel 2.
            val freqMHz = maxFreqKHz / 1000
            var cpuLevel = 3
            if (freqMHz <= 1600) {
                cpuLevel = 0
            } else if (freqMHz <= 2000) {
                cpuLevel = 1
            } else if (freqMHz <= 2500) {
                cpuLevel = 2
            }
            // Level 0 if memoryLevel is 0 or 1 or cpuLevel is 0. Otherwise memoryLevel 2 gives 1,
            // and memoryLevel 3 or 4 gives 2 when cpuLevel is at least 2, else 1. For example, 8
            // GB at 2400 MHz gives 2.
            if (memoryLevel != 0 && memoryLevel != 1 && cpuLevel != 0) {
                if (memoryLevel == 2 && cpuLevel >= 1) {
                    DevicePerformance.level = 1
                } else if (memoryLevel > 2) {
                    DevicePerformance.level = if (cpuLevel > 1) 2 else 1
                }
            } else {
                DevicePerformance.level = 0
            }
        }
        DevicePerformance.initialized = true
        mPerformanceLevel = DevicePerformance.level
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The item the screen was opened on; DetailFragmentCallback compares page reports
            // against its id.
            mArgItem = it.getParcelable("args-items")
        }
        activity?.let {
            // Held until DetailFragmentCallback.onMediaChanged sees the argument item's page and
            // starts it.
            ActivityCompat.postponeEnterTransition(it)
            val transition = it.window.sharedElementEnterTransition
            transition?.addListener(object : TransitionListenerAdapter() {
                // At the end of the shared-element entry, an image page loads its full image after
                // 500 ms and the bars get animateAlpha when opened from a list.
                override fun onTransitionEnd(transition: Transition) {
                    currentPage()?.let { page ->
                        if (page.mMediaItem is ImageItem) {
                            page.mImageView.postDelayed({ page.loadFullImage() }, 500L)
                        }
                    }

                    if (shouldLoadSelection()) {
                        getTopView().animateAlpha()
                        getBottomView()?.animateAlpha()
                    }
                }
            })
        }
        mIsRestored = savedInstanceState != null
        savedInstanceState?.let { state ->
            val className = javaClass.simpleName
            // Restoring mLastItem lets the first list update find where that item now sits.
            mCurrentIndex = state.getInt("$className${KEY_CURRENT_INDEX}", DEFAULT_INDEX)
            mLastItem = state.getParcelable("$className${KEY_CURRENT_ITEM}")
        }
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout must contain detail_pager; mMainView is the root whose background the drag
        // handlers repaint.
        mMainView = inflater.inflate(getLayoutId(), container, false)
        mViewPager = mMainView.findViewById(R.id.detail_pager)
        return mMainView
    }

    final override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending retry from touching pages after the view is gone.
        mHandler.removeCallbacks(mStartMediaRunnable)
        AiViewUtils.findApplication(context)?.let {
            AdsHelper.getInstance(it).removeBannerAd(mBannerAdLayout)
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
        private const val KEY_CURRENT_INDEX = "key-detail-index"
        private const val KEY_CURRENT_ITEM = "key-detail-item"
    }
}
