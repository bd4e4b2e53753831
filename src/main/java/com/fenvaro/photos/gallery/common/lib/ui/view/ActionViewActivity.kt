/*
 * Shows the media named by an incoming intent's data URI and MIME type on a detail screen. On
 * creation it asks ActionViewModel to load that media. Each result is copied into
 * GalleryStateHolder, and only the first result shows the detail fragment. A MemoryUpdateEvent
 * reloads the media using the item currently shown. On destroy it unregisters from the event bus
 * and resets the shared state.
 */
package com.fenvaro.photos.gallery.common.lib.ui.view

import bus.EventBusUtil

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.activity.viewModels

import org.greenrobot.eventbus.Subscribe
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.common.lib.viewmodel.ActionViewModel
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import detail.BaseDetailActivity
import event.MemoryUpdateEvent
import org.greenrobot.eventbus.ThreadMode
import state.GalleryStateHolder

class ActionViewActivity : BaseDetailActivity() {

    private val viewModel by viewModels<ActionViewModel>()
    private var data: Uri? = null
    private var mimeType: String? = null
    private var initialLoadDone = false

    override fun createDetailFragment(bundle: Bundle?): BaseDetailFragment {
        return ActionViewDetailFragment()
    }

    override fun applyTheme(): Boolean = super.applyTheme()

    override fun setupWindow(isDarkMode: Boolean) {
        setTheme(if (isDarkMode) R.style.CGallery_Detail_Dark else R.style.CGallery_Detail_Light)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getDetailFragment().handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        EventBusUtil.register(this)
        data = intent.data
        mimeType = intent.type
        // An intent without a data URI requests no load.
        data?.let {
            viewModel.loadMedia(it, mimeType)
        }
        viewModel.mediaData.observe(this) {
            // A negative position, for example -1, is clamped to 0 so the holder always gets a
            // usable index.
            val currentPosition = if (it.first < 0) 0 else it.first
            GalleryStateHolder.mediaList.value = it.second
            GalleryStateHolder.position.value = currentPosition
            // The detail fragment is shown only once, when the first media list arrives.
            if (initialLoadDone) return@observe
            initialLoadDone = true
            showDetailFragment()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
        // Resetting the view model data and setting the position to -1 keeps stale values out of
        // the shared holder after this screen closes.
        viewModel.mediaData.value = Pair(0, emptyList<MediaItem>())
        GalleryStateHolder.position.value = -1
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdateEvent) {
        // The displayed item's URI and type replace the intent's values, so the reload keeps the
        // current item. With no current item, the previous URI is reused.
        getDetailFragment().getCurrentItem()?.let {
            data = it.uri
            mimeType = it.mimeType
        }
        data?.let {
            viewModel.loadMedia(it, mimeType)
        }
    }

}
