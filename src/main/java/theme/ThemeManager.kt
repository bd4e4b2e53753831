/*
 * Decides whether the gallery shows dark. A forced mode wins; otherwise the night bit of the last
 * given context's configuration decides. getInstance keeps one shared manager, reads the
 * preference only when it makes it, and rebinds the context weakly on every call.
 */
package theme

import android.content.Context
import android.content.res.Configuration
import app.prefs.PrefsManager
import java.lang.ref.WeakReference

/**
 * The gallery's light or dark mode: [themeMode] 1 dark, 0 light, -1 (or other) as the system's
 * night mode. The shared instance is made on first use from the "key_theme" preference.
 */
class ThemeManager {
    var themeMode = -1
    var contextRef: WeakReference<Context>? = null

    fun isDark(): Boolean = when (themeMode) {
        1 -> true
        0 -> false
        else -> contextRef?.get()?.resources?.configuration?.let {
            it.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        } ?: false
    }

    fun isDarkTheme() = isDark()
    fun isDarkMode() = isDark()
    fun isNight() = isDark()
    fun resolve() = isDark()

    var theme: Int
        get() = themeMode
        set(value) { themeMode = value }

    var activity: WeakReference<out Context>?
        get() = contextRef
        set(value) { contextRef = value?.get()?.let { WeakReference(it) } }

    companion object {
        @JvmStatic
        var instance: ThemeManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ThemeManager {
            // The preference is read only here, so later mode changes must go through themeMode or
            // theme.
            val manager = instance ?: ThemeManager().also {
                it.themeMode = PrefsManager.getInstance(context).defaultPrefs.getInt("key_theme", -1)
                instance = it
            }
            manager.contextRef = WeakReference(context)
            return manager
        }
    }
}
