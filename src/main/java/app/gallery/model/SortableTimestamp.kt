/*
 * A timestamp paired with an optional label and a size, ordered only by timestamp.
 */
package app.gallery.model

class SortableTimestamp(var timestamp: Long) : Comparable<SortableTimestamp> {
    var label: String? = null
    var size: Long = 0

    /**
     * Stores mediaCount in size.
     */
    constructor(timestamp: Long, mediaCount: Long, label: String?) : this(timestamp) {
        this.label = label
        this.size = mediaCount
    }

    /**
     * Compares in ascending timestamp order; label and size are ignored, so equal timestamps
     * compare as 0.
     */
    override fun compareTo(other: SortableTimestamp): Int {
        val thisTime = timestamp
        val otherTime = other.timestamp
        return when {
            thisTime < otherTime -> -1
            thisTime == otherTime -> 0
            else -> 1
        }
    }
}
