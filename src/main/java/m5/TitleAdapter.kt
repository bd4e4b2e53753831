package m5

import android.content.Context
import bean.TitleItem

/**
 * The title strip of the editor's cutout-background panel: each title's name.
 */
class TitleAdapter(onSelect: (Int) -> Unit) : TitleStripAdapter(onSelect) {
    val items = ArrayList<TitleItem>()
    var previousPosition = 0

    override fun getItemCount() = items.size

    override fun titleOf(context: Context, position: Int) = items[position].name
}
