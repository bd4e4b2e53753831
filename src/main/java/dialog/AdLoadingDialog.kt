package dialog

import android.app.Activity
import android.app.AlertDialog

/** The "loading ad" dialog: shows the layout given, then hands the dialog to the callback that loads the ad. */
class AdLoadingDialog(private val activity: Activity) {
    fun show(layoutRes: Int, callback: (AlertDialog) -> Unit) {
        val dialog = AlertDialog.Builder(activity).setView(layoutRes).setCancelable(false).create()
        dialog.show()
        callback(dialog)
    }
}
