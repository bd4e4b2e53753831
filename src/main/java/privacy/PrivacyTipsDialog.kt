package privacy

import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.prefs.PrefsManager
import collage.collagemaker.photoeditor.R

/** Tells once that the private album's files live in the app and leave with it. */
class PrivacyTipsDialog(private val context: Context) {
    fun show() {
        AlertDialog.Builder(context)
            .setMessage(R.string.cgallery_privacy_tips)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener {
                PrefsManager.getInstance(context).defaultPrefs.edit().putBoolean("key_privacy_tips", true).apply()
            }
            .show()
    }
}
