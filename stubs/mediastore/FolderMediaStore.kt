package mediastore

import android.app.PendingIntent
import android.content.ContentProvider
import android.content.Intent
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.util.Locale
import java.util.zip.CRC32

/**
 * Stand-in for the device's media store (authority "media"), which this machine lacks: it lists
 * the image and video files under a folder (by default the external storage directory, hidden
 * folders left out) as the rows of content://media/external/images/media and .../video/media.
 * An id is the CRC32 of the file's path. Tests and the start command register it for "media".
 * It keeps no trash and no metadata of its own: sizes come from the files, and a video's duration
 * is 0.
 */
class FolderMediaStore : ContentProvider() {

    override fun onCreate() = true

    private fun isVideo(uri: Uri) = uri.pathSegments.getOrNull(1) == "video"

    private fun files(video: Boolean): List<File> =
        (root ?: Environment.getExternalStorageDirectory()).walkTopDown()
            .onEnter { it == root || !it.name.startsWith(".") }
            .filter { it.isFile && mimeType(it)?.startsWith(if (video) "video/" else "image/") == true }
            .toList()

    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, signal: CancellationSignal?): Cursor {
        // The stand-in has no trash, so a query for trashed items only finds nothing.
        val trashedOnly = queryArgs?.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED) == MediaStore.MATCH_ONLY
        return query(uri, projection, if (trashedOnly) "0" else null, null, null)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val cursor = MatrixCursor(COLUMNS)
        if (selection == "0") return cursor
        val id = uri.lastPathSegment?.toLongOrNull()
        for (file in files(isVideo(uri))) {
            val fileId = idOf(file)
            if (id != null && id != fileId) continue
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            if (!isVideo(uri)) runCatching { BitmapFactory.decodeFile(file.absolutePath, bounds) }
            val parent = file.parentFile!!
            cursor.addRow(arrayOf<Any?>(
                fileId, file.absolutePath, file.name, file.nameWithoutExtension, mimeType(file), file.length(),
                file.lastModified() / 1000, file.lastModified() / 1000, file.lastModified(),
                bounds.outWidth.coerceAtLeast(0), bounds.outHeight.coerceAtLeast(0),
                parent.absolutePath.lowercase(Locale.ROOT).hashCode(), parent.name, 0L, 0
            ))
        }
        return cursor
    }

    private fun fileOf(uri: Uri): File? {
        val id = uri.lastPathSegment?.toLongOrNull() ?: return null
        return files(isVideo(uri)).firstOrNull { idOf(it) == id }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? =
        fileOf(uri)?.let { ParcelFileDescriptor.open(it, ParcelFileDescriptor.parseMode(mode)) }

    override fun getType(uri: Uri): String? = fileOf(uri)?.let { mimeType(it) }

    /** Makes an empty file at RELATIVE_PATH/DISPLAY_NAME for the caller to write. */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val name = values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: return null
        val dir = File(root ?: Environment.getExternalStorageDirectory(),
            values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        val file = File(dir, name)
        file.createNewFile()
        return ContentUris.withAppendedId(uri, idOf(file))
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = if (fileOf(uri)?.delete() == true) 1 else 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    /**
     * MediaStore.createWriteRequest, createDeleteRequest, createTrashRequest and
     * createFavoriteRequest ask the store for the consent screen to show: the stand-in has none and
     * hands back an empty one. The caller learns the user's answer as it would from the device.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (!method.startsWith("create_") || !method.endsWith("_request")) return null
        val consent = PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        return Bundle().apply { putParcelable("result", consent) }
    }

    companion object {
        /** The folder listed; null means the external storage directory. */
        @JvmStatic
        var root: File? = null

        private val COLUMNS = arrayOf(
            "_id", "_data", "_display_name", "title", "mime_type", "_size", "date_added", "date_modified",
            "datetaken", "width", "height", "bucket_id", "bucket_display_name", "duration", "orientation"
        )

        private val TYPES = mapOf(
            "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif",
            "webp" to "image/webp", "bmp" to "image/bmp", "heic" to "image/heic",
            "mp4" to "video/mp4", "3gp" to "video/3gpp", "webm" to "video/webm", "mkv" to "video/x-matroska", "mov" to "video/quicktime"
        )

        fun mimeType(file: File): String? = TYPES[file.extension.lowercase(Locale.ROOT)]

        fun idOf(file: File): Long = CRC32().apply { update(file.absolutePath.toByteArray()) }.value
    }
}
