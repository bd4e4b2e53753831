/*
 * Restores the editor's layer view whenever the layer popup closes; when the popup has no listener
 * it does nothing.
 */
package app.layer.dialog;

import android.view.View;
import android.widget.PopupWindow;

import app.cutout.listeners.EditorFragment;
import editor.EditorLayerListener;

public final class LayerDismissListener implements PopupWindow.OnDismissListener {
    public final LayerPopup owner;

    public LayerDismissListener(LayerPopup owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss() {
        // The listener must be an EditorLayerListener whose fragment is an EditorFragment, since
        // both are cast.
        LayerPopup.LayerListener layerListener = this.owner.listener;
        if (layerListener != null) {
            // shows the editor's layer view again
            ((EditorFragment) ((EditorLayerListener) layerListener).fragment).layerView.setVisibility(View.VISIBLE);
        }

    }
}
