package app.gesture;

import android.view.MotionEvent;

import app.event.GestureEvent;
import app.touch.TouchHandler;

/** A layer as the canvas's gestures reach it: raw touches, selection and its kind. */
public interface GestureLayer {
    int getKind();

    int getLayerId();

    TouchHandler getTouchHandler();

    boolean onTouch(MotionEvent event);

    void onTouchEnd(MotionEvent event);

    boolean onSelect(GestureEvent event);

    void onPageChanged(int page);

    void release();
}
