package slideshow

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import app.prefs.PrefsManager

/** A slide show's start and end, for the detail screen to hide and show its bars. */
interface SlideShowCallback {
    fun onStart()
    fun onStop()
}

/** How a slide show runs: seconds per item, and whether it starts again after the last. */
class SlideShowSettings(val intervalSeconds: Int, val repeat: Boolean) {
    companion object {
        private const val KEY_INTERVAL = "key-slide-show-interval"
        private const val KEY_REPEAT = "key-slide-show-repeat"

        @JvmStatic
        fun load(context: Context): SlideShowSettings {
            val prefs = PrefsManager.getInstance(context).defaultPrefs
            return SlideShowSettings(prefs.getInt(KEY_INTERVAL, 3), prefs.getBoolean(KEY_REPEAT, true))
        }

        @JvmStatic
        fun create(context: Context) = load(context)

        @JvmStatic
        fun save(context: Context, settings: SlideShowSettings) {
            PrefsManager.getInstance(context).defaultPrefs.edit()
                .putInt(KEY_INTERVAL, settings.intervalSeconds).putBoolean(KEY_REPEAT, settings.repeat).apply()
        }
    }
}

/**
 * Pages through [items] on [viewPager], one every [interval] ms, each with the next of its page
 * effects; a video is waited for while [waitForVideo]. The detail screen starts it and stops it.
 */
class SlideShowController(
    settings: SlideShowSettings,
    private val viewPager: ViewPager2,
    private val items: List<MediaItem>,
    var callback: SlideShowCallback?
) {
    val interval = settings.intervalSeconds * 1000L
    private val repeat = settings.repeat
    var waitForVideo = false
    var isPlaying = false
    val handler = Handler(Looper.getMainLooper())
    val effects = ArrayList<ViewPager2.PageTransformer>()

    val nextRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!isPlaying) return
            val current = viewPager.currentItem
            // A video gets one more interval before the show moves on.
            if (waitForVideo && items.getOrNull(current) is VideoItem) {
                waitForVideo = false
            } else {
                val next = current + 1
                if (next >= items.size && !repeat) {
                    isPlaying = false
                    callback?.onStop()
                    return
                }
                if (effects.isNotEmpty()) viewPager.setPageTransformer(effects[next % effects.size])
                viewPager.setCurrentItem(if (next >= items.size) 0 else next, true)
            }
            handler.postDelayed(this, interval)
        }
    }

    /** Fade and zoom between the pages. */
    fun loadEffects() {
        effects.add(ViewPager2.PageTransformer { page: View, position: Float ->
            page.alpha = 1 - kotlin.math.abs(position)
        })
        effects.add(ViewPager2.PageTransformer { page: View, position: Float ->
            val scale = 1 - 0.2f * kotlin.math.abs(position)
            page.scaleX = scale
            page.scaleY = scale
        })
    }
}
