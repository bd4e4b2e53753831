/*
 * Handles the outcome of the colour picker popup for a cutout's stroke. Confirm and cancel both go
 * through apply, which writes the colour into the sticker's shared BackgroundItem2 style as a hex
 * string, restyles the sticker and shows the editor's header again.
 */
package app.cutout.editor;

import com.fenvaro.cutoutbackgroud.model.CustomColorItem;

import app.cutout.config.CutoutConfigHolder;
import app.cutout.listeners.EditorFragment;
import app.cutout.ui2.ColorPickerPopup;
import model.BackgroundItem2;
import sticker.absorb.AbsorbSticker;

/** The stroke's custom colour: OK strokes the sticker in the picked colour, cancel in the old one. */
public final class StrokeColorListener implements ColorPickerPopup.ColorPopupCallback {
    public final EditorFragment.StrokeEditorHost handler;
    public final AbsorbSticker sticker;
    public final BackgroundItem2 item;

    public StrokeColorListener(EditorFragment.StrokeEditorHost handler, AbsorbSticker sticker, BackgroundItem2 item) {
        this.handler = handler;
        this.sticker = sticker;
        this.item = item;
    }

    @Override
    public void onConfirm(CustomColorItem color) {
        // A null pick changes nothing: the sticker, its style and the header all stay as they
        // were.
        if (color != null) {
            sticker.customColor = color;
            apply(color.getColor());
        }
    }

    @Override
    public void onHueChanged(int hue) {
    }

    @Override
    public void onCancel(int original) {
        apply(original);
    }

    private void apply(int color) {
        // The style keeps its colour as text, alpha included; for example, 0xFF00FF00 becomes
        // "#FF00FF00".
        item.colorHex = CutoutConfigHolder.toHexColor(color);
        sticker.setStyle(item);
        handler.editor.setControlsVisible(true);
    }
}
