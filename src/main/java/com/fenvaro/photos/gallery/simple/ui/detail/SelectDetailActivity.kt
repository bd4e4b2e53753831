/*
 * Opens the select-mode media detail screen: it applies a light or dark theme, builds the select
 * fragment with a maximum count from the arguments, and shows it on a fresh start. It also hands a
 * screen-flip value to changeScreenFlip. On a fresh start that value is copied from the global
 * setting into a detail-only key, and recreations read the value back from that key.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import android.content.SharedPreferences
import android.os.Bundle
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.simple.ext.applySystemBarStyle
import detail.BaseDetailActivity
import app.prefs.PrefsManager
import theme.ThemeManager

class SelectDetailActivity : BaseDetailActivity() {

    override fun applyTheme(): Boolean = true

    override fun setupWindow(dark: Boolean) {
        val themeRes = if (dark) {
            R.style.CGallery_Select_Detail_Dark
        } else {
            R.style.CGallery_Select_Detail_Light
        }
        setTheme(themeRes)
    }

    override fun createDetailFragment(args: Bundle?): BaseDetailFragment {
        // Falls back to 9 both when args is null and when the key is absent.
        val maxSelectCount = args?.getInt(
            SelectDetailFragment.ARGS_MAX_SELECT_COUNT,
            9
        ) ?: 9

        return SelectDetailFragment.newInstance(maxSelectCount)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when state is restored, so the fragment is shown only on a fresh start.
        if (savedInstanceState == null) {
            showDetailFragment()
        }

        applySystemBarStyle(ThemeManager.getInstance(this).isDark())

        val screenFlip: Int
        // A fresh start copies key_screen_flip into key-detail-screen-flip, and a recreation reads
        // that copy. A later change to the global value therefore does not reach this screen until
        // it is reopened. Both keys default to -1.
        if (savedInstanceState == null) {
            screenFlip = PrefsManager.getInstance(this)
                .defaultPrefs.getInt("key_screen_flip", -1)

            val editor: SharedPreferences.Editor = PrefsManager.getInstance(this).defaultPrefs.edit()
            editor.putInt("key-detail-screen-flip", screenFlip)
            editor.apply()
        } else {
            screenFlip = PrefsManager.getInstance(this)
                .defaultPrefs.getInt(
                    "key-detail-screen-flip",
                    -1
                )
        }

        changeScreenFlip(screenFlip)
    }
}
