/*
 * Shows a video cell built on MediaHolder. bind adds the formatted duration unless the listener
 * hides durations, and updateSelection swaps the checkbox for a numbered overlay. For selectable
 * or selected positions, a selected item shows its 1-based selection order in multi mode or no
 * overlay in single mode. For a position that is neither, the overlay itself is shown as a cover.
 * VideoOverlayHolder overrides updateSelection to use a second overlay for that case instead.
 */
package media.holder

import android.view.View
import android.widget.TextView
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import common.TimeFormatUtils
import holder.MediaHolderListener
import listeners.SelectionProvider
import photos.holders.MediaHolder

open class VideoHolder(
        itemView: View,
        mediaHoldListener: MediaHolderListener,
        private val selectionProvider: SelectionProvider?
):MediaHolder(itemView, mediaHoldListener) {
    private val holdListener: MediaHolderListener = mediaHoldListener
    private val durationView: TextView = itemView.findViewById(R.id.cgallery_video_duration)
    init {
        Glide.with(itemView.context).load(R.drawable.ic_select_zoom).into(zoomIcon)
    }
    override fun updateSelection(item: MediaItem) {
        super.updateSelection(item)
        selectBox.visibility = View.GONE
        val isSelectEnabled = holdListener.isItemSelectable(adapterPosition)
        val isSelected = holdListener.isSelected(adapterPosition)
        if (isSelectEnabled || isSelected) {
            // A selectable but unselected item keeps whatever overlay state super.updateSelection
            // left.
            if (selectOverlay is TextView && isSelected) {
                if(selectionProvider !=null && !selectionProvider.isSingleMode()) {
                    // With two items selected before this one, index is 2 and the label reads 3.
                    val index = holdListener.indexOfSelected(item)
                    (selectOverlay as TextView).text = if (index == -1) "" else (index + 1).toString()
                    selectOverlay.visibility = View.VISIBLE
                }else{
                    selectOverlay.visibility = View.GONE
                }
            }
        } else {
            if (selectBox.visibility == View.VISIBLE) {
                selectBox.visibility = View.GONE
            }

            // Here the plain overlay doubles as the cover for unselectable items, unlike the
            // second overlay in VideoOverlayHolder.
            if (selectOverlay.visibility != View.VISIBLE) {
                selectOverlay.visibility = View.VISIBLE
            }
        }
    }

    override fun bind(item: MediaItem) {
        super.bind(item)
        if (item is VideoItem) {
            if (!holdListener.isDurationHidden()) durationView.text = TimeFormatUtils.format(item.duration)
        }
    }

}
