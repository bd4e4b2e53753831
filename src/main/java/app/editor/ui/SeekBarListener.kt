/*
 * Applies the mosaic brush size only when the user releases the seek bar. The final progress is
 * stored as the default stroke size and passed as a float to the activity's single editor, when
 * both exist.
 */
package app.editor.ui

import android.widget.SeekBar
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.view.MosaicEditorFragment

class SeekBarListener(private val editor: MosaicEditorFragment) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
//ignore
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
//ignore
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        editor.defaultStrokeSize = seekBar!!.progress
        editor.iEditorListener?.apply {
            val size = editor.defaultStrokeSize.toFloat()
            ((this as PhotoEditorActivity.ViewProvider).activity.singleEditor)?.apply {
                setBrushSize(size)
            }
        }
    }
}
