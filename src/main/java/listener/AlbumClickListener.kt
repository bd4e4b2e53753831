/*
 * Receives a click on an item view with its position, and a long click by position alone.
 */
package listener

import android.view.View

interface AlbumClickListener {
    fun onItemClick(view: View, position: Int)
    fun onItemLongClick(position: Int)
}
