/*
 * Applies a color picked from the popup in one of two ways, chosen by the editor's pickerMode.
 * Mode 0 stores the item and hands the position to galneZa as its color index. Mode 1 looks up a
 * color string by position and writes it into the current ZoomLayer's text style. Other modes
 * ignore the pick, and reset clears the editor selection.
 */
package app.editor.ui

import android.text.TextUtils
import app.editor.color.ColorPalette
import app.editor.model.CustomColorItem2
import app.editor.model.TextStyle
import app.zoom.ZoomLayer
import com.fenvaro.lib.photos.editor.view.PhotoEditorConstants

class ColorPickerListener(private val editor: PhotoEditorConstants) :
    ColorPickerPopup.ColorPickListener {
    override fun onColorSelected(position: Int, colorItem: CustomColorItem2) {
        when (editor.pickerMode) {
            0 -> {
                editor.selectedColor = colorItem
                editor.colorTabAdapter!!.apply {
                    setSelectedPosition(-1)
                }
                editor.galneZa?.apply {
                    colorMode = 2
                    isDefaultColor = false
                    colorIndex = position
                    applyColor()
                }
            }
            1 -> {
                val color = ColorPalette.Lookup.colorAt(position)
                (editor.scrollController!!.currentLayer as ZoomLayer?)?.run {
                    if (!TextUtils.isEmpty(color)) {
                        // Leaves the whole callback unless the layer's type is 8 or the
                        // controller's layer mode is 1; either one lets the color through.
                        if (type != 8 && editor.scrollController!!.getLayerMode() != 1) {
                            return
                        }
                        (textStyle ?: TextStyle().also { textStyle = it }).run {
                            isGradient = false
                            colorValue = color
                            colorIndex = -1
                            hasColor = true
                        }
                        if (textStyle == null) {
                            textStyle = TextStyle()
                        }
                        textStyle?.isGradient = false
                        useDefaultStyle = false
                        applyTextStyle(textStyle)
                    }
                }
            }
        }
    }

    override fun onReset() {
        editor.resetSelection()
    }
}
