package app.home

import android.widget.LinearLayout
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity
import com.fenvaro.photos.gallery.widget.TabItem
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/** Gives each home tab a [TabItem] with the activity's title for its page. */
class TabConfigurator(
    private val layoutParams: LinearLayout.LayoutParams,
    private val activity: LibCameraHomeActivity
) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.customView = TabItem(activity).apply {
            setText(activity.tabTitles[position])
            layoutParams = this@TabConfigurator.layoutParams
        }
    }
}
