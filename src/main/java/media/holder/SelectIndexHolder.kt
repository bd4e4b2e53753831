/*
 * Replaces the checkbox with a numbered overlay. After the base holder updates the selection, the
 * select box is hidden. When the overlay is a TextView and the position is selected, it shows the
 * item's 1-based selection order in multi-select mode and is hidden in single mode or with no
 * provider.
 */
package media.holder

import android.view.View
import android.widget.TextView
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import holder.MediaHolderListener
import listeners.SelectionProvider
import photos.holders.MediaHolder

open class SelectIndexHolder(
    itemView: View,
    mediaHoldListener: MediaHolderListener,
    private val selectionProvider: SelectionProvider?
) : MediaHolder(itemView, mediaHoldListener) {
    private val holdListener: MediaHolderListener = mediaHoldListener
  
    init {
        Glide.with(itemView.context).load(R.drawable.ic_select_zoom).into(zoomIcon)
    }

    override fun updateSelection(item: MediaItem) {
        super.updateSelection(item)
        selectBox.visibility = View.GONE
        if (selectOverlay is TextView) {
           if (holdListener.isSelected(adapterPosition)) {
               if(selectionProvider !=null && !selectionProvider.isSingleMode()) {
                   // indexOfSelected is 0-based: 2 becomes the label 3, and -1 (not found) leaves
                   // the label blank.
                   val index = holdListener.indexOfSelected(item)
                   (selectOverlay as TextView).text = if (index == -1) "" else (index + 1).toString()
               }else{
                   selectOverlay.visibility = View.GONE
               }
            }
        }
    }
 
}
