/*
 * Holds the ColorPickerPopup it was created for and is registered by that popup as its picker
 * view's color-change listener.
 */
package app.cutout.ui2;

import com.fenvaro.cutoutbackgroud.view.BackgroundColorPickerView;

public final class ColorPickerListener implements BackgroundColorPickerView.OnColorChangedListener {
    public final ColorPickerPopup popup;

    public ColorPickerListener(final ColorPickerPopup popup) {
        this.popup = popup;
    }
}
