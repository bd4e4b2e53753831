/*
 * Sets up each home tab with a custom TabItem that shows its title resource, coloured by the
 * theme's homeTitleColor. Every call copies the given layout params and adds a 10dp margin facing
 * the neighbour: on the right of tab 0 and on the left of tab 1. Adjacent, they stand 20dp apart.
 */
package app.home

import android.content.Context
import android.util.TypedValue
import android.widget.LinearLayout
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity
import com.fenvaro.photos.gallery.home.LibFileManagerHomeActivity
import com.fenvaro.photos.gallery.widget.TabItem
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Gives each home tab a [TabItem] with its title, in the theme's homeTitleColor; the first two tabs
 * keep 10dp apart.
 */
class TabConfigurator(
    private val layoutParams: LinearLayout.LayoutParams,
    private val context: Context,
    private val titles: List<Int>
) : TabLayoutMediator.TabConfigurationStrategy {
    /**
     * Both secondary constructors take their titles from the activity's tabTitles.
     */
    constructor(layoutParams: LinearLayout.LayoutParams, activity: LibCameraHomeActivity) : this(layoutParams, activity, activity.tabTitles)
    constructor(layoutParams: LinearLayout.LayoutParams, activity: LibFileManagerHomeActivity) : this(layoutParams, activity, activity.tabTitles)

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // The dp value is turned into pixels. At density 2.0, 10dp is 20px.
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics).toInt()
        // The params are copied so the shared layoutParams never gets one tab's margin.
        val params = LinearLayout.LayoutParams(layoutParams)
        when (position) {
            0 -> params.rightMargin = margin
            1 -> params.leftMargin = margin
        }
        val colors = context.obtainStyledAttributes(intArrayOf(R.attr.homeTitleColor))
        // The fallback colour is only used when the theme does not define homeTitleColor.
        val color = colors.getColor(0, 0xFFFF00FF.toInt())
        colors.recycle()
        tab.customView = TabItem(context).apply {
            // position indexes titles directly, so the list must have at least as many entries as
            // there are tabs.
            setText(titles[position])
            this.layoutParams = params
            setTextColor(color)
        }
        // The tab view's own padding is removed, so only the custom view's margins set the
        // spacing.
        tab.view.setPadding(0, 0, 0, 0)
    }
}
