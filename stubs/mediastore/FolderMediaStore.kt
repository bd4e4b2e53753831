package mediastore

import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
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
import java.nio.file.Files
import java.util.Locale

/**
 * Stand-in for the device's media store (authority "media"), which this machine lacks: it lists
 * the image and video files under a folder (by default the external storage directory, hidden
 * folders left out) as the rows of content://media/external/images/media and .../video/media.
 * An id is the file's inode, so it stays with the file through a rename or move, as on a phone.
 * As a phone does, it keeps a trashed item as ".trashed-EXPIRY-NAME" and a pending one as
 * ".pending-EXPIRY-NAME" beside it: both are left out of a listing unless the query asks for them
 * (QUERY_ARG_MATCH_TRASHED, QUERY_ARG_MATCH_PENDING), but are found by their id. Queries and
 * changes take the selections "column = ?", "column IN (?, ...)" and "column LIKE ?", joined by
 * AND. It keeps no metadata of its own: sizes come from the files, and a video's duration is 0.
 * An insert, update or delete tells the table's observers, as the media store does.
 */
class FolderMediaStore : ContentProvider() {

    override fun onCreate() = true

    private fun storage() = root ?: Environment.getExternalStorageDirectory()

    /** The media files of the uri's kind (images or video; none for other tables), hidden ones included. */
    private fun files(uri: Uri): List<File> {
        val kind = when (uri.pathSegments.getOrNull(1)) {
            "images" -> "image/"
            "video" -> "video/"
            else -> return emptyList()
        }
        if (uri.pathSegments.getOrNull(2) != "media") return emptyList()
        val top = storage()
        return top.walkTopDown()
            .onEnter { it == top || !it.name.startsWith(".") }
            .filter { it.isFile && mimeType(it)?.startsWith(kind) == true && (!it.name.startsWith(".") || state(it) != null) }
            .toList()
    }

    /**
     * The rows of uri that the selection takes, each with its file. A uri with an id finds its
     * item whatever its state; a listing leaves trashed and pending items out unless asked.
     */
    private fun rows(uri: Uri, selection: String?, args: Array<String>?, trashed: Int, pending: Int): List<Pair<File, Array<Any?>>> {
        val id = uri.pathSegments.getOrNull(3)?.toLongOrNull()
        return files(uri).filter { file ->
            val state = state(file)
            when {
                id != null -> idOf(file) == id
                state == null -> trashed != MediaStore.MATCH_ONLY && pending != MediaStore.MATCH_ONLY
                else -> (if (state == TRASHED) trashed else pending) in listOf(MediaStore.MATCH_INCLUDE, MediaStore.MATCH_ONLY)
            }
        }.map { it to row(it) }.filter { selects(it.second, selection, args) }
    }

    private fun row(file: File): Array<Any?> {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        if (mimeType(file)!!.startsWith("image/")) runCatching { BitmapFactory.decodeFile(file.absolutePath, bounds) }
        val parent = file.parentFile!!
        val name = nameOf(file)
        return arrayOf(
            idOf(file), file.absolutePath, name, name.substringBeforeLast('.'), mimeType(file), file.length(),
            file.lastModified() / 1000, file.lastModified() / 1000, file.lastModified(),
            bounds.outWidth.coerceAtLeast(0), bounds.outHeight.coerceAtLeast(0),
            parent.absolutePath.lowercase(Locale.ROOT).hashCode(), parent.name, 0L, 0,
            parent.relativeTo(storage()).path + "/", if (state(file) == TRASHED) 1 else 0, if (state(file) == PENDING) 1 else 0
        )
    }

    /** Whether the row meets every "column = ?", "column IN (?, ...)" or "column LIKE ?" of the selection. */
    private fun selects(row: Array<Any?>, selection: String?, args: Array<String>?): Boolean {
        if (selection.isNullOrBlank()) return true
        val values = ArrayDeque(args?.toList() ?: emptyList())
        return selection.split(Regex("\\s+AND\\s+", RegexOption.IGNORE_CASE)).map { term ->
            val parts = TERM.matchEntire(term.trim().removeSurrounding("(", ")"))
                ?: throw IllegalArgumentException("the media store stand-in takes no selection \"$term\"")
            val (column, operator, operand) = parts.destructured
            val index = COLUMNS.indexOf(column.lowercase(Locale.ROOT))
            require(index >= 0) { "no column $column" }
            val wanted = operand.removeSurrounding("(", ")").split(',').map { it.trim() }
                .map { if (it == "?") values.removeFirst() else it.removeSurrounding("'") }
            val value = row[index].toString()
            when (operator.uppercase(Locale.ROOT)) {
                "LIKE" -> like(wanted[0]).matches(value)
                else -> value in wanted
            }
        }.all { it }
    }

    /** The pattern of a LIKE operand: % any text, _ any character. */
    private fun like(operand: String) =
        Regex(operand.split("%").joinToString(".*") { part -> part.split("_").joinToString(".") { Regex.escape(it) } }, RegexOption.IGNORE_CASE)

    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, signal: CancellationSignal?): Cursor {
        val cursor = MatrixCursor(COLUMNS)
        val selection = queryArgs?.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)
        val args = queryArgs?.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS)
        val trashed = queryArgs?.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED) ?: MediaStore.MATCH_EXCLUDE
        val pending = queryArgs?.getInt(MediaStore.QUERY_ARG_MATCH_PENDING) ?: MediaStore.MATCH_EXCLUDE
        rows(uri, selection, args, trashed, pending).forEach { cursor.addRow(it.second) }
        return cursor
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        query(uri, projection, Bundle().apply {
            putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args)
        }, null)

    private fun fileOf(uri: Uri): File? =
        rows(uri, null, null, MediaStore.MATCH_INCLUDE, MediaStore.MATCH_INCLUDE).firstOrNull()?.first

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? =
        fileOf(uri)?.let { ParcelFileDescriptor.open(it, ParcelFileDescriptor.parseMode(mode)) }

    override fun getType(uri: Uri): String? = fileOf(uri)?.let { mimeType(it) }

    /** Makes an empty file at RELATIVE_PATH/DISPLAY_NAME (hidden while IS_PENDING is 1) for the caller to write. */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val name = values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: return null
        val dir = File(storage(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: Environment.DIRECTORY_PICTURES)
        dir.mkdirs()
        val file = File(dir, if (values.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 1) hidden(PENDING, name) else name)
        file.createNewFile()
        changed(uri)
        return ContentUris.withAppendedId(uri, idOf(file))
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        val deleted = rows(uri, selection, args, MediaStore.MATCH_EXCLUDE, MediaStore.MATCH_EXCLUDE).count { it.first.delete() }
        if (deleted > 0) changed(uri)
        return deleted
    }

    /** Tells the observers of the uri's table that its rows changed, as the media store does. */
    private fun changed(uri: Uri) = context!!.contentResolver.notifyChange(uri, null)

    /**
     * Trashes or untrashes (IS_TRASHED), publishes (IS_PENDING 0), renames (DISPLAY_NAME) or moves
     * (RELATIVE_PATH) each item the uri and selection take; other values are taken as written.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        val changed = rows(uri, selection, args, MediaStore.MATCH_EXCLUDE, MediaStore.MATCH_EXCLUDE)
        for ((file, _) in changed) {
            var name = values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: nameOf(file)
            val dir = values?.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)?.let { File(storage(), it) } ?: file.parentFile!!
            val trashed = values?.getAsInteger(MediaStore.MediaColumns.IS_TRASHED)?.let { it == 1 } ?: (state(file) == TRASHED)
            val pending = values?.getAsInteger(MediaStore.MediaColumns.IS_PENDING)?.let { it == 1 } ?: (state(file) == PENDING)
            if (trashed) name = hidden(TRASHED, name) else if (pending) name = hidden(PENDING, name)
            dir.mkdirs()
            val target = File(dir, name)
            if (target != file && (target.exists() || !file.renameTo(target))) return 0
        }
        if (changed.isNotEmpty()) changed(uri)
        return changed.size
    }

    /**
     * MediaStore.createWriteRequest, createDeleteRequest, createTrashRequest and
     * createFavoriteRequest ask the store for the consent screen to show: it is a PendingIntent
     * whose intent names the request (its action) and holds the items and values. The device shows
     * it and, once the user allows, has [allow] carry it out.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (!method.startsWith("create_") || !method.endsWith("_request")) return null
        val request = Intent(method).putExtras(extras ?: Bundle())
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
        val consent = PendingIntent.getActivity(context, 0, request, flags)
        return Bundle().apply { putParcelable("result", consent) }
    }

    companion object {
        /** The folder listed; null means the external storage directory. */
        @JvmStatic
        var root: File? = null

        private const val TRASHED = ".trashed-"
        private const val PENDING = ".pending-"
        private val TERM = Regex("(\\w+)\\s*(=|IN|LIKE)\\s*(\\?|'[^']*'|-?\\d+|\\([^)]*\\))", RegexOption.IGNORE_CASE)

        private val COLUMNS = arrayOf(
            "_id", "_data", "_display_name", "title", "mime_type", "_size", "date_added", "date_modified",
            "datetaken", "width", "height", "bucket_id", "bucket_display_name", "duration", "orientation",
            "relative_path", "is_trashed", "is_pending"
        )

        private val TYPES = mapOf(
            "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif",
            "webp" to "image/webp", "bmp" to "image/bmp", "heic" to "image/heic",
            "mp4" to "video/mp4", "3gp" to "video/3gpp", "webm" to "video/webm", "mkv" to "video/x-matroska", "mov" to "video/quicktime"
        )

        fun mimeType(file: File): String? = TYPES[file.extension.lowercase(Locale.ROOT)]

        /** The item's id: its file's inode, which a rename or move keeps. */
        fun idOf(file: File): Long = Files.getAttribute(file.toPath(), "unix:ino") as Long

        /** TRASHED or PENDING for a file kept hidden in that state, else null. */
        private fun state(file: File): String? =
            listOf(TRASHED, PENDING).firstOrNull { file.name.matches(Regex(Regex.escape(it) + "\\d+-.+")) }

        /** The item's name, without the hidden state's prefix. */
        private fun nameOf(file: File): String =
            if (state(file) == null) file.name else file.name.substringAfter('-').substringAfter('-')

        /** The hidden name of an item in the state, kept for 30 days (pending ones 7) from now as on a phone. */
        private fun hidden(state: String, name: String): String =
            state + (System.currentTimeMillis() / 1000 + (if (state == TRASHED) 30 else 7) * 86400) + "-" + name

        /**
         * Carries out the request of a consent screen that the user allowed, as the media store does:
         * a delete request deletes the items, a trash or favorite request writes its value on them, a
         * write request lets the caller write them (nothing to do). Returns what was allowed.
         */
        @JvmStatic
        fun allow(context: Context, request: Intent): String {
            val clip = request.getParcelableExtra<ClipData>("clip_data")!!
            val uris = (0 until clip.itemCount).map { clip.getItemAt(it).uri }
            val values = request.getParcelableExtra<ContentValues>("content_values")
            val resolver = context.contentResolver
            when (request.action) {
                "create_delete_request" -> uris.forEach { resolver.delete(it, null, null) }
                "create_trash_request", "create_favorite_request" -> uris.forEach { resolver.update(it, values, null, null) }
            }
            val what = request.action!!.removePrefix("create_").removeSuffix("_request")
            return what + (values?.let { " ($it)" } ?: "") + " of " + uris.joinToString()
        }
    }
}
