package gesture;

import app.event.GestureEvent;

/** A canvas layer that can take a two-finger gesture. */
public interface Gestureable {
    boolean onGesture(GestureEvent e);
}
