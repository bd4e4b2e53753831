/*
 * Base media record holding timestamps, naming fields and a path, which subclasses extend with
 * their own fields. Items order by a Date built from timestamp. The same field set is compared for
 * location matching and picked from for labels.
 */
package app.gallery.model

import android.text.TextUtils
import java.sql.Date

abstract class MediaBaseItem : Comparable<MediaBaseItem> {
    var timestamp: Long = 0
    var addedTime: Long = 0
    var title: String? = null
    var displayName: String? = null
    var mimeType: String? = null
    var takenTime: Long = 0
    var path: String? = null
    private var date: Date? = null

    /**
     * Uses the identity hash inherited from Any, which matches equals ending in the identity
     * check.
     */
    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (other !is MediaBaseItem) return false
        if (timestamp != other.timestamp || addedTime != other.addedTime || takenTime != other.takenTime) return false
        // Any.equals is an identity check, so only the same instance compares equal; the timestamp
        // test above only returns false early.
        return super.equals(other)
    }

    override fun compareTo(other: MediaBaseItem): Int {
        // Orders by timestamp in milliseconds, so timestamp 1000 sorts before 2000.
        return getDate()?.compareTo(other.getDate()) ?: -1
    }

    fun isSameLocation(other: MediaBaseItem): Boolean {
        // TextUtils.equals treats two nulls as equal, so items with all four fields null match.
        return TextUtils.equals(other.title, title)
                && TextUtils.equals(other.path, path)
                && TextUtils.equals(other.mimeType, mimeType)
                && TextUtils.equals(other.displayName, displayName)
    }

    /**
     * The Date is built once and cached, so a later change to timestamp does not change what this
     * returns.
     */
    fun getDate(): Date? = date ?: Date(timestamp).also { date = it }

    /**
     * 0 picks displayName, 1 picks mimeType, and any other value, such as 2 or -1, picks title.
     */
    fun getLabel(sortOrder: Int): String? = when (sortOrder) {
        0 -> displayName
        1 -> mimeType
        else -> title
    }
}
