/*
 * Hosts the picker. It settles the shared ThemeManager and the light or dark theme before
 * super.onCreate, so the layout inflates with that theme. It then adds a PickerFragment carrying
 * the launching intent's extras, and turns a returning share result into a ShareResultEvent on the
 * default EventBus.
 */
package com.fenvaro.photos.gallery.common.lib.ui.picker

import org.greenrobot.eventbus.EventBus

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.ext.addFragmentInActivity
import com.fenvaro.photos.gallery.simple.ext.applySystemBarStyle
import event.ShareResultEvent
import java.lang.ref.WeakReference
import app.prefs.PrefsManager
import theme.ThemeManager

class GalleryPickerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val current = ThemeManager.instance
        // The first activity creates the manager from the stored theme mode, -1 when unset; later
        // ones only repoint its weak context reference, which does not keep the activity from
        // being collected.
        if (current == null) {
            val manager = ThemeManager()
            manager.themeMode = PrefsManager.getInstance(this).preferences.getInt("key_theme", -1)
            manager.contextRef = WeakReference(this)
            ThemeManager.instance = manager
        } else {
            current.contextRef = WeakReference(this)
        }
        val isDarkTheme = ThemeManager.instance!!.isDark()
        val theme = if (isDarkTheme) {
            R.style.CGallery_Picker_Dark
        } else {
            R.style.CGallery_Picker_Light
        }
        setTheme(theme)
        super.onCreate(savedInstanceState)
        applySystemBarStyle(isDarkTheme)
        setContentView(R.layout.activity_picker)

        val extras = intent.extras
        if (extras != null) {
            // Full screen sets fitsSystemWindows to false; without extras the container keeps its
            // layout value.
            val fullScreen = extras.getBoolean("key-full-screen", false)
            findViewById<FrameLayout>(R.id.picker_container).apply {
                // 如果是全屏显示则需要设置 fitsSystemWindows 为 false
                fitsSystemWindows = !fullScreen
            }
        }

        // After recreation the fragment manager restores the fragment, so it is added only on a
        // fresh start.
        if (savedInstanceState == null) {
            val pickerFragment = PickerFragment()
            pickerFragment.arguments = intent?.extras
            addFragmentInActivity(pickerFragment, R.id.picker_container, PickerFragment::class.java.simpleName)
        }
        resetScreenFlip(PrefsManager.getInstance(this).preferences.getInt("key_screen_flip", -1))
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The class loader must be set before the parcelable is read so MediaItem can be
            // unmarshalled; a missing item posts nothing, and the fragment tag may be null.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val shareItem: MediaItem? = data.getParcelableExtra<MediaItem>("key-result-shared")
            val fromFragmentTag = data.getStringExtra("args-from-fragment")
            shareItem?.let {
                EventBus.getDefault().post(ShareResultEvent(it, fromFragmentTag))
            }
        }
        super.onActivityReenter(resultCode, data)
    }
}
