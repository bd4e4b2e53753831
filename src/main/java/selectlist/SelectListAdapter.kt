package selectlist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.gallery.adapter.MediaItemAdapter
import diff.DifferListener
import holder.MediaHolderListener

/** The picker's media grid: image and video cells only. */
open class SelectListAdapter(layoutInflater: LayoutInflater, differListener: DifferListener, holderListener: MediaHolderListener) :
    MediaItemAdapter(layoutInflater, differListener, holderListener) {

    override fun createExtraViewHolder(viewType: Int, parent: ViewGroup): RecyclerView.ViewHolder =
        throw IllegalArgumentException("no cell for view type $viewType")
}
