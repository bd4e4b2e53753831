/*
 * Handles the outcome of the background colour picker. Confirm stores the picked item on the
 * editor's tile layer and fills the layer with its colour. Cancel refills the layer with the
 * colour it had before the picker opened.
 */
package app.cutout.listeners;

import com.fenvaro.cutoutbackgroud.model.CustomColorItem;

import app.cutout.draw.TileBackgroundLayer;
import app.cutout.ui2.ColorPickerPopup;

/** The background's custom colour: OK fills the background with the picked colour, cancel with the old one. */
public final class ColorSelectListener implements ColorPickerPopup.ColorPopupCallback {
    public final EditorFragment.BackgroundCallbackImpl callbackImpl;

    public ColorSelectListener(EditorFragment.BackgroundCallbackImpl callbackImpl) {
        this.callbackImpl = callbackImpl;
    }

    @Override
    public void onConfirm(CustomColorItem color) {
        TileBackgroundLayer layer = callbackImpl.editor.tileLayer;
        // A null pick leaves both the fill and the stored item unchanged.
        if (color != null) {
            layer.colorItem = color;
            layer.setSolidColor(color.getColor());
        }
    }

    @Override
    public void onHueChanged(int hue) {
    }

    @Override
    public void onCancel(int original) {
        // Cancel restores only the fill; the colour item stored on the layer is left as it was.
        callbackImpl.editor.tileLayer.setSolidColor(original);
    }
}
