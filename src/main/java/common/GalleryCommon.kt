package common

import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.Date
import java.util.Locale

/** Scope of the gallery's fire-and-forget work off the main thread. */
@Suppress("FunctionName")
fun GalleryScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

@Suppress("FunctionName")
fun BackgroundScope(): CoroutineScope = GalleryScope()

/** Told when the media data of the sync source changed. */
interface DataChangeListener {
    fun onDataChanged()
}

/** Grid cell sizes by column count, filled once by the repository from the display size. */
object GridSizes {
    var spacing = 0
    val sizes = IntArray(9)

    /** Span count for [columns] columns in portrait (orientation 0) or landscape (1). */
    fun calc(columns: Int, orientation: Int): Int = if (orientation == 1) columns * 2 - 1 else columns
}

object TimeFormatUtils {
    @JvmField val currentDate = Date()
    @JvmField val targetDate = Date()

    @JvmStatic fun currentTime(): Long = System.currentTimeMillis()

    /** A duration in ms as "m:ss", or "h:mm:ss" from one hour on. */
    @JvmStatic fun formatDuration(durationMs: Long): String {
        val total = durationMs / 1000
        val h = total / 3600
        val m = total % 3600 / 60
        val s = total % 60
        return if (h > 0) String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) else String.format(Locale.ROOT, "%d:%02d", m, s)
    }

    @JvmStatic fun format(durationMs: Long) = formatDuration(durationMs)
}

/** Orders timeline headers by their time (a header's type is set only after they are ordered); order 1 is newest first. */
class ItemComparator(private val order: Int) : Comparator<TimeLineGroupItem> {
    override fun compare(a: TimeLineGroupItem, b: TimeLineGroupItem): Int {
        val c = a.timestamp.compareTo(b.timestamp)
        return if (order == 1) -c else c
    }
}
