package com.fenvaro.photos.gallery.simple.base

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import com.fenvaro.photos.gallery.simple.viewmodel.BaseViewModel
import common.GalleryScope
import kotlinx.coroutines.launch

/**
 * Base of the gallery's screens: screen rotation setting, a hook once the content is shown, and
 * the media permission its fragments ask for through BaseViewModel.
 */
open class BaseActivity : AppCompatActivity() {
    /** The navigation bar's colour; Int.MAX_VALUE takes the theme's systemBarBg. */
    open val navigationBarColor: Int = Int.MAX_VALUE

    /** The status bar's colour; Int.MAX_VALUE takes the theme's systemBarBg. */
    open val statusBarColor: Int = Int.MAX_VALUE
    /** Whether the status bar shows dark icons. */
    open val statusBarLight: Boolean = false

    /** The detail screen the activity's grids open. */
    open fun getDetailActivityClass(): Class<out Activity>? = null

    open fun shouldShowGift(): Boolean = true

    open fun canShowBanner(): Boolean = true

    /** Asks for access to the device's media (from the "need more permission" tip). */
    fun requestAllFilesAccess() = requestMediaPermission()

    /** On a version the gallery doesn't fully support, access to the media is asked for again. */
    fun handleUnsupportedVersion() = requestMediaPermission()

    /** Hooks for a screen's own view setup. */
    open fun initView() {}

    open fun setupViews() {}

    /** Called once, after the content view of onCreate has been laid out. */
    open fun onContentReady() {}

    /** Ends onCreate: onContentReady follows when the window's views are laid out. */
    fun afterCreate() {
        val viewModel = ViewModelProvider(this)[BaseViewModel::class.java]
        viewModel.permissionRequest.observe(this) {
            if (it == true) {
                viewModel.permissionRequest.value = false
                requestMediaPermission()
            }
        }
        window.decorView.post { if (!isFinishing) onContentReady() }
    }

    /** Asks for read access to the device's images and videos. */
    fun requestMediaPermission() {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        ActivityCompat.requestPermissions(this, permissions, REQUEST_MEDIA_PERMISSION)
    }

    /** Once access is granted the media store is read again, and the lists reload. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_MEDIA_PERMISSION && grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            val context = applicationContext
            GalleryScope().launch { GalleryRepository.get(context).syncData() }
        }
    }

    /** Applies the user's rotation setting (an ActivityInfo.SCREEN_ORIENTATION_* value, -1 for none). */
    fun applyScreenFlip(orientation: Int) {
        requestedOrientation = orientation
    }

    fun changeScreenFlip(orientation: Int) = applyScreenFlip(orientation)

    fun resetScreenFlip(orientation: Int) = applyScreenFlip(orientation)

    companion object {
        const val REQUEST_MEDIA_PERMISSION = 1001
    }
}
