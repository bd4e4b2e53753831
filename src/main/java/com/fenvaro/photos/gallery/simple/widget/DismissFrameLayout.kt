/*
 * Lets a detail page be dragged vertically to close it. onInterceptTouchEvent watches a one-finger
 * move from the down point and, once the move is clearly vertical, sets dragging and takes the
 * gesture from the children. onTouchEvent then moves the first child with the finger and reports
 * progress. On release it either dismisses or animates the child back. The dragging flag is the
 * state the two methods share, and a null callback turns the whole behaviour off.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A detail page that can be dragged down (or up) to close: the content follows the finger, the
 * callback hears the drag's progress (distance / height), and letting go past the callback's
 * threshold dismisses, otherwise the content slides back.
 */
class DismissFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface DismissCallback {
        fun onDragStart()
        fun isSelectMode(): Boolean
        fun canDismiss(): Boolean
        fun isDragLocked(): Boolean
        fun dismissThreshold(): Float
        fun onDragProgress(progress: Float)
        fun onDragChanged(progress: Float)
        fun onCancel()
        fun onDismiss()
    }

    var dismissCallback: DismissCallback? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    /**
     * Signed: positive downward, negative upward; 300px down in a 1500px tall layout gives 0.2. A
     * height of 0 gives 0 instead of dividing by zero.
     */
    private fun progress(y: Float) = if (height == 0) 0f else (y - downY) / height

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val callback = dismissCallback ?: return false
        when (ev.actionMasked) {
            // Each gesture starts fresh: the down point is stored and a drag left over from before
            // is cleared.
            MotionEvent.ACTION_DOWN -> { downX = ev.x; downY = ev.y; dragging = false }
            MotionEvent.ACTION_MOVE -> if (ev.pointerCount == 1 && callback.canDismiss() && !callback.isDragLocked()) {
                val dy = ev.y - downY
                // The move must pass the touch slop and be more than twice the sideways move: dy
                // 40 with dx 15 starts a drag when the slop is under 40, but dx 25 does not, since
                // 40 is not above 50.
                if (abs(dy) > touchSlop && abs(dy) > abs(ev.x - downX) * 2) {
                    dragging = true
                    callback.onDragStart()
                }
            }
        }
        // Returning true steals the rest of the gesture from the children, so later events reach
        // onTouchEvent.
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val callback = dismissCallback ?: return super.onTouchEvent(event)
        // Without a drag begun in the intercept, touches are handled as in a plain FrameLayout.
        if (!dragging) return super.onTouchEvent(event)
        val progress = progress(event.y)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Only the first child follows the finger; the layout itself stays in place.
                getChildAt(0)?.translationY = event.y - downY
                callback.onDragProgress(progress)
                callback.onDragChanged(progress)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Cleared before deciding, so the next gesture must pass the intercept check
                // again.
                dragging = false
                // abs lets an upward drag dismiss too: with a threshold of 0.25, progress -0.3
                // dismisses while 0.2 slides back.
                if (abs(progress) > callback.dismissThreshold()) {
                    callback.onDismiss()
                } else {
                    getChildAt(0)?.animate()?.translationY(0f)?.start()
                    callback.onCancel()
                }
            }
        }
        return true
    }
}
