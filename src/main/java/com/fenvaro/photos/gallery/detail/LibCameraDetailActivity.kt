/*
 * Shows camera media in a detail screen that follows the item being viewed. onCreate reads the
 * intent's data URI and optional album path and asks the view model to load items. Each loaded
 * result publishes the items and a position to GalleryStateHolder, and only the first result shows
 * the detail fragment. A MemoryUpdateEvent reloads the list around the item currently viewed. The
 * activity stays registered on the event bus from onCreate until onDestroy.
 */
package com.fenvaro.photos.gallery.detail

import bus.EventBusUtil

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import org.greenrobot.eventbus.Subscribe
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import com.fenvaro.photos.gallery.simple.viewmodel.SimpleDetailViewModel
import detail.BaseDetailActivity
import event.MemoryUpdateEvent
import app.gallery.detail.CameraDetailFragment
import org.greenrobot.eventbus.ThreadMode
import state.GalleryStateHolder
import common.AndroidVersionChecker

class LibCameraDetailActivity : BaseDetailActivity() {

    /**
     * Uri the list is loaded around. It starts as the intent's data and is replaced by the viewed
     * item's URI on each MemoryUpdateEvent.
     */
    private var mediaUri: Uri? = null
    private var albumPath: String? = null

    private val viewModel by viewModels<SimpleDetailViewModel>()

    private var initialized = false

    override fun createDetailFragment(bundle: Bundle?): BaseDetailFragment {
        // The fragment gets the intent's extras, not the bundle handed in, so its arguments
        // include the same album path read in onCreate.
        return CameraDetailFragment().apply {
            arguments = intent?.extras
        }
    }

    override fun setupWindow(darkMode: Boolean) {
        setTheme(if (darkMode) R.style.CGallery_Lib_Camera_Detail_Dark else R.style.CGallery_Lib_Camera_Detail_Light)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The base class sees the result first, then the result is passed on to the detail
        // fragment.
        detailFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
        mediaUri = intent.data
        intent.extras?.run {
            // A missing key leaves albumPath null, and that null is passed to loadItems unchanged.
            albumPath = getString("key-album-path")
        }
        // Items load from the data URI, with or without extras. Without a data URI nothing is
        // loaded and the fragment is never shown.
        mediaUri?.let {
            viewModel.loadItems(it, albumPath)
        }
        if (!AndroidVersionChecker.isSupported()) {
            handleUnsupportedVersion()
        }
        viewModel.itemsData.observe(this, Observer {
            GalleryStateHolder.detailItems.value = it.second
            // A negative position is clamped, so -1 becomes 0 and the first item is shown.
            val pos = if (it.first < 0) 0 else it.first
            // The position is set on every result, so a reload shows the item it is centred on.
            GalleryStateHolder.detailPosition.value = pos
            // The detail fragment is shown once, on the first result
            if (!initialized) {
                initialized = true
                showDetailFragment()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    /**
     * Runs on the main thread, so it can read the fragment and start a load directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdateEvent) {
        // When the fragment has no current item, the URI from the last load is used again.
        detailFragment.getCurrentItem()?.let {
            mediaUri = it.uri
        }
        mediaUri?.let {
            viewModel.loadItems(it, albumPath)
        }
    }
}
