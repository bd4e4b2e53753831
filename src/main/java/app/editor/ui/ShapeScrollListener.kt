/*
 * Keeps the shape group title in step with the shape list as it scrolls. onScrolled records the
 * horizontal direction in autoLoad. When the scroll state changes, the first visible item is
 * matched to a group by its start index, and the chosen index goes to titlePosition, the title
 * adapter and the cutout view.
 */
package app.editor.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import n5.CutoutItem
import com.fenvaro.lib.photos.editor.view.CutoutFragment

class ShapeScrollListener(private val editor: CutoutFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only a positive dx counts as forward; a scroll with dx of 0 clears the flag.
        editor.autoLoad = dx > 0
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val manager = recyclerView.layoutManager
        if (manager is LinearLayoutManager) {
            val postion = (manager).findFirstVisibleItemPosition()
            val mGroups: ArrayList<CutoutItem>? = editor.shapeGroups
            mGroups?.run {
                // Starts at group 1 and stops at the first group whose start is past the
                // position, then selects the group before it. With starts [0, 10, 20] and position
                // 15, the loop selects 1.
                for (i in 1 until mGroups.size) {
                    val e: Int = mGroups[i].startIndex
                    if (editor.autoLoad) {
                        if (postion < e) {
                            editor.titlePosition = i - 1
                            editor.titleAdapter!!.selectedPosition = i - 1
                            break
                        } else if (postion >= e && i == mGroups.size - 1) {
                            editor.titlePosition = i
                            editor.titleAdapter!!.selectedPosition = i
                        }
                    } else {
                        if (postion < e) {
                            editor.titlePosition = i - 1
                            editor.titleAdapter!!.selectedPosition = i - 1
                            break
                        } else {
                            editor.titlePosition = i
                            editor.titleAdapter!!.selectedPosition = i
                        }
                    }
                }
                // Also runs with fewer than two groups, passing titlePosition unchanged.
                editor.cutoutView.setShapeTitlePosition(editor.titlePosition)
            }
        }
    }
}
