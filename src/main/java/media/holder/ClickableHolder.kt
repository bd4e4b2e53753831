/*
 * Makes a whole row clickable, toggling selection at its current adapter position through a
 * SelectionProvider that must be non-null.
 */
package media.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import listeners.SelectionProvider

class ClickableHolder(
    itemView: View,
    private val listener: SelectionProvider?
) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.setOnClickListener {
            val position = adapterPosition
            listener!!.toggleSelect(position)
        }
    }

}
