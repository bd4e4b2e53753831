package utils

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import com.fenvaro.media.cv.ai.set.Constants

object AiViewUtils {
    /** The Application behind [context], unwrapping context wrappers; null if none. */
    @JvmStatic
    fun findApplication(context: Context?): Application? {
        var c = context
        while (c != null) {
            if (c is Application) return c
            c.applicationContext?.let { if (it is Application) return it }
            c = (c as? ContextWrapper)?.baseContext
        }
        return null
    }

    @JvmStatic
    fun getApplication(context: Context?) = findApplication(context)

    /** The sketch type of an intent extra value (Constants.PortraitSketchType.value). */
    @JvmStatic
    fun parseSketchType(value: String) = Constants.PortraitSketchType.values().first { it.value == value }

    /** The cartoon type of an intent extra value (Constants.PortraitCartoonType.value). */
    @JvmStatic
    fun parseAnimeType(value: String) = Constants.PortraitCartoonType.values().first { it.value == value }

    /** The super resolution services enlarge 2, 3 or 4 times. */
    @JvmStatic
    fun scaleFactorOf(factor: Int) = factor.coerceIn(2, 4)
}
