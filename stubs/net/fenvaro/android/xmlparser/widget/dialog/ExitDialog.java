package net.fenvaro.android.xmlparser.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import collage.collagemaker.photoeditor.R;

/**
 * Stand-in for the promotion SDK's exit dialog (which would also show an ad or a promoted app):
 * "Exit" closes the activity that showed it, "Cancel" stays.
 */
public class ExitDialog extends DialogFragment {
    public static final String TAG = "ExitDialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.exit_confirm, (dialog, which) -> activity.finish())
                .setNegativeButton(R.string.exit_cancel, null)
                .create();
    }
}
