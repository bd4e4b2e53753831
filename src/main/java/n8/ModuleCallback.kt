package n8

import android.content.Context
import androidx.fragment.app.FragmentActivity

/** What the app adds to the AI effect screens: the interstitial before going on, and the count of finished effects. */
interface ModuleCallback {
    /** Runs onNoAd once an ad is closed or at once when none shows; false when nothing was tried. */
    fun showInterAd(activity: FragmentActivity, onNoAd: () -> Unit): Boolean
    fun onFinishAIEffectProcess(context: Context)
}
