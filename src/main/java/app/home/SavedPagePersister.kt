/*
 * Writes each newly selected pager position to default preferences under the key
 * FileManagerHomeFragment reads on startup; apply() saves it asynchronously.
 */
package app.home

import androidx.viewpager2.widget.ViewPager2
import app.prefs.PrefsManager

class SavedPagePersister(
    private val settings : PrefsManager
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        val prefs = settings.defaultPrefs.edit()
        prefs.putInt("key_prefs_simple_current_ui", position)
        prefs.apply()
    }
}
