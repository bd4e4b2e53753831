/*
 * Builds the picker's image and video cells, choosing by greyUnselectable between an overlay
 * holder and a numbered-index holder. Every holder gets the same SelectionProvider, which either
 * comes from the caller or is built from the listeners.
 */
package selectlist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.adapter.MediaItemAdapter
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import diff.DifferListener
import holder.MediaHolderListener
import listeners.SelectionProvider
import media.holder.OverlayHolder
import media.holder.SelectIndexHolder
import media.holder.VideoHolder
import media.holder.VideoOverlayHolder
import selection.SelectListener

/**
 * The picker's media grid. Its cells number the picks in order (none in single mode); with
 * [greyUnselectable], items the listener won't let be picked are greyed out.
 */
open class SelectListAdapter(
    layoutInflater: LayoutInflater,
    differListener: DifferListener,
    holderListener: MediaHolderListener,
    val selectListener: SelectListener? = null,
    selectionProvider: SelectionProvider? = null,
    private val greyUnselectable: Boolean = false
) : MediaItemAdapter(layoutInflater, differListener, holderListener) {

    /**
     * Fallback provider: a toggle goes through onImageClick with a new, unattached ImageView as
     * its view. Single mode comes from the select listener, or, when there is none, from a select
     * limit of 1.
     */
    private val provider = selectionProvider ?: object : SelectionProvider {
        override fun toggleSelect(position: Int) = holderListener.onImageClick(ImageView(layoutInflater.context), position)
        override fun isSingleMode() = selectListener?.checkMaxSelect() ?: (holderListener.getSelectLimit() == 1)
    }

    /**
     * Images and videos get this adapter's own types; any other item keeps the base adapter's
     * type.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is ImageItem -> TYPE_IMAGE
        is VideoItem -> TYPE_VIDEO
        else -> super.getItemViewType(position)
    }

    /**
     * An unknown type throws here rather than yielding an empty cell.
     */
    override fun createExtraViewHolder(viewType: Int, parent: ViewGroup): RecyclerView.ViewHolder = when (viewType) {
        TYPE_IMAGE -> layoutInflater.inflate(R.layout.holder_select_item_image, parent, false).let {
            if (greyUnselectable) OverlayHolder(it, holderListener, provider) else SelectIndexHolder(it, holderListener, provider)
        }
        TYPE_VIDEO -> layoutInflater.inflate(R.layout.holder_select_item_video, parent, false).let {
            if (greyUnselectable) VideoOverlayHolder(it, holderListener, provider) else VideoHolder(it, holderListener, provider)
        }
        else -> throw IllegalArgumentException("no cell for view type $viewType")
    }

    companion object {
        /**
         * Private, so getItemViewType and createExtraViewHolder here must stay in step with these
         * values.
         */
        private const val TYPE_IMAGE = 9
        private const val TYPE_VIDEO = 10
    }
}
