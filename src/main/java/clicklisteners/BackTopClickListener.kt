package clicklisteners

import android.view.View
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment

/** The back-to-top button: scrolls the grid to its first item. */
class BackTopClickListener(private val fragment: BaseMediaFragment, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.recyclerView?.scrollToPosition(0)
        BaseMediaFragment.hideBackTopButton(fragment)
    }
}
