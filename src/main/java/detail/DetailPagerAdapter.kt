/*
 * Feeds a ViewPager2 one DetailPageFragment per media item. Page ids are the items' ids, so
 * getItemId and containsItem let the adapter keep or drop pages by item rather than by position.
 */
package detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout
import qa.DetailCallback

/** The pages of a detail screen, one per item, keyed by the item's id. */
class DetailPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val items: List<MediaItem>,
    private val callback: DetailCallback,
    private val dismissCallback: DismissFrameLayout.DismissCallback
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    init {
        // Pages the fragment manager restores get their callbacks again.
        fragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            // Fires for each fragment created directly in this manager (not in child managers),
            // new or restored. The callbacks are therefore set in the page's onCreate stage,
            // before onViewCreated copies them into its views.
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: android.os.Bundle?) {
                if (f is DetailPageFragment) {
                    f.mCallback = callback
                    f.dismissCallback = dismissCallback
                }
            }
        }, false)
    }

    override fun getItemCount() = items.size

    override fun createFragment(position: Int): Fragment = DetailPageFragment.newInstance(items[position])

    /**
     * A position outside the list gives NO_ID instead of throwing.
     */
    override fun getItemId(position: Int) = items.getOrNull(position)?.id ?: androidx.recyclerview.widget.RecyclerView.NO_ID

    /**
     * A linear scan over the items, so its cost grows with the list.
     */
    override fun containsItem(itemId: Long) = items.any { it.id == itemId }
}
