/*
 * Stores the slider value as the owner's crop opacity on every change. When a crop controller view
 * exists, it also copies the value into the shared crop params, applies them, and refreshes the
 * reset button and the label.
 */
package app.editor.ui;

import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;

public final class CropOpacityListener implements TextProgressView.OnProgressListener {
    public final EditorListener owner;

    public CropOpacityListener(EditorListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(TextProgressView view, int progress) {
        // This is stored even without a controller view, so the owner keeps the latest value while
        // the params and label stay unchanged.
        owner.cropOpacity = progress;

         if (owner.controller != null) {
            CropControllerView controllerView = owner.controller.getCropControllerView();
            if (controllerView != null) {
                owner.cropParams.opacity = owner.cropOpacity;
                controllerView.applyParams(owner.cropParams);

                // Reset is enabled for any nonzero opacity. For example, 0 disables it and 35
                // enables it.
                owner.opacityResetButton.setEnabled(owner.cropOpacity != 0);
                owner.opacityText.setText(owner.cropOpacity + "");

            }
        }
    }

    @Override
    public final void onStartTrackingTouch() {

    }

    @Override
    public final void onStopTrackingTouch() {

    }
}
