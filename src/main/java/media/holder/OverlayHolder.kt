/*
 * Extends the numbered selection cell with a second overlay that covers items that cannot be
 * picked. When the listener reports the position as neither selectable nor selected, the select
 * box and first overlay are hidden and select_overlay2 is shown. Otherwise the second overlay is
 * hidden and the parent's numbering runs. The zoom icon is enabled under the same condition.
 */
package media.holder

import android.view.View
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import holder.MediaHolderListener
import listeners.SelectionProvider

class OverlayHolder(
        itemView: View,
        mediaHoldListener: MediaHolderListener,
        selectionProvider: SelectionProvider?
        ) : SelectIndexHolder(itemView, mediaHoldListener,selectionProvider) {
    private val holdListener: MediaHolderListener = mediaHoldListener
    private val selectOverlay2: View = itemView.findViewById(R.id.select_overlay2)


    override fun updateSelection(item: MediaItem) {
        val isSelectEnable = holdListener.isItemSelectable(adapterPosition)
        // A selected item keeps the normal look even when isItemSelectable is false, so it never
        // gets the covering overlay.
        if (isSelectEnable || holdListener.isSelected(adapterPosition)) {
            if (selectOverlay2.visibility == View.VISIBLE) {
                selectOverlay2.visibility = View.GONE
            }
            super.updateSelection(item)
        } else {
            if (selectBox.visibility == View.VISIBLE) {
                selectBox.visibility = View.GONE
            }

            if (selectOverlay.visibility == View.VISIBLE) {
                selectOverlay.visibility = View.GONE
            }

            if (selectOverlay2.visibility != View.VISIBLE) {
                selectOverlay2.visibility = View.VISIBLE
            }

        }
    }

    override fun updateZoomIcon() {
        super.updateZoomIcon()
        zoomIcon.isEnabled =
                holdListener.isItemSelectable(adapterPosition) || holdListener.isSelected(
                        adapterPosition
                )
    }


}
