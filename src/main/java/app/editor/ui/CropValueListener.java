/*
 * Stores the slider value as the owner's crop value and shows it in the label. When a crop
 * controller view exists, it also copies the value into the shared crop params, applies them, and
 * updates the reset button.
 */
package app.editor.ui;

import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;

public final class CropValueListener implements TextProgressView.OnProgressListener {
    public final EditorListener owner;

    public CropValueListener(EditorListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(TextProgressView view, int progress) {
        owner.cropValue = progress;
        // The label is set before the controller checks, so it follows the slider even when no
        // crop controller view is available.
        owner.valueText.setText(owner.cropValue + "");
        if (owner.controller != null) {
            CropControllerView controllerView = owner.controller.getCropControllerView();
            if (controllerView != null) {
                owner.cropParams.value = owner.cropValue;
                controllerView.applyParams(owner.cropParams);
                // Reset is enabled only for a nonzero value. For example, progress 0 disables it
                // and 12 enables it.
                owner.valueResetButton.setEnabled(owner.cropValue != 0);
                owner.valueText.setText(owner.cropValue + "");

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
