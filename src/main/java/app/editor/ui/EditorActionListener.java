package app.editor.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Handles the on-screen keyboard's "Done" action (or Enter) by finishing
 * the current edit.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final EditorHost host;

    public EditorActionListener(EditorHost host) {
        this.host = host;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL is delivered for the Enter key, so both Done and Enter finish the edit.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL) {
            host.finishEditing();
        }
        return true; // always consume the action
    }
}
