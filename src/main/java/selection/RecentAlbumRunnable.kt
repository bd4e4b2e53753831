package selection

import android.view.View
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectWithTimeFragment

/** Once the album card is laid out, puts it above the screen, closed, ready to slide down. */
class RecentAlbumRunnable(private val fragment: SelectWithTimeFragment) : Runnable {
    override fun run() {
        fragment.albumCard.translationY = -fragment.albumCard.height.toFloat()
        fragment.albumCard.visibility = View.VISIBLE
    }
}
