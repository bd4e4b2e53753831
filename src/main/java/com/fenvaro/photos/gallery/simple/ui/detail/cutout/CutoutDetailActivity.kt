/*
 * Shows a cutout detail view in a light or dark theme. It adds CutoutDetailFragment with the
 * launch extras as arguments and forwards activity results to that fragment.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.cutout

import android.content.Intent
import android.os.Bundle
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import detail.BaseDetailActivity

class CutoutDetailActivity : BaseDetailActivity() {

    override fun setupWindow(isDarkMode: Boolean) {
        setTheme(if (isDarkMode) R.style.CGallery_Cutout_Detail_Dark else R.style.CGallery_Cutout_Detail_Light)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getDetailFragment().onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            showDetailFragment()
        }
    }

    override fun createDetailFragment(extras: Bundle?): BaseDetailFragment {
        return CutoutDetailFragment().apply {
            arguments = extras
            // The fragment always starts at position 0, whatever the extras hold.
            startPosition = 0
        }
    }
}
