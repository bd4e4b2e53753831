/*
 * Turns two-pointer MotionEvents into one reused GestureEvent: the angle in degrees from pointer 0
 * to pointer 1, their distance and their midpoint. The first two-finger event offers a gesture to
 * the owner's selected layer; once beginGesture accepts, later events update it and redraw. The
 * owner's dragging flag stays true until fewer than two pointers remain, or a pointer lifts or the
 * touch is cancelled, when endGesture runs.
 */
package layer;

import android.view.MotionEvent;

import app.event.GestureEvent;

/**
 * Follows two-finger rotation on the canvas and hands it to the selected layer as a GestureEvent
 * (begin, updates, end).
 */
public final class GestureTracker {
    private final LayerController owner;
    private final GestureEvent event = new GestureEvent();
    private Layer target;

    GestureTracker(LayerController owner) {
        this.owner = owner;
    }

    public void track(MotionEvent m) {
        int action = m.getActionMasked();
        if (m.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            if (target != null) {
                target.endGesture(event);
                target = null;
                owner.dragging = false;
            }
            return;
        }
        // Example: pointer 1 at 10,10 from pointer 0 gives atan2(10, 10), 45 degrees, and a span
        // of about 14.1.
        float dx = m.getX(1) - m.getX(0), dy = m.getY(1) - m.getY(0);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        event.span = (float) Math.hypot(dx, dy);
        event.focusX = (m.getX(0) + m.getX(1)) / 2;
        event.focusY = (m.getY(0) + m.getY(1)) / 2;
        // If the layer refuses, target stays null, so the next event offers the gesture again with
        // new start values.
        if (target == null) {
            Layer selected = owner.layers.selectedLayer;
            event.startValue = angle;
            event.value = angle;
            event.startSpan = event.span;
            if (selected != null && selected.beginGesture(event)) {
                target = selected;
                owner.dragging = true;
            }
        } else {
            event.value = angle;
            target.updateGesture(event);
            owner.invalidate();
        }
    }
}
