package app.galneza;

import android.view.MotionEvent;

import app.zoom.EditableItem;

/** Hears of touches on a layer's elements: the event, the element in hand, and whether the touch is on it. */
public interface EditorListener {
    void onElementTouch(MotionEvent event, EditableItem element, boolean inside);
}
