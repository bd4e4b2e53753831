/*
 * Keeps a fixed list of SelectItem slots and marks one as current through selectedPosition. A row
 * tap goes through selectPosition, which redraws the old and new current rows and then tells the
 * listener. The remove button hands the slot's MediaItem to the listener and redraws that row.
 * Binding reads each slot's label and media again, so a change the listener makes to a slot shows
 * on that redraw.
 */
package cb

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import eb.SelectItem

/**
 * The slots of the select-with-time picker: each shows its duration and the item put in it. One
 * slot is current (selectedPosition); a tap makes a slot current, its remove button empties it.
 */
class SelectedAdapter(
    private val inflater: LayoutInflater,
    private val items: List<SelectItem>,
    private val listener: SelectedListener
) : RecyclerView.Adapter<SelectedAdapter.Holder>() {

    interface SelectedListener {
        fun containsPosition(position: Int): Boolean
        fun onItemClick(position: Int)
        fun onRemoveClick(item: MediaItem)
    }

    /**
     * Starts at 0, even when items is empty, and changes only through selectPosition.
     */
    var selectedPosition = 0
        private set

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.picked_image)
        val label: TextView = view.findViewById(R.id.picked_label)
        val remove: View = view.findViewById(R.id.picked_remove)

        init {
            view.setOnClickListener { selectPosition(adapterPosition) }
            // getOrNull skips the listener for an empty slot or a NO_POSITION (-1) holder, but the
            // row is still redrawn.
            remove.setOnClickListener { items.getOrNull(adapterPosition)?.mediaItem?.let { listener.onRemoveClick(it) }; notifyItemChanged(adapterPosition) }
        }
    }

    fun getSelectItem(position: Int): SelectItem? = items.getOrNull(position)

    /** Makes slot [position] the current one. */
    fun selectPosition(position: Int) {
        // This ignores stale holder positions. For example, moving from 0 to 2 notifies rows 0 and
        // 2, so both update isSelected.
        if (position !in items.indices) return
        val old = selectedPosition
        selectedPosition = position
        notifyItemChanged(old)
        notifyItemChanged(position)
        listener.onItemClick(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(inflater.inflate(R.layout.cgallery_item_picked, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.itemView.isSelected = position == selectedPosition
        holder.label.text = item.label
        holder.label.visibility = View.VISIBLE
        val media = item.mediaItem
        holder.remove.visibility = if (media == null) View.GONE else View.VISIBLE
        if (media == null) {
            // Cancelling first stops an earlier load into this recycled holder from filling an
            // empty slot.
            Glide.with(holder.image).clear(holder.image)
            holder.image.setImageDrawable(null)
        } else {
            Glide.with(holder.image).load(media.mediaUri()).centerCrop().into(holder.image)
        }
    }

    override fun getItemCount() = items.size
}
