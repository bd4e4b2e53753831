package utils

import android.app.Application
import android.content.Context
import android.content.ContextWrapper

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
}

/** The application this context belongs to, or null. */
fun Context?.getApplication(): android.app.Application? = AiViewUtils.findApplication(this)
