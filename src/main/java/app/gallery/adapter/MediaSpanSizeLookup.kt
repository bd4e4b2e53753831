/*
 * Sizes grid cells: media, default, text and empty entries take one span, while every other entry
 * takes the whole row.
 */
package app.gallery.adapter

import androidx.recyclerview.widget.GridLayoutManager
import app.gallery.model.DefaultMediaItem
import app.gallery.model.EmptyItem
import app.gallery.model.TextMediaItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ui.media.MediaLayoutManager

class MediaSpanSizeLookup(
    val adapter: MediaItemAdapter,
    val layoutManager: MediaLayoutManager,
) : GridLayoutManager.SpanSizeLookup() {
    /**
     * With a spanCount of 4, a MediaItem uses 1 of the 4 spans, while an IntMediaItem fills all 4;
     * a null item from an out-of-range position also gets the full row.
     */
    override fun getSpanSize(position: Int): Int {
        val item = adapter.getItem(position)
        return when (item) {
            is MediaItem -> 1

            is DefaultMediaItem -> 1

            is TextMediaItem -> 1

            is EmptyItem -> 1

            // Every other item (headers, ads) spans the full row
            else -> layoutManager.spanCount
        }
    }

}
