/*
 * Hosts a SelectWithTimeFragment under a dark or light theme, passing the launching intent's
 * extras as its arguments. A true "args-dark-theme" extra switches ThemeManager to mode 1, and the
 * theme is then read back from ThemeManager, so the stored setting decides whenever the flag is
 * false or missing. Media returned through a shared transition is posted again on EventBus.
 */
package com.fenvaro.photos.gallery.simple.ui.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.ext.addFragmentInActivity
import com.fenvaro.photos.gallery.simple.ext.applySystemBarStyle
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectWithTimeFragment
import event.ShareResultEvent
import theme.ThemeManager
import org.greenrobot.eventbus.EventBus

class CGallerySelectWithTimeActivity : BaseActivity() {

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            data?.let {
                // Without MediaItem's class loader on the extras, getParcelableExtra could not
                // unparcel the result; the originating fragment's string travels with it in the
                // event.
                it.setExtrasClassLoader(MediaItem::class.java.classLoader)
                val mediaItem = it.getParcelableExtra<MediaItem>("key-result-shared")
                val fragment = it.getStringExtra("args-from-fragment")
                mediaItem?.let { EventBus.getDefault().post(ShareResultEvent(it, fragment)) }
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // The extras become the fragment's arguments as they are, and an empty Bundle is used when
        // there are none.
        val bundle = intent.extras ?: Bundle()

        val manager = ThemeManager.getInstance(this)
        val isDarkTheme = bundle.getBoolean("args-dark-theme")
        if (isDarkTheme) {
            manager.themeMode = 1
        }

        val finalIsDark = ThemeManager.getInstance(this).isDarkTheme()

        setTheme(if (finalIsDark) R.style.CGallery_Select_With_Time_Dark else R.style.CGallery_Select_With_Time_Light)
        applySystemBarStyle(finalIsDark)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select)
        // The fragment is added only on first creation, since the FragmentManager restores it on
        // recreation.
        if (savedInstanceState == null) {
            val fragment: Fragment = SelectWithTimeFragment().apply {
                arguments = bundle
            }
            addFragmentInActivity(
                fragment,
                R.id.select_container,
                SelectWithTimeFragment::class.java.simpleName,
                false,
                false
            )
        }
        afterCreate()
    }
}
