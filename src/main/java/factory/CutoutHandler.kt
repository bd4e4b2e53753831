package factory

import android.app.Activity
import config.CutoutConfig

/** What the app does with a saved cutout. */
interface CutoutHandler {
    fun onCutoutSaved(activity: Activity, imagePath: String, sourcePath: String?, config: CutoutConfig?)
}
