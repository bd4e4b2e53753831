package m5

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import collage.collagemaker.photoeditor.R
import n5.CutoutShapeItem

/**
 * The strip of shape icons in the AI cutout dialog (all groups, in order). The selected icon
 * gets the theme colour as its background.
 */
class CutoutShapeAdapter(private val items: List<CutoutShapeItem>, onSelect: (Int) -> Unit) :
    SelectionAdapter(onSelect, -1) {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val image = ImageView(parent.context)
        val size = parent.resources.getDimensionPixelSize(R.dimen.cutout_shape_icon_size)
        image.layoutParams = RecyclerView.LayoutParams(size, size)
        val padding = parent.resources.getDimensionPixelSize(R.dimen.cutout_padding) * 2
        image.setPadding(padding, padding, padding, padding)
        return holderOf(image)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val image = holder.itemView as ImageView
        image.setImageResource(items[position].resId)
        image.setBackgroundResource(if (position == selectedPosition) R.color.cutout_theme_color else 0)
    }
}
