package listener

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle

/** The host that may put the gift switch into a screen's gift container. */
interface OnGiftSwitchViewListener {
    fun showGiftSwitch(context: FragmentActivity, lifecycle: Lifecycle, gift: FrameLayout)
}
