/*
 * Loads a portrait segmentation model once and uses it to turn bitmaps into segmentation results.
 * prepareSeg copies the bundled model file into app storage if needed, creates a native handle,
 * and then marks the object prepared and wakes any waiting threads. segmentBitmap blocks until
 * that happens, runs the native model, and converts the returned frame into a Bitmap. Whenever no
 * handle or model file is available, the input bitmap is returned unchanged.
 */
package com.fenvaro.media.grapher.seg

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.fenvaro.media.grapher.GrapherNativeBridge
import com.fenvaro.media.grapher.utils.ImageFrame
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class PortraitSegmenter {
    private var nativeHandle: Long? = null
    private val lock = Object()
    @Volatile
    private var prepared: Boolean = false
    private var modelPath: String = ""

    suspend fun prepareSeg(context: Context) {
        // A missing key reads as true. The flag is false only from the start of a copy until that
        // copy finishes.
        val preferences = context.dataStore.data
            .map { preferences -> preferences[segInitKey] ?: true }
            .first()
        if (preferences) {
            modelPath =
                context.filesDir.absolutePath + "/human_seg_modnet_hrnet_w18_opt_int8.nb"
            val segFile = File(modelPath)
            if (!segFile.exists()) {
                context.dataStore.edit { preferences -> preferences[segInitKey] = false }
                // Copy the bundled model out of the assets; a failed copy is removed and retried later
                val result = runCatching {
                    context.assets.open("human_seg_modnet_hrnet_w18_opt_int8.nb").use { inputStream ->
                        FileOutputStream(
                            context.filesDir.absolutePath + "/human_seg_modnet_hrnet_w18_opt_int8.nb"
                        ).use { outputStream ->
                            inputStream.copyTo(outputStream, 1024)
                            outputStream.flush()
                        }
                    }
                }
                // runCatching keeps a failed copy from throwing; a partial file is deleted so the
                // copy is tried again on the next preparation.
                if (result.isFailure) segFile.delete()
                context.dataStore.edit { preferences -> preferences[segInitKey] = true }
            }
            // Checked again after the copy, because a failed copy deletes the file and leaves
            // nativeHandle null.
            if (segFile.exists()) {
                nativeHandle = GrapherNativeBridge.createPortraitSeg(
                    context.filesDir.absolutePath +
                            "/human_seg_modnet_hrnet_w18_opt_int8.nb"
                )
            }
        }
        // Set even when no model was loaded, so waiting callers are released and get their input
        // back.
        synchronized(lock) {
            prepared = true
            lock.notifyAll()
        }
    }

    /**
     * This serializes calls on this instance. Waiting uses the separate lock monitor, so
     * prepareSeg can still notify while a caller holds this one.
     */
    @Synchronized
    fun segmentBitmap(bitmap: Bitmap): Bitmap {
        if (!prepared) {
            try {
                synchronized(lock) {
                    while (!prepared) {
                        lock.wait()
                    }
                }
            } catch (e: InterruptedException) {
                // An interrupted caller stops waiting and goes on with whatever handle is set.
                // With none, it returns the input.
                Log.i("PortraitSegmenter", "InterruptedException ${e.message}")
            }
        }
        nativeHandle?.let { seg ->
            if (modelPath.isNotEmpty() && File(modelPath).exists()) {
                val segImageHandle =
                    GrapherNativeBridge.processPortraitSeg(seg, bitmap)
                val width = GrapherNativeBridge.imageFrameGetWidth(segImageHandle)
                val height = GrapherNativeBridge.imageFrameGetHeight(segImageHandle)
                val segBuffer = GrapherNativeBridge.imageFrameGetBuffer(segImageHandle)
                // Width, height and buffer are read before the native frame is freed.
                GrapherNativeBridge.deleteImageFrame(segImageHandle)
                return ImageFrame(width, height, segBuffer).bitmap.value
            }
        }
        return bitmap
    }

    companion object {
        private val segInitKey = booleanPreferencesKey("portrait_seg_init")
    }
}
