/*
 * Feeds ViewPager2 a fixed list of fragments that are already built. Page i is fragments[i], and
 * the count is the list size.
 */
package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/** A home screen's pages: the given fragments, in order. */
class HomePagerAdapter(fm: FragmentManager, lifecycle: Lifecycle, private val fragments: List<Fragment>) :
    FragmentStateAdapter(fm, lifecycle) {
    override fun getItemCount() = fragments.size

    /**
     * Returns the stored instance each time rather than building a new fragment.
     */
    override fun createFragment(position: Int) = fragments[position]
}
