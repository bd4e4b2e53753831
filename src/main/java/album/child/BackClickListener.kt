package album.child

import android.view.View

/** The album's toolbar back button: goes back as the system back does. */
class BackClickListener(private val fragment: AlbumChildFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.activity?.onBackPressed()
    }
}
