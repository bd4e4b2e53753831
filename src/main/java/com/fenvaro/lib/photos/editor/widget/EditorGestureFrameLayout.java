/*
 * Lets the user pinch-zoom and pan its first child. While canOperate is true, a touch with more
 * than one pointer is taken from the children and fed to a ScaleGestureDetector. Each scale step
 * multiplies the child's scale, clamps it to 1..4 and moves the child by how far the fingers'
 * centre moved since the last step. lastFocusX and lastFocusY carry that centre between the
 * callbacks. A pinch that ends at scale 1 snaps back through reset.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the editor canvas. While operations are allowed, a two-finger pinch zooms the canvas
 * (1x to 4x) and moves it with the fingers' centre; reset returns it to its place.
 */
public class EditorGestureFrameLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {
    public boolean canOperate = true;
    /** True while the canvas is zoomed or moved away from its place. */
    public boolean isOperating;
    private final ScaleGestureDetector detector;
    private float lastFocusX;
    private float lastFocusY;

    public EditorGestureFrameLayout(Context context) {
        this(context, null);
    }

    public EditorGestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, this);
    }

    public void setCanOperate(boolean canOperate) {
        this.canOperate = canOperate;
    }

    private View content() {
        // Only the first child is moved or zoomed; with no children, every gesture is a no-op.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Puts the canvas back at scale 1 in its place. */
    public void reset() {
        View v = content();
        if (v != null) {
            v.setScaleX(1f);
            v.setScaleY(1f);
            v.setTranslationX(0f);
            v.setTranslationY(0f);
        }
        isOperating = false;
    }

    public void resetTransform() {
        reset();
    }

    public void resetState() {
        reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the event as soon as a second finger is down sends the child a cancel, so a
        // two-finger pinch never reaches the canvas as a draw.
        return canOperate && ev.getPointerCount() > 1 || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canOperate) return super.onTouchEvent(event);
        detector.onTouchEvent(event);
        // The detector sees every event, even single-finger ones, so its state stays in step; only
        // multi-pointer events are claimed without the superclass.
        return event.getPointerCount() > 1 || super.onTouchEvent(event);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector d) {
        // Storing the centre here makes the first onScale move the child by the change since the
        // pinch began, not since some older gesture.
        lastFocusX = d.getFocusX();
        lastFocusY = d.getFocusY();
        return content() != null;
    }

    @Override
    public boolean onScale(ScaleGestureDetector d) {
        View v = content();
        if (v == null) return false;
        // The scale is clamped to 1..4: at 3.5 a factor of 1.2 would give 4.2, so 4 is kept, and
        // zooming out stops at 1.
        float scale = Math.max(1f, Math.min(4f, v.getScaleX() * d.getScaleFactor()));
        v.setScaleX(scale);
        v.setScaleY(scale);
        // The child follows the fingers' centre by the change since the last step, so pinching
        // while dragging also pans.
        v.setTranslationX(v.getTranslationX() + d.getFocusX() - lastFocusX);
        v.setTranslationY(v.getTranslationY() + d.getFocusY() - lastFocusY);
        lastFocusX = d.getFocusX();
        lastFocusY = d.getFocusY();
        isOperating = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector d) {
        View v = content();
        // At scale 1 any leftover pan is dropped too, so the child returns to its place.
        if (v != null && v.getScaleX() <= 1f) reset();
    }
}
