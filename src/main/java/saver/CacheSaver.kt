package saver

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import gallery.CacheCallback
import java.io.File
import java.io.InputStream

/** Copies a cache file of the app into the device's gallery. */
class CacheSaver(val context: Context, private val contentResolver: ContentResolver, val callback: CacheCallback?) {
    var isSaved = false

    /** Inserts a media-store row under the destination's folder and copies the bytes into it. */
    fun saveToMediaStore(destination: String, mimeType: String?, bitmap: Bitmap?, input: InputStream): Uri? {
        val file = File(destination)
        val root = Environment.getExternalStorageDirectory().absolutePath
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, file.parent?.removePrefix(root)?.trimStart('/') ?: Environment.DIRECTORY_DCIM)
            bitmap?.let { put(MediaStore.MediaColumns.WIDTH, it.width); put(MediaStore.MediaColumns.HEIGHT, it.height) }
        }
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        contentResolver.openOutputStream(uri)?.use { input.copyTo(it) }
        return uri
    }

    /** Copies the bytes to the destination file; the caller has the scanner index it. */
    fun saveToFile(destination: String, mimeType: String?, bitmap: Bitmap?, input: InputStream): Uri? {
        val file = File(destination)
        file.parentFile?.mkdirs()
        file.outputStream().use { input.copyTo(it) }
        return null
    }
}
