package dialog

import android.content.Context
import collage.collagemaker.photoeditor.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** The gallery's dialogs, in its light or dark dialog theme. */
class GalleryDialogBuilder(context: Context, theme: Int) : MaterialAlertDialogBuilder(context, theme) {
    fun addCancelButton() = setNegativeButton(R.string.cgallery_cancel, null)
}
