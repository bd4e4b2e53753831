package com.fenvaro.media.cv.ai.set.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import collage.collagemaker.photoeditor.R

/**
 * The AI screens' warning dialog: a title, a message, a retry and an exit button. Unset texts keep
 * the layout's "processing failed" ones. A button closes the dialog, then runs its listener.
 */
class WarningDialogBuilder(private val context: Context) {
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var exitText: CharSequence? = null
    private var buttonVisibility = View.VISIBLE
    private var retryListener: View.OnClickListener? = null
    private var exitListener: View.OnClickListener? = null

    fun setTitle(text: CharSequence) { title = text }

    fun setMessage(text: CharSequence) { message = text }

    fun setExitText(text: CharSequence) { exitText = text }

    /** The retry button's visibility. */
    fun setButtonVisibility(visibility: Int) { buttonVisibility = visibility }

    fun setRetryListener(listener: View.OnClickListener) { retryListener = listener }

    fun setExitListener(listener: View.OnClickListener) { exitListener = listener }

    /** Builds the dialog and hands it to [present], which shows it. */
    fun show(present: (AlertDialog) -> Unit) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_ai_effect_warning, null)
        val dialog = AlertDialog.Builder(context).setView(view).setCancelable(false).create()
        title?.let { view.findViewById<TextView>(R.id.warning_title).text = it }
        message?.let { view.findViewById<TextView>(R.id.warning_message).text = it }
        val exit = view.findViewById<TextView>(R.id.warning_exit)
        exitText?.let { exit.text = it }
        val retry = view.findViewById<View>(R.id.warning_retry)
        retry.visibility = buttonVisibility
        retry.setOnClickListener { dialog.dismiss(); retryListener?.onClick(it) }
        exit.setOnClickListener { dialog.dismiss(); exitListener?.onClick(it) }
        present(dialog)
    }
}
