/*
 * Two adapters read the same HelpImageItem resource ids: HelpImageAdapter draws a strip of square
 * thumbnails, and HelpPagerAdapter gives a ViewPager one ImageView per page. The strip keeps no
 * link to the pager. Its owner fills items, sets selectedPosition when the page changes and calls
 * refresh or refreshPosition. It also listens through itemListener for taps that should turn the
 * page.
 */
package adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import model.HelpImageItem

/** The help pages' thumbnails; the page shown ([selectedPosition]) is marked, a tap tells [itemListener]. */
class HelpImageAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface ItemListener {
        fun onItemClick(position: Int)
    }

    @JvmField val items = ArrayList<HelpImageItem>()
    @JvmField var selectedPosition = 0
    @JvmField var itemListener: ItemListener? = null

    fun refresh() = notifyDataSetChanged()

    fun refreshPosition(position: Int) = notifyItemChanged(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(ImageView(context).apply {
        // Converts 48 dp to pixels: on a screen of density 3.0 this is 48 * 3 = 144 px square.
        val size = (48 * context.resources.displayMetrics.density).toInt()
        layoutParams = RecyclerView.LayoutParams(size, size)
        scaleType = ImageView.ScaleType.CENTER_CROP
        // The padding is in raw pixels, not dp, so it looks smaller on denser screens.
        setPadding(4, 4, 4, 4)
    }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as ImageView).setImageResource(items[position].resId)
        holder.itemView.isActivated = position == selectedPosition
        holder.itemView.alpha = if (position == selectedPosition) 1f else 0.5f
        // The position is read when the tap happens, so it follows any moves made since the cell
        // was bound.
        holder.itemView.setOnClickListener { itemListener?.onItemClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount() = items.size
}

/** The help pages, one image each. */
class HelpPagerAdapter(private val context: Context, private val items: List<HelpImageItem>) : PagerAdapter() {
    override fun getCount() = items.size

    /**
     * instantiateItem returns the ImageView itself as the page key, so an identity check is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        ImageView(context).apply {
            setImageResource(items[position].resId)
            container.addView(this)
        }

    /**
     * Removes the same view that instantiateItem added. No page views are kept for reuse.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
