package mediaviews

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment
import kotlin.jvm.internal.Ref

/** Even spacing around the cells of a media grid of [itemSize] cells. */
class GridItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    var itemSize = 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = spacing / 2
        outRect.set(half, half, half, half)
    }
}

/** Scrolls the grid back to its first item. */
class PostScrollToTopRunnable(private val fragment: BaseMediaFragment, private val type: Int) : Runnable {
    override fun run() {
        fragment.recyclerView?.scrollToPosition(0)
    }
}

/** Starts the postponed return transition once the grid has laid out the item scrolled to. */
class ScrollToPositionLayoutListener(private val fragment: BaseMediaFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        fragment.recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        fragment.activity?.supportStartPostponedEnterTransition()
    }
}

/** Slides the scroll bar by the animated value (its width when hiding). */
class BackTopAnimatorUpdateListener(private val fragment: BaseMediaFragment, private val distance: Ref.IntRef, private val type: Int) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        fragment.scrollBarLayout.translationX = animation.animatedValue as Float
    }
}

/** Keeps the scroll bar's thumb where the grid's scroll position puts it. */
private fun syncThumb(fragment: BaseMediaFragment) {
    val rv = fragment.recyclerView ?: return
    val bar = fragment.scrollBarLayout
    val range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent()
    val fraction = if (range > 0) rv.computeVerticalScrollOffset().toFloat() / range else 0f
    bar.scrollBarView.translationY = fraction * (bar.height - bar.paddingTop - bar.paddingBottom - bar.scrollBarView.height)
}

/** Shows the back-to-top button past the first screens of the grid, and moves the scroll bar. */
class FastScrollListener(private val fragment: BaseMediaFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val first = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        if (first > fragment.columnCount * 10) BaseMediaFragment.showBackTopButton(fragment) else BaseMediaFragment.hideBackTopButton(fragment)
        syncThumb(fragment)
    }
}

class BackTopLayoutChangeListener(private val fragment: BaseMediaFragment) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) = syncThumb(fragment)
}

/** Dragging the scroll bar's thumb scrolls the grid to the same fraction of its items. */
class ScrollBarTouchListener(private val fragment: BaseMediaFragment) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val rv = fragment.recyclerView ?: return false
        val bar = fragment.scrollBarLayout
        if (event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_MOVE) {
            val y = event.rawY - IntArray(2).also { bar.getLocationOnScreen(it) }[1]
            val fraction = (y / bar.height.coerceAtLeast(1)).coerceIn(0f, 1f)
            val count = rv.adapter?.itemCount ?: 0
            if (count > 0) (rv.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(((count - 1) * fraction).toInt(), 0)
            syncThumb(fragment)
        }
        return true
    }
}
