package com.fenvaro.media.grapher

import android.graphics.Bitmap
import java.io.File
import kotlin.math.abs
import kotlin.math.max

/**
 * Stand-in for the maker's native portrait segmentation (an on-device model that no served
 * package runs here). It computes the mask from the image itself: the background is the region
 * joined to the image border whose colour stays within a distance of the border's mean colour;
 * the rest is the subject. The model file only carries that distance ("distance=N").
 * Handles stand for the native objects: a segmenter holds its distance, a frame its pixels.
 */
object GrapherNativeBridge {
    private class Frame(val width: Int, val height: Int, val buffer: IntArray)

    private val handles = HashMap<Long, Any>()
    private var nextHandle = 1L

    @Synchronized
    private fun put(value: Any): Long {
        handles[nextHandle] = value
        return nextHandle++
    }

    @Synchronized
    private fun frame(handle: Long) = handles[handle] as Frame

    @JvmStatic
    fun createPortraitSeg(modelPath: String): Long {
        val distance = File(modelPath).readText().substringAfter("distance=").trim().toIntOrNull()
        return put(distance ?: 48)
    }

    /**
     * Returns a frame of the image's ARGB pixels with the background cleared.
     */
    @JvmStatic
    fun processPortraitSeg(seg: Long, bitmap: Bitmap): Long {
        val distance = synchronized(this) { handles[seg] as Int }
        val w = bitmap.width
        val h = bitmap.height
        val px = IntArray(w * h)
        bitmap.getPixels(px, 0, w, 0, 0, w, h)
        val border = (0 until w).flatMap { listOf(it, (h - 1) * w + it) } +
                (0 until h).flatMap { listOf(it * w, it * w + w - 1) }
        val r = border.sumOf { px[it] shr 16 and 0xff } / border.size
        val g = border.sumOf { px[it] shr 8 and 0xff } / border.size
        val b = border.sumOf { px[it] and 0xff } / border.size
        fun near(c: Int) = max(abs((c shr 16 and 0xff) - r),
            max(abs((c shr 8 and 0xff) - g), abs((c and 0xff) - b))) <= distance
        // Flood fill from the border over background-coloured pixels
        val background = BooleanArray(w * h)
        val queue = IntArray(w * h)
        var tail = 0
        for (i in border) {
            if (!background[i] && near(px[i])) {
                background[i] = true
                queue[tail++] = i
            }
        }
        var head = 0
        while (head < tail) {
            val i = queue[head++]
            val x = i % w
            for (n in intArrayOf(if (x > 0) i - 1 else -1, if (x < w - 1) i + 1 else -1, i - w, i + w)) {
                if (n >= 0 && n < px.size && !background[n] && near(px[n])) {
                    background[n] = true
                    queue[tail++] = n
                }
            }
        }
        for (i in px.indices) {
            if (background[i]) px[i] = 0
        }
        return put(Frame(w, h, px))
    }

    @JvmStatic
    fun imageFrameGetWidth(frame: Long): Int = frame(frame).width

    @JvmStatic
    fun imageFrameGetHeight(frame: Long): Int = frame(frame).height

    @JvmStatic
    fun imageFrameGetBuffer(frame: Long): IntArray = frame(frame).buffer

    @JvmStatic
    @Synchronized
    fun deleteImageFrame(frame: Long) {
        handles.remove(frame)
    }
}
