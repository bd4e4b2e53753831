package listener

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment

/** A back button: kind 0 closes the activity given, kind 1 goes back from the fragment given. */
class BackButtonClickListener(private val owner: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> (owner as Activity).finish()
            else -> (owner as Fragment).activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }
}
