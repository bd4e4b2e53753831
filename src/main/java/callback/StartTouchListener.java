package callback;

/** Hears that a brush stroke started on the canvas. */
public interface StartTouchListener {
    void onStartTouch();
}
