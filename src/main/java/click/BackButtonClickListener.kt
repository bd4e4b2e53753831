package click

import android.view.View
import com.fenvaro.media.cv.ai.set.ui.ProgressFragment

/** The progress screen's back button: cancels the AI work and leaves. */
class BackButtonClickListener(private val fragment: ProgressFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.cancelAndExit()
    }
}
