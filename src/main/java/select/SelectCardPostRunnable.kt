package select

import android.view.View
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectFragment

/** Once the album card is laid out, puts it above the screen, closed, ready to slide down. */
class SelectCardPostRunnable(private val fragment: SelectFragment) : Runnable {
    override fun run() {
        fragment.albumCard.translationY = -fragment.albumCard.height.toFloat()
        fragment.albumCard.visibility = View.VISIBLE
    }
}
