/*
 * Colors tab labels on the camera home screen. A selected tab gets the app theme color. An
 * unselected tab gets the theme's homeTitleColor attribute, or a fixed default when the theme
 * lacks it. Each tab's custom view must be a TabItem, since both paths cast to it.
 */
package app.home

import androidx.core.content.ContextCompat
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity
import com.fenvaro.photos.gallery.widget.TabItem
import com.google.android.material.tabs.TabLayout

class HomeTabColorListener(private val activity: LibCameraHomeActivity) : TabLayout.OnTabSelectedListener {

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            val color = ContextCompat.getColor(this.activity, R.color.app_theme_color)
            (it.customView as TabItem).setTextColor(color)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        val context = this.activity
        // Used only when the theme does not define homeTitleColor.
        val defaultColor = -65281
        val obtainStyledAttributes = context.obtainStyledAttributes(intArrayOf(R.attr.homeTitleColor))
        val color = obtainStyledAttributes.getColor(0, defaultColor)
        obtainStyledAttributes.recycle()
        (tab.customView as TabItem).setTextColor(color)
    }
}
