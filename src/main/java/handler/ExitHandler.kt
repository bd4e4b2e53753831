package handler

import android.app.Activity
import android.view.View

/** Closes the screen (the picker) when the user leaves a warning dialog. */
class ExitHandler(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.finish()
}
