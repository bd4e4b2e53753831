package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts [spacing] px (a dimension resource's size, or 8 px) after each item but the last. */
class SpacingItemDecoration(private val spacing: Int = 8) : RecyclerView.ItemDecoration() {
    constructor(context: Context, dimenRes: Int) : this(context.resources.getDimensionPixelSize(dimenRes))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val last = parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1
        val horizontal = (parent.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL
        if (!last) if (horizontal) outRect.right = spacing else outRect.bottom = spacing
    }
}

/** Puts a dimension resource's size above each item. */
class TopMarginDecoration(context: Context, dimenRes: Int) : RecyclerView.ItemDecoration() {
    private val margin = context.resources.getDimensionPixelSize(dimenRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = margin
    }
}
