/*
 * The layout is built in code as a vertical column of message, horizontal bar and counter text.
 * Because the dialog is not cancelable, neither back nor an outside tap closes it.
 */
package loading

import android.app.Dialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A dialog with a message, a progress bar and a "done / total" text, shown while files are worked on. */
class ProgressDialog(context: Context) : Dialog(context) {
    val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val messageView = TextView(context)
    private val textView = TextView(context)

    init {
        setCancelable(false)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(messageView)
            addView(progressBar)
            addView(textView)
        })
    }

    fun setProgress(progress: Int) {
        // The value counts against the bar's max, which is 100 unless the caller changes
        // progressBar.max.
        progressBar.progress = progress
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun setProgressText(text: String) = setText(text)

    fun setMessage(message: Int) = messageView.setText(message)

    /**
     * The String form fills the lower text, the same view that setText and setProgressText write
     * to.
     */
    fun setMessage(message: String) = setText(message)
}
