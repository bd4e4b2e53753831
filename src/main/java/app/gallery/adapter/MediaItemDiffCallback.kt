/*
 * Tells the adapter's AsyncListDiffer which old and new entries are the same entry and whether a
 * matched entry needs rebinding. Each check compares entries only when both sides are the same
 * kind, testing kinds in a fixed order, so an entry that is more than one kind is handled by the
 * first test it passes.
 */
package app.gallery.adapter

import androidx.recyclerview.widget.DiffUtil
import app.gallery.model.DefaultMediaItem
import app.gallery.model.EmptyItem
import app.gallery.model.IntMediaItem
import app.gallery.model.MediaBaseItem
import app.gallery.model.SizedMediaItem
import app.gallery.model.TextMediaItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem

class MediaItemDiffCallback : DiffUtil.ItemCallback<MediaBaseItem>() {
    /**
     * Any two SizedMediaItem entries count as the same entry, as do any two DefaultMediaItem
     * entries. Pairs that pass none of the checks, including two IntMediaItem entries that are not
     * also one of the tested kinds, are never the same entry, so DiffUtil treats them as a removal
     * plus an insertion.
     */
    override fun areItemsTheSame(oldItem: MediaBaseItem, newItem: MediaBaseItem): Boolean {
        return if (oldItem is MediaItem && newItem is MediaItem) {
            oldItem == newItem
        } else if (oldItem is TimeLineGroupItem && newItem is TimeLineGroupItem) {
            oldItem.getDate() == newItem.getDate() &&
                    oldItem.groupType == newItem.groupType
        } else if (oldItem is SizedMediaItem && newItem is SizedMediaItem) {
            true
        } else oldItem is DefaultMediaItem && newItem is DefaultMediaItem
    }

    /**
     * A MediaItem is compared by id alone. A SizedMediaItem pair such as 100x200 against 100x300
     * counts as the same entry but with different contents, so it is rebound.
     */
    override fun areContentsTheSame(oldItem: MediaBaseItem, newItem: MediaBaseItem): Boolean {
        if (oldItem is MediaItem && newItem is MediaItem) {
            return oldItem.id == newItem.id
        } else if (oldItem is TimeLineGroupItem && newItem is TimeLineGroupItem) {
            return oldItem.getDate() == newItem.getDate() &&
                    oldItem.groupType == newItem.groupType &&
                    oldItem.displayName == newItem.displayName &&
                    oldItem.path == newItem.path &&
                    oldItem.mimeType == newItem.mimeType &&
                    oldItem.title == newItem.title
        } else if (oldItem is SizedMediaItem && newItem is SizedMediaItem) {
            return oldItem.width == newItem.width &&
                    oldItem.height == newItem.height
        } else if (oldItem is IntMediaItem && newItem is IntMediaItem) {
            return oldItem.sortOrder == newItem.sortOrder
        } else if (oldItem is DefaultMediaItem && newItem is DefaultMediaItem) {
            return true
        } else if (oldItem is TextMediaItem && newItem is TextMediaItem) {
            return true
        } else if (oldItem is EmptyItem && newItem is EmptyItem) {
            return true
        }
        return false
    }
}
