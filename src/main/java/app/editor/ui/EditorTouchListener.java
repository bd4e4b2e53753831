package app.editor.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that tells the host's touch callback whether the user is
 * pressing the view.
 */
public final class EditorTouchListener implements View.OnTouchListener {

    public final EditorHost host;

    public EditorTouchListener(EditorHost host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN reports pressed, and UP or CANCEL (a parent took the gesture) reports released;
        // every other action leaves the state unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The callback is optional, so each report checks for null first.
                if (host.touchCallback != null) {
                    host.touchCallback.onTouchStateChanged(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (host.touchCallback != null) {
                    host.touchCallback.onTouchStateChanged(false);
                }
                break;
            default:
                break;
        }
        // Returning false leaves the touch to the view's normal handling as well.
        return false;
    }
}
