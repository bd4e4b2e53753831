package app.touch;

import android.view.MotionEvent;

/** Takes the raw touches of a layer that handles them itself. */
public interface TouchHandler {
    boolean onTouch(MotionEvent event);
}
