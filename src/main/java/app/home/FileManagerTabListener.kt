/*
 * Colors tab labels on the file-manager home screen. A selected tab gets the app theme color. An
 * unselected tab gets the theme's homeTitleColor attribute, or magenta when the theme does not
 * define it. Both paths cast the tab's custom view to TabItem, so every tab must be built with
 * one.
 */
package app.home

import android.graphics.Color
import androidx.core.content.ContextCompat
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.home.LibFileManagerHomeActivity
import com.fenvaro.photos.gallery.widget.TabItem
import com.google.android.material.tabs.TabLayout

class FileManagerTabListener(private val activity: LibFileManagerHomeActivity) : TabLayout.OnTabSelectedListener {


        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            // A null tab is skipped here, while onTabUnselected takes a non-null tab.
            tab?.let {
                val color = ContextCompat.getColor(this.activity,R.color.app_theme_color)
                (it.customView as TabItem).setTextColor(color)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            val context = this.activity
            val defaultColor = Color.MAGENTA
            val obtainStyledAttributes = context.obtainStyledAttributes(intArrayOf(R.attr.homeTitleColor))
            val color = obtainStyledAttributes.getColor(0, defaultColor)
            // The attribute array is recycled right after the single read; it must not be used
            // after this call.
            obtainStyledAttributes.recycle()
            (tab.customView as TabItem).setTextColor(color)
        }
    }
