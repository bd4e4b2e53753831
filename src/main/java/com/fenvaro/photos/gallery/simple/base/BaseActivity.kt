package com.fenvaro.photos.gallery.simple.base

import androidx.appcompat.app.AppCompatActivity

/** Base of the gallery's screens: screen rotation setting and a hook once the content is shown. */
open class BaseActivity : AppCompatActivity() {
    /** The navigation bar's colour; Int.MAX_VALUE takes the theme's systemBarBg. */
    open val navigationBarColor: Int = Int.MAX_VALUE

    /** Called once, after the content view of onCreate has been laid out. */
    open fun onContentReady() {}

    /** Ends onCreate: onContentReady follows when the window's views are laid out. */
    fun afterCreate() {
        window.decorView.post { if (!isFinishing) onContentReady() }
    }

    /** Applies the user's rotation setting (an ActivityInfo.SCREEN_ORIENTATION_* value, -1 for none). */
    fun applyScreenFlip(orientation: Int) {
        requestedOrientation = orientation
    }

    fun changeScreenFlip(orientation: Int) = applyScreenFlip(orientation)
}
