package app.editor.preview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import sticker.absorb.AbsorbSticker

/**
 * The cutout-background panel's picture: in the largest frame of [ratio] (width / height) that the
 * view holds, a colour or an image (centre-cropped) as background and the cut image fitted over it,
 * drawn by [stroke] (the cut image's sticker, with its chosen stroke under it) when there is one.
 * [finalBitmap] draws the same at the view's size, which the save lays out at the photo size.
 */
class FinalEditorShow(context: Context) : View(context) {
    var cutout: Bitmap? = null
    var colorBackground = Color.TRANSPARENT
    var imageBackground: Bitmap? = null
    /** 0 takes the cut image's own ratio. */
    var ratio = 0f
    var stroke: AbsorbSticker? = null
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    val finalBitmap: Bitmap
        get() = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { render(Canvas(it)) }

    fun show(cutout: Bitmap?, color: Int, image: Bitmap?, ratio: Float, stroke: AbsorbSticker? = null) {
        this.stroke = stroke
        this.cutout = cutout
        colorBackground = color
        imageBackground = image
        this.ratio = ratio
        invalidate()
    }

    override fun onDraw(canvas: Canvas) = render(canvas)

    private fun render(canvas: Canvas) {
        val image = cutout ?: return
        val r = if (ratio > 0) ratio else image.width / image.height.toFloat()
        val frame = fit(r, RectF(0f, 0f, width.toFloat(), height.toFloat()))
        canvas.save()
        canvas.clipRect(frame)
        canvas.drawColor(colorBackground)
        imageBackground?.let {
            // Centre crop: the source part of the frame's ratio
            val src = fit(frame.width() / frame.height(), RectF(0f, 0f, it.width.toFloat(), it.height.toFloat()))
            canvas.drawBitmap(it, Rect(src.left.toInt(), src.top.toInt(), src.right.toInt(), src.bottom.toInt()), frame, paint)
        }
        val dst = fit(image.width / image.height.toFloat(), frame)
        val sticker = stroke
        val rect = sticker?.drawRect
        if (rect == null) {
            canvas.drawBitmap(image, null, dst, paint)
        } else {
            // The sticker draws its image in its drawRect: mapped onto dst, the stroke round it follows.
            canvas.concat(Matrix().apply { setRectToRect(rect, dst, Matrix.ScaleToFit.FILL) })
            sticker.drawContent(canvas)
        }
        canvas.restore()
    }

    /** The largest rect of ratio r centred in bounds. */
    private fun fit(r: Float, bounds: RectF): RectF {
        val w = minOf(bounds.width(), bounds.height() * r)
        val h = w / r
        return RectF(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2)
    }
}
