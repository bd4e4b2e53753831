package m5

import android.content.Context
import n5.CutoutItem

/**
 * The strip of shape group titles in the AI cutout dialog.
 */
class CutoutTitleAdapter(onSelect: (Int) -> Unit) : TitleStripAdapter(onSelect) {
    val dataList = ArrayList<CutoutItem>()

    override fun getItemCount() = dataList.size

    override fun titleOf(context: Context, position: Int): CharSequence = context.getText(dataList[position].titleResId)
}
