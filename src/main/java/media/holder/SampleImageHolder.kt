/*
 * Holds a row showing the sample_img image and sends its clicks to a GestureLayer built from this
 * holder; the listener and selection provider are exposed as public properties.
 */
package media.holder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import collage.collagemaker.photoeditor.R
import holder.MediaHolderListener
import listeners.SelectionProvider

class SampleImageHolder(
    itemView: View,
    mediaHoldListener: MediaHolderListener,
    val selectionProvider: SelectionProvider?
) : RecyclerView.ViewHolder(itemView) {
    val holdListener: MediaHolderListener = mediaHoldListener
    val sampleImage: ImageView = itemView.findViewById(R.id.sample_img)

    init {
        itemView.setOnClickListener(GestureLayer(this))
    }

 
}
