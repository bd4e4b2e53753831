/*
 * Builds an AlertDialog with a single choice of 2, 3 or 5 seconds and a repeat box, both preset
 * from the stored SlideShowSettings. OK saves the choice and then hands it to the listener, and
 * cancel does nothing.
 */
package com.fenvaro.photos.gallery.common.lib.widget.slider

import android.content.Context
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import collage.collagemaker.photoeditor.R
import slideshow.SlideShowSettings

/** Asks how a slide show runs (seconds per item, repeat) and starts it through [listener]. */
class SlideShowDialog(context: Context) {
    interface Callback {
        fun onStartSlideShow(settings: SlideShowSettings?)
    }

    var listener: Callback? = null
    private val seconds = intArrayOf(2, 3, 5)
    /**
     * A stored interval not in the list, say 4 seconds, gives index -1, which falls back to 0, the
     * 2-second choice.
     */
    private var chosen = seconds.indexOf(SlideShowSettings.load(context).intervalSeconds).coerceAtLeast(0)
    private val repeat = CheckBox(context).apply {
        setText(R.string.cgallery_slide_show_repeat)
        isChecked = SlideShowSettings.load(context).repeat
    }

    val dialog: AlertDialog = AlertDialog.Builder(context)
        .setTitle(R.string.cgallery_slide_show)
        .setSingleChoiceItems(seconds.map { context.getString(R.string.cgallery_slide_show_seconds, it) }.toTypedArray(), chosen) { _, which ->
            chosen = which
        }
        .setView(repeat)
        .setPositiveButton(android.R.string.ok) { _, _ ->
            val settings = SlideShowSettings(seconds[chosen], repeat.isChecked)
            // Saved before the listener runs, so the next dialog opens with this choice even when
            // no listener is set.
            SlideShowSettings.save(context, settings)
            listener?.onStartSlideShow(settings)
        }
        .setNegativeButton(R.string.cgallery_cancel, null)
        .create()
}
