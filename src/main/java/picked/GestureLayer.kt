/*
 * An adapter that inflates cgallery_item_picked for each picked item, loads its thumbnail with
 * Glide center-cropped, and wires the remove button once per holder.
 */
package picked

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import listener.AlbumClickListener

/** The picker's strip of picked items; tapping one's remove button tells [listener]. */
class GestureLayer(
    private val inflater: LayoutInflater,
    private val items: List<MediaItem>,
    private val listener: AlbumClickListener
) : RecyclerView.Adapter<GestureLayer.Holder>() {

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.picked_image)

        init {
            // adapterPosition is read at click time, so a recycled holder reports its current row.
            // If the row is gone, the listener receives -1.
            view.findViewById<View>(R.id.picked_remove).setOnClickListener { listener.onItemClick(it, adapterPosition) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(inflater.inflate(R.layout.cgallery_item_picked, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The list passed in is read by position, so a change to it shows only after the adapter
        // is notified.
        Glide.with(holder.image).load(items[position].mediaUri()).centerCrop().into(holder.image)
    }

    override fun getItemCount() = items.size
}
