package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView that reports pinch gestures: spreading zooms in, pinching zooms out. */
class ScaleRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    interface OnScaleListener {
        fun onZoomIn()
        fun onZoomOut()
    }

    private var scaleListener: OnScaleListener? = null
    private var scale = 1f
    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            scale = 1f
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scale *= detector.scaleFactor
            // One step per gesture, once the fingers have moved far enough.
            if (scale > 1.3f) { scaleListener?.onZoomIn(); scale = 1f }
            if (scale < 0.75f) { scaleListener?.onZoomOut(); scale = 1f }
            return true
        }
    })

    fun setOnScaleListener(listener: OnScaleListener?) {
        scaleListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (scaleListener != null) detector.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }
}

/** The grid's scroll bar: a track with a draggable thumb and a label. BaseMediaFragment sets it up. */
class FastScrollBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    lateinit var mScrollBarTrack: View
    lateinit var scrollBarView: View
    lateinit var mData: TextView
    lateinit var recyclerView: RecyclerView
    var scrollLabelHeight = 0
    var scrollLabelWidth = 0
    var scrollLabelMarginStart = 0
    var scrollLabelFirstMinMarginTop = 0

    val scrollbar: View get() = scrollBarView
}
