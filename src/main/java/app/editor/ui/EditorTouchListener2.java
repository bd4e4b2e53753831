/*
 * Touch listener for the mosaic editor fragment that sets the single editor's touchActive flag
 * while a finger is down and clears it on release or cancel, refreshing the editor each time. It
 * reaches the editor through the fragment's iEditorListener, cast to
 * PhotoEditorActivity.ViewProvider, and does nothing when that listener or the editor is null.
 */
package app.editor.ui;

import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.view.MosaicEditorFragment;

import app.galneza.EditorImageSource;

public final class EditorTouchListener2 implements View.OnTouchListener {
    /**
     * Its iEditorListener is read on every event, so a listener set after construction is still
     * used.
     */
    public final MosaicEditorFragment owner;

    /**
     * Actions 0, 1 and 3 are ACTION_DOWN, ACTION_UP and ACTION_CANCEL. Every other action leaves the flag as it is.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // pressing and releasing switch the single editor's touch state
        if (motionEvent.getAction() == 0) {
            PhotoEditorActivity.ViewProvider listener = this.owner.iEditorListener;
            if (listener != null) {
                EditorImageSource singlePanel = ((PhotoEditorActivity.ViewProvider) listener).activity.singleEditor;
                if (singlePanel != null) {
                    singlePanel.touchActive = true;
                    singlePanel.refresh();
                }
            }
        } else if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
            PhotoEditorActivity.ViewProvider listener = this.owner.iEditorListener;
            if (listener != null) {
                EditorImageSource singlePanel = ((PhotoEditorActivity.ViewProvider) listener).activity.singleEditor;
                if (singlePanel != null) {
                    singlePanel.touchActive = false;
                    singlePanel.refresh();
                }
            }
        }
        // Always consumes the event, so the view's own onTouchEvent is not called for any action.
        return true;
    }

    public EditorTouchListener2(MosaicEditorFragment editorFragment) {
        this.owner = editorFragment;
    }
}
