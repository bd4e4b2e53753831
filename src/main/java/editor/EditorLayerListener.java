package editor;

import app.layer.dialog.LayerPopup;

/** The layer list's listener: the editor whose layer button the popup stands in for. */
public final class EditorLayerListener implements LayerPopup.LayerListener {
    public final Object fragment;

    public EditorLayerListener(Object fragment) {
        this.fragment = fragment;
    }
}
