package selectadapter

import android.view.LayoutInflater
import android.widget.ImageView
import diff.DifferListener
import holder.MediaHolderListener
import selectlist.SelectListAdapter

/**
 * The select-with-time picker's grid: its cells show the zoom icon, which opens the preview
 * through [itemClickListener], items too short for the current slot are greyed out, and each pick
 * also calls [onSelectCallback].
 */
class SelectMediaAdapter(
    layoutInflater: LayoutInflater,
    differListener: DifferListener,
    holderListener: MediaHolderListener,
    itemClickListener: (ImageView, Int) -> Unit,
    onSelectCallback: () -> Unit
) : SelectListAdapter(layoutInflater, differListener, object : MediaHolderListener by holderListener {
    override fun showZoomIcon() = true
    override fun onZoomClick(view: ImageView, position: Int) = itemClickListener(view, position)
    override fun onImageClick(view: ImageView, position: Int) {
        holderListener.onImageClick(view, position)
        onSelectCallback()
    }
}, greyUnselectable = true)
