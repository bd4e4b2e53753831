package app.cutout.ui2;

import com.fenvaro.cutoutbackgroud.view.ColorWheelView;

/**
 * Holds the ColorPickerPopup it was created for and is registered as that popup's hue wheel
 * listener.
 */
public final class HueWheelListener implements ColorWheelView.OnColorChangedListener {
    public final ColorPickerPopup popup;

    public HueWheelListener(final ColorPickerPopup popup) {
        this.popup = popup;
    }
}
