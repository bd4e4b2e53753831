/*
 * Hosts the photo detail screen. On first creation it applies the stored screen-flip setting and
 * shows a GalleryDetailFragment built from the given arguments. It also reads and writes the
 * private-area password in encrypted preferences, picks a dark or light detail theme, and passes
 * URIs returned from other activities to DetailViewModel.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.common.lib.viewmodel.DetailViewModel
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailFragment
import detail.BaseDetailActivity
import pin.DetailCallbacks
import app.prefs.PrefsManager

class GalleryDetailActivity : BaseDetailActivity(), DetailCallbacks {
    private val viewModel: DetailViewModel by viewModels()

    /**
     * Returns null until a password has been saved. GalleryDetailFragment.moveToPrivate reads the
     * same key to decide whether the PIN fragment is needed.
     */
    override fun getPrivatePassword(): String? {
        return PrefsManager.getInstance(this).encryptedPrefs.getString(
            "key_prefs_private_password", null
        )
    }

    override fun savePrivatePassword(value: String?) {
        // A null value leaves any stored password unchanged instead of clearing it.
        value ?: return
        PrefsManager.getInstance(this).encryptedPrefs.edit().apply {
            putString("key_prefs_private_password", value)
            apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment itself, so this runs only once.
        // Without the check a second fragment would be stacked on top.
        if (savedInstanceState == null) {
            val prefs = PrefsManager.getInstance(this).defaultPrefs
            applyScreenFlip(prefs.getInt("key_screen_flip", -1))
            showDetailFragment()
        }
    }

    override fun createDetailFragment(args: Bundle?): BaseDetailFragment =
        GalleryDetailFragment().apply {
            arguments = args
        }

    override fun applyTheme(): Boolean{
        return super.applyTheme()
    }

    override fun isImmersiveMode(): Boolean{
        return super.applyTheme()
    }

    override fun setupWindow(isDark: Boolean) {
        val theme = if (isDark) {
            R.style.CGallery_Detail_Dark
        } else {
            R.style.CGallery_Detail_Light
        }
        setTheme(theme)
    }

    override fun onDetailReady() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results and results without a data URI are ignored.
        if (resultCode == RESULT_OK && data != null) {
            data.data?.let {
                viewModel.handleResult(it)
            }
        }
    }
}
