package cloudai

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.math.abs
import kotlin.math.min

/**
 * Stand-in for the cloud AI services (portrait cartoon, sketch, colourize, super resolution, age
 * change), which can't be had. Like them it takes the uploaded picture as base64 and answers the
 * result picture as base64 JPEG; the result is computed here from the picture itself: sketch =
 * inverted edges of the greys, cartoon = fewer colour levels with dark edges, colourize = a warm
 * tint of the greys, super resolution = a filtered upscale, age = faded, yellowed, softer colours.
 * A picture it can't decode is refused with an IOException, as the service refuses it.
 */
object AiCloudService {

    @JvmStatic
    @Throws(IOException::class)
    fun process(effect: String, imageBase64: String, level: Int): String {
        val bytes = Base64.decode(imageBase64, Base64.DEFAULT)
        val source = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw IOException("The image could not be decoded")
        val result = when (effect) {
            "sketch" -> mapPixels(source) { p, w, i -> (255 - min(255, edge(p, w, i) * 2)).let { rgb(it, it, it) } }
            "cartoon" -> mapPixels(source) { p, w, i -> cartoon(p, w, i, 3 + level) }
            "colorize" -> mapPixels(source) { p, _, i -> grey(p[i]).let { rgb(it, it * 9 / 10, it * 3 / 4) } }
            "age" -> mapPixels(source) { p, _, i -> age(p[i], level) }
            "super_resolution" -> Bitmap.createScaledBitmap(source, source.width * level, source.height * level, true)
            else -> throw IOException("Unknown effect $effect")
        }
        val out = ByteArrayOutputStream()
        result.compress(Bitmap.CompressFormat.JPEG, 95, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    private fun mapPixels(source: Bitmap, f: (IntArray, Int, Int) -> Int): Bitmap {
        val w = source.width
        val h = source.height
        val pixels = IntArray(w * h)
        source.getPixels(pixels, 0, w, 0, 0, w, h)
        val out = IntArray(pixels.size) { 0xFF shl 24 or (f(pixels, w, it) and 0xFFFFFF) }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888)
    }

    private fun rgb(r: Int, g: Int, b: Int) = r.coerceIn(0, 255) shl 16 or (g.coerceIn(0, 255) shl 8) or b.coerceIn(0, 255)

    private fun grey(p: Int) = ((p shr 16 and 0xFF) * 30 + (p shr 8 and 0xFF) * 59 + (p and 0xFF) * 11) / 100

    /** Difference of the grey to its right and lower neighbours. */
    private fun edge(p: IntArray, w: Int, i: Int): Int {
        val right = if ((i + 1) % w != 0) p[i + 1] else p[i]
        val below = if (i + w < p.size) p[i + w] else p[i]
        return abs(grey(p[i]) - grey(right)) + abs(grey(p[i]) - grey(below))
    }

    private fun cartoon(p: IntArray, w: Int, i: Int, levels: Int): Int {
        if (edge(p, w, i) > 48) return 0
        val step = 255 / (levels - 1)
        fun q(c: Int) = (c + step / 2) / step * step
        return rgb(q(p[i] shr 16 and 0xFF), q(p[i] shr 8 and 0xFF), q(p[i] and 0xFF))
    }

    /** Mixes the colour towards a yellowed grey, more for an older age. */
    private fun age(p: Int, age: Int): Int {
        val k = age.coerceIn(0, 100)
        val g = grey(p) * 9 / 10 + 20
        fun mix(c: Int, t: Int) = (c * (100 - k) + t * k) / 100
        return rgb(mix(p shr 16 and 0xFF, g + 10), mix(p shr 8 and 0xFF, g), mix(p and 0xFF, g - 25))
    }
}
