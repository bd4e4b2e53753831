/*
 * Shows a detail view for media opened by Uri. onCreate reads the data Uri and an optional album
 * path and asks SimpleDetailViewModel to load items. Its observer publishes each result to
 * GalleryStateHolder and shows the fragment once. A MemoryUpdateEvent from the event bus reloads
 * the items.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.camera

import bus.EventBusUtil

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import com.fenvaro.photos.gallery.common.lib.ui.view.ActionViewDetailFragment as CameraSimpleDetailFragment
import com.fenvaro.photos.gallery.simple.viewmodel.SimpleDetailViewModel
import detail.BaseDetailActivity
import event.MemoryUpdateEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import state.GalleryStateHolder

class CameraSimpleDetailActivity : BaseDetailActivity() {
    /**
     * The extras are ignored, so the fragment is created without arguments.
     */
    override fun createDetailFragment(extras: Bundle?): BaseDetailFragment {
        return CameraSimpleDetailFragment()
    }


    private val viewModelDelegate by viewModels<SimpleDetailViewModel>()
    private var mediaUri: Uri? = null
    private var albumPath: String? = null
    private var initialized = false
    override fun setupWindow(isDarkMode: Boolean) {
        setTheme(if (isDarkMode) R.style.CGallery_Camera_Simple_Detail_Dark else R.style.CGallery_Camera_Simple_Detail_Light)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go on to the detail fragment, so requests it started get their answers too.
        getDetailFragment().onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so onMemoryUpdated runs only while the
        // activity is alive.
        EventBusUtil.register(this)
        mediaUri = intent.data
        intent.extras?.let {
            albumPath = it.getString("key-album-path")
        }
        // Items load from the data Uri, with or without extras.
        mediaUri?.let { uri ->
            viewModelDelegate.loadMediaItems(uri, albumPath)
        }

        // pair.second is published as GalleryStateHolder.now and pair.first as the position.
        viewModelDelegate.mediaItems.observe(this) { pair ->
            GalleryStateHolder.now.value = pair.second
            // A negative index is clamped to 0, so a pair of (-1, items) shows the first item.
            val index = if (pair.first < 0) 0 else pair.first
            // The position is set on every result, reloads included.
            GalleryStateHolder.position.value = index
            // The detail fragment is shown only once, at the first reported position
            if (!initialized) {
                initialized = true
                showDetailFragment()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdateEvent) {
        // The Uri of the item now shown replaces the launch Uri for the reload. If no item is
        // current, the last known Uri is kept.
        getDetailFragment().getCurrentMediaItem()?.let {
            mediaUri = it.uri
        }
        mediaUri?.let {
            viewModelDelegate.loadMediaItems(it, albumPath)
        }
    }
}
