package facetip

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import collage.collagemaker.photoeditor.R

/** Tells the user, when the picker opens for a face effect, to pick a photo with a clear face. */
class FaceTipDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.face_tip_title)
            .setMessage(R.string.face_tip_message)
            .setPositiveButton(R.string.face_tip_ok, null)
            .create()
}
