package stroke

import android.graphics.Paint
import collage.collagemaker.photoeditor.R

/**
 * The eight strokes of the editor's cutout-background panel, by index, as the cutout screen's stroke
 * panel has them: [colors] the swatch the strip shows for each (a drawable), its paint style and its
 * width in dp. Index 0 is no stroke.
 */
object StrokeDefaults {
    val colors = intArrayOf(R.drawable.ic_prohibit, R.drawable.stroke_2, R.drawable.stroke_3, R.drawable.stroke_4,
        R.drawable.stroke_7, R.drawable.stroke_1, R.drawable.stroke_5, R.drawable.stroke_6)
    val styles = arrayOf(Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE,
        Paint.Style.STROKE, Paint.Style.FILL, Paint.Style.FILL, Paint.Style.FILL)
    val widths = intArrayOf(1, 5, 5, 5, 5, 1, 1, 15)
}
