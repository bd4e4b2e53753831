/*
 * Waits for the preview to be laid out at the photo's exact size, then starts the final processing
 * pipeline once. isSaving is shared through a Ref with the code that registers this listener. It
 * gates the work and is cleared before the task runs, so later layouts start no second task.
 */
package app.editor.ui

import android.graphics.RectF
import android.view.View
import app.editor.FinalProcessTask
import app.editor.preview.FinalEditorShow
import app.pipeline.PipeOperation
import com.fenvaro.lib.photos.editor.view.PhotoEditorConstants
import com.fenvaro.photos.imageprocs.PhotoParameter
import kotlin.jvm.internal.Ref

class FinalShowLayoutListener(
    private val isSaving: Ref.BooleanRef,
    private val editor: PhotoEditorConstants,
    private val photoSize: PhotoParameter.PhotoSize,
    private val finalEditorShow: Ref.ObjectRef<*>
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val showRect = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        if (isSaving.element) {
            editor.photoParameter?.apply {
                // Compares float sizes exactly, so a 1080x1920 photo needs a layout of width 1080
                // and height 1920.
                if (showRect.width() == photoSize.width.toFloat() && showRect.height() == photoSize.height.toFloat()) {
                    isSaving.element = false
                    (finalEditorShow.element as FinalEditorShow).run {
                        val processTask: PipeOperation<*, *, *> = FinalProcessTask(
                            editor.editorView,
                            this@apply,
                            this@run.finalBitmap
                        )
                        // The aspect ratio index is set through setRatio and also through the
                        // ratioIndex property before runPipe gets the task.
                        processTask.setRatio(editor.aspectRatioIndex)
                        processTask.ratioIndex = editor.aspectRatioIndex
                        editor.runPipe(processTask)
                    }
                }
            }
        }
    }

}
