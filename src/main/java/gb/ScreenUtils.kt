package gb

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import java.util.Locale

object ScreenUtils {
    /** The display's full height in px, system bars included. */
    @JvmStatic
    fun getRealHeight(context: Context): Int {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
        return metrics.heightPixels
    }
}

/** A size in bytes as "12 B", "3.4 KB", "5.6 MB" or "1.2 GB". */
fun Long.getFormatSize(): String {
    if (this < 1024) return "$this B"
    var value = this / 1024.0
    for (unit in arrayOf("KB", "MB", "GB")) {
        if (value < 1024 || unit == "GB") return String.format(Locale.ROOT, "%.1f %s", value, unit)
        value /= 1024
    }
    return ""
}
