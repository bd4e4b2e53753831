package utils

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import collage.collagemaker.photoeditor.R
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

    /**
     * The canvas ratios of the cutout editor's ratio panel, by entry: 0 the default 9:16, 1 a custom
     * size, 2 the screen (both sized by the panel), then fixed sizes in pixels. icons are the
     * entries' normal icons, labels their selected icons. idWidths and idHeights are the ID-photo
     * sizes, in the order of R.array.backgroundIdRadio.
     */
    @JvmField
    val widths = floatArrayOf(720f, 0f, 0f, 1080f, 1080f, 1080f, 1080f, 1080f, 1920f, 1620f, 1440f, 1350f,
        1080f, 2160f, 1080f, 1500f, 820f, 1280f, 1000f, 1080f, 1200f, 1584f, 1080f, 600f)

    @JvmField
    val heights = floatArrayOf(1280f, 0f, 0f, 1080f, 1350f, 1440f, 1620f, 1920f, 1080f, 1080f, 1080f, 1080f,
        2160f, 1080f, 2340f, 500f, 312f, 720f, 1500f, 1920f, 628f, 396f, 566f, 900f)

    @JvmField
    val titles = intArrayOf(R.string.cutout_ratio_default, R.string.cutout_ratio_custom,
        R.string.cutout_ratio_screen, R.string.cutout_ratio_1_1, R.string.cutout_ratio_4_5, R.string.cutout_ratio_3_4,
        R.string.cutout_ratio_2_3, R.string.cutout_ratio_9_16, R.string.cutout_ratio_16_9, R.string.cutout_ratio_3_2,
        R.string.cutout_ratio_4_3, R.string.cutout_ratio_5_4, R.string.cutout_ratio_1_2, R.string.cutout_ratio_2_1,
        R.string.cutout_ratio_9_19, R.string.cutout_ratio_3_1, R.string.cutout_ratio_cover, R.string.cutout_ratio_16_9,
        R.string.cutout_ratio_2_3, R.string.cutout_ratio_story, R.string.cutout_ratio_link, R.string.cutout_ratio_4_1,
        R.string.cutout_ratio_wide, R.string.cutout_ratio_2_3)

    @JvmField
    val icons = IntArray(titles.size) { R.drawable.editor_ratio_normal }

    @JvmField
    val labels = IntArray(titles.size) { R.drawable.editor_ratio_selected }

    @JvmField
    val idWidths = floatArrayOf(295f, 413f, 260f, 413f, 390f, 600f)

    @JvmField
    val idHeights = floatArrayOf(413f, 579f, 378f, 531f, 567f, 600f)
}

/** The application this context belongs to, or null. */
fun Context?.getApplication(): android.app.Application? = AiViewUtils.findApplication(this)
