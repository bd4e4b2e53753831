/*
 * Builds a plain alert that lists facts about the MediaItem in the "media_item" argument, one per
 * line, in the order they are added below. Without that argument the message is empty.
 */
package ib

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import common.TimeFormatUtils
import gb.getFormatSize
import org.apache.commons.lang3.time.DateFormatUtils

/** The details of the item in the "media_item" argument: name, time, size, dimensions, path. */
class MediaInfoDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val item: MediaItem? = arguments?.getParcelable("media_item")
        val lines = ArrayList<String>()
        if (item != null) {
            lines.add(item.displayName ?: "")
            lines.add(DateFormatUtils.format(item.timestamp, "yyyy/MM/dd HH:mm:ss"))
            // getFormatSize divides by 1024 per unit, so 3500 bytes shows as "3.4 KB".
            lines.add(item.size.getFormatSize())
            // Dimensions are left out when either one is 0 or less, meaning unknown.
            if (item.width > 0 && item.height > 0) lines.add("${item.width} X ${item.height}")
            // Only video items get a duration line.
            if (item is VideoItem) lines.add(TimeFormatUtils.formatDuration(item.duration))
            // The path is withheld for private and recycled items; a null path adds no line.
            if (!item.isPrivate && !item.isRecycled) item.path?.let { lines.add(it) }
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.cgallery_info)
            .setMessage(lines.joinToString("\n"))
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }
}
