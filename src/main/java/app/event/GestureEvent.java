package app.event;

/**
 * A two-finger gesture as the canvas tracks it: the angle between the fingers in degrees and the
 * distance between them. value is the current angle and startValue the angle when it began.
 */
public final class GestureEvent {
    public float value;
    public float startValue;
    public float span;
    public float startSpan;
    public float focusX;
    public float focusY;
}
