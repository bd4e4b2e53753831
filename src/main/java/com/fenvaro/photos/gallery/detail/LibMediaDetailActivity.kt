/*
 * Shows media in a slide detail fragment with a light or dark theme. It has no loading, observing
 * or event handling of its own.
 */
package com.fenvaro.photos.gallery.detail

import android.os.Bundle
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import detail.BaseDetailActivity
import app.gallery.detail.SlideDetailFragment

class LibMediaDetailActivity : BaseDetailActivity() {

    override fun createDetailFragment(bundle: Bundle?): BaseDetailFragment {
        return SlideDetailFragment().apply {
            // The fragment receives the bundle passed to createDetailFragment rather than the
            // intent's extras.
            arguments = bundle
        }
    }

    override fun setupWindow(darkMode: Boolean) {
        setTheme(if (darkMode) R.style.CGallery_Lib_Media_Detail_Dark else R.style.CGallery_Lib_Media_Detail_Light)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when restoring saved state, so showDetailFragment runs only on a fresh start.
        if (savedInstanceState == null) {
            showDetailFragment()
        }
    }
}
