package app.editor.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that never consumes the event.
 */
public final class NoOpTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.getAction();
        // Returning false lets the view's own handling and click listeners still get the touch.
        return false;
    }
}
