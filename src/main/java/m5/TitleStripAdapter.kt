/*
 * Each title cell is built in code, and subclasses supply the text through titleOf. A tap goes
 * through SelectionAdapter's holder, which notifies both the old and new positions so
 * onBindViewHolder recolours them. Position 0 starts selected.
 */
package m5

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import collage.collagemaker.photoeditor.R

/**
 * A strip of titles in the cutout dialogs, the selected one in the theme colour.
 */
abstract class TitleStripAdapter(onSelect: (Int) -> Unit) : SelectionAdapter(onSelect, 0) {
    abstract fun titleOf(context: Context, position: Int): CharSequence?

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val text = TextView(parent.context)
        text.gravity = Gravity.CENTER
        // The padding is three times cutout_padding on every side.
        val padding = parent.resources.getDimensionPixelSize(R.dimen.cutout_padding) * 3
        text.setPadding(padding, padding, padding, padding)
        return holderOf(text)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val text = holder.itemView as TextView
        text.text = titleOf(text.context, position)
        // Only the cell at selectedPosition takes the theme colour; every other cell takes the
        // plain text colour.
        val color = if (position == selectedPosition) R.color.cutout_theme_color else R.color.cutout2_text_color
        text.setTextColor(ContextCompat.getColor(text.context, color))
    }
}
