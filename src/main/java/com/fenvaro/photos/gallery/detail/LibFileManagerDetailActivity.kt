/*
 * Shows file-manager media in a detail screen, loaded from the intent's data URI alone and with no
 * album path. The observer is attached before the first load. Each result publishes the items and
 * a clamped position to GalleryStateHolder, and only the first result shows the fragment. A
 * MemoryUpdateEvent reloads the list around the item being viewed while the activity is registered
 * on the event bus.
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
import app.gallery.detail.FileManagerDetailFragment
import org.greenrobot.eventbus.ThreadMode
import state.GalleryStateHolder

class LibFileManagerDetailActivity : BaseDetailActivity() {

    /**
     * Uri the list is loaded around. It is replaced by the viewed item's URI whenever a
     * MemoryUpdateEvent arrives.
     */
    private var mediaUri: Uri? = null

    private val viewModel by viewModels<SimpleDetailViewModel>()

    private var initialized = false

    override fun createDetailFragment(bundle: Bundle?): BaseDetailFragment {
        return FileManagerDetailFragment().apply {
            // Intent extras, not the bundle argument, become the fragment's arguments.
            arguments = intent?.extras
        }
    }

    override fun setupWindow(darkMode: Boolean) {
        setTheme(if (darkMode) R.style.CGallery_Lib_FileManager_Detail_Dark else R.style.CGallery_Lib_FileManager_Detail_Light)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        detailFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
        mediaUri = intent.data
        viewModel.itemsData.observe(this, Observer {
            // A negative position such as -1 becomes 0, so the first item is shown.
            val pos = if (it.first < 0) 0 else it.first
            GalleryStateHolder.detailItems.value = it.second
            GalleryStateHolder.detailPosition.value = pos
            // The detail fragment is shown once, on the first result
            if (!initialized) {
                initialized = true
                showDetailFragment()
            }
        })
        mediaUri?.let {
            // Null takes the place of an album path on every load in this activity. Without a data
            // URI nothing loads and the fragment never appears.
            viewModel.loadItems(it, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdateEvent) {
        // If the fragment has no current item, the previous URI is reused for the reload.
        detailFragment.getCurrentItem()?.let {
            mediaUri = it.uri
        }
        mediaUri?.let {
            viewModel.loadItems(it, null)
        }
    }
}
