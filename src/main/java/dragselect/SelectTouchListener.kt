/*
 * Drives drag selection in a RecyclerView. Once isDragSelecting is true, onInterceptTouchEvent
 * claims the gesture. onTouchEvent then maps each move to an adapter position, selects the range
 * from initialPosition and clears the positions the range gave up. While the finger is within the
 * hotspot of either edge, a handler reposts autoScrollRunnable every 25 ms. Up or cancel stops
 * both dragging and scrolling.
 */
package dragselect

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/** What a drag selection changes. */
interface SelectCallback {
    fun isSelected(position: Int): Boolean
    fun isSelectable(position: Int): Boolean
    fun setSelected(position: Int, selected: Boolean)
}

/**
 * Drag selection over a grid: once started at initialPosition (by a long press), moving the finger
 * selects every item between it and the finger, and deselects those the range leaves again. Near
 * the top or bottom edge the list scrolls on its own.
 */
class SelectTouchListener(context: Context, val receiver: SelectCallback) : RecyclerView.OnItemTouchListener {
    var isDragSelecting = false
    var initialPosition = -1
    var lastPosition = -1
    var lowestPosition = -1
    var highestPosition = -1
    var isAutoScrolling = false
    var inTopHotspot = false
    var inBottomHotspot = false
    val autoScrollHandler = Handler(Looper.getMainLooper())
    /**
     * 56 dp in pixels. At density 3 that is 168 px, and each auto-scroll step is a quarter of it,
     * 42 px.
     */
    private val hotspotHeight = (56 * context.resources.displayMetrics.density).toInt()
    private var recyclerView: RecyclerView? = null
    private var scrollStep = 0
    val autoScrollRunnable: Runnable = object : Runnable {
        override fun run() {
            recyclerView?.scrollBy(0, scrollStep)
            autoScrollHandler.postDelayed(this, 25)
        }
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // The list is kept so the runnable has something to scroll.
        recyclerView = rv
        return isDragSelecting
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                inTopHotspot = e.y < hotspotHeight
                inBottomHotspot = e.y > rv.height - hotspotHeight
                // The step is negative in the top hotspot and positive otherwise; it only matters
                // while auto-scrolling is on.
                scrollStep = if (inTopHotspot) -hotspotHeight / 4 else hotspotHeight / 4
                // The repeating post is started or stopped only when the in-hotspot state flips,
                // so one runnable is queued at a time.
                if ((inTopHotspot || inBottomHotspot) != isAutoScrolling) {
                    isAutoScrolling = !isAutoScrolling
                    if (isAutoScrolling) autoScrollHandler.post(autoScrollRunnable) else autoScrollHandler.removeCallbacks(autoScrollRunnable)
                }
                // A move over a gap between children changes nothing.
                val child = rv.findChildViewUnder(e.x, e.y) ?: return
                val position = rv.getChildAdapterPosition(child)
                if (position != RecyclerView.NO_POSITION && position != lastPosition) selectRange(position)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isDragSelecting = false
                isAutoScrolling = false
                autoScrollHandler.removeCallbacks(autoScrollRunnable)
            }
        }
    }

    private fun selectRange(position: Int) {
        val low = minOf(initialPosition, position)
        val high = maxOf(initialPosition, position)
        if (lowestPosition != -1) {
            // Clears positions the previous range covered but the new one doesn't. For example,
            // from 5, a range of 5..9 followed by the finger at 3 gives 3..5 and deselects 6..9.
            for (i in lowestPosition until low) receiver.setSelected(i, false)
            for (i in high + 1..highestPosition) receiver.setSelected(i, false)
        }
        // Positions the receiver calls unselectable are skipped, not deselected.
        for (i in low..high) if (receiver.isSelectable(i)) receiver.setSelected(i, true)
        lowestPosition = low
        highestPosition = high
        lastPosition = position
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
