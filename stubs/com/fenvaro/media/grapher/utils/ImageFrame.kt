package com.fenvaro.media.grapher.utils

import android.graphics.Bitmap

/**
 * Stand-in for the segmentation library's image frame: ARGB pixels as GrapherNativeBridge hands
 * them back, made into a bitmap on first use.
 */
class ImageFrame(val width: Int, val height: Int, val buffer: IntArray) {
    val bitmap: Lazy<Bitmap> = lazy { Bitmap.createBitmap(buffer, width, height, Bitmap.Config.ARGB_8888) }
}
