package m5

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A strip of the cutout dialog whose tapped item becomes the selected one and is reported.
 */
abstract class SelectionAdapter(private val onSelect: (Int) -> Unit, var selectedPosition: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected fun holderOf(itemView: View): RecyclerView.ViewHolder {
        val holder = object : RecyclerView.ViewHolder(itemView) {}
        itemView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                notifyItemChanged(selectedPosition)
                selectedPosition = position
                notifyItemChanged(position)
                onSelect(position)
            }
        }
        return holder
    }
}
