package photos.holders

import android.view.View

/** A long press on a cell goes to its listener with the cell's position. */
class ItemLongClickListener(private val holder: MediaHolder) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        holder.listener.onItemLongClick(v, holder.adapterPosition)
        return true
    }
}
