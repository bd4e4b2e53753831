package app.background2;

import app.cutout.listeners.EditorFragment;

/** Marks that the cutout changed since the last save; update redraws the editor with it. */
public final class CutoutResultHandler {
    public final EditorFragment editor;
    public boolean changed;

    public CutoutResultHandler(EditorFragment editor) {
        this.editor = editor;
    }

    public void update() {
        editor.refreshPreview(false);
    }
}
