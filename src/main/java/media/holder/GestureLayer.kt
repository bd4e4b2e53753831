package media.holder

import android.view.View

/** A tap on a sample image cell: the list hears it as a tap on that cell's image. */
class GestureLayer(private val holder: SampleImageHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        val position = holder.adapterPosition
        if (position != -1) holder.holdListener.onImageClick(holder.sampleImage, position)
    }
}
