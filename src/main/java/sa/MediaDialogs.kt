package sa

import android.content.Context
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gb.getFormatSize
import java.io.File

/**
 * The gallery's confirm and rename dialogs. The screens know them under several names (delete,
 * decrypt, recover); each name below is one of these dialogs.
 */
object MediaDialogs {
    /**
     * Asks to delete; [onConfirm] gets whether the items go to the recycle bin (a check box shown
     * when [showRecyclerCheck], ticked at first).
     */
    @JvmStatic
    fun showDeleteDialog(context: Context, showRecyclerCheck: Boolean, onConfirm: (Boolean) -> Unit) {
        val check = CheckBox(context).apply {
            setText(R.string.cgallery_move_to_recycle_bin)
            isChecked = true
        }
        AlertDialog.Builder(context)
            .setMessage(R.string.cgallery_delete_confirm)
            .apply { if (showRecyclerCheck) setView(check) }
            .setPositiveButton(R.string.cgallery_delete) { _, _ -> onConfirm(check.isChecked) }
            .setNegativeButton(R.string.cgallery_cancel, null)
            .show()
    }

    @JvmStatic
    fun showConfirmDialog(context: Context, message: Int, onConfirm: () -> Unit) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.cgallery_cancel, null)
            .show()
    }

    /** Asks for a new name; [onRename] gets the name with the old extension and the path in the same folder. */
    @JvmStatic
    fun showRenameDialog(context: Context, item: MediaItem, onRename: (String, String) -> Unit) {
        val file = File(item.path ?: return)
        val input = EditText(context).apply {
            setText(file.nameWithoutExtension)
            setSingleLine()
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.cgallery_rename)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val name = input.text.toString().trim()
                if (name.isNotEmpty() && name != file.nameWithoutExtension) {
                    val newName = if (file.extension.isEmpty()) name else "$name.${file.extension}"
                    onRename(newName, File(file.parentFile, newName).path)
                }
            }
            .setNegativeButton(R.string.cgallery_cancel, null)
            .show()
    }

    @JvmStatic fun show(context: Context, showRecyclerCheck: Boolean, onConfirm: (Boolean) -> Unit) =
        showDeleteDialog(context, showRecyclerCheck, onConfirm)
    @JvmStatic fun showDeleteConfirm(context: Context, showRecyclerCheck: Boolean, onConfirm: (Boolean) -> Unit) =
        showDeleteDialog(context, showRecyclerCheck, onConfirm)
    @JvmStatic fun showDelete(context: Context, showRecyclerCheck: Boolean, onConfirm: (Boolean) -> Unit) =
        showDeleteDialog(context, showRecyclerCheck, onConfirm)
    @JvmStatic fun confirmDecrypt(context: Context, onConfirm: () -> Unit) =
        showConfirmDialog(context, R.string.cgallery_decrypt_confirm, onConfirm)
    @JvmStatic fun showDecryptDialog(context: Context, onConfirm: () -> Unit) = confirmDecrypt(context, onConfirm)
    @JvmStatic fun confirmRecover(context: Context, onConfirm: () -> Unit) =
        showConfirmDialog(context, R.string.cgallery_recover_confirm, onConfirm)
    @JvmStatic fun showRecoverDialog(context: Context, onConfirm: () -> Unit) = confirmRecover(context, onConfirm)
}

object MediaInfoFormatter {
    /** A detail screen's subtitle: the item's time and size. */
    @JvmStatic
    fun formatSubtitle(item: MediaItem): String =
        org.apache.commons.lang3.time.DateFormatUtils.format(item.timestamp, "yyyy/MM/dd HH:mm") + "  " + item.size.getFormatSize()
}
