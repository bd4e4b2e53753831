package net.fenvaro.android.xmlparser.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import collage.collagemaker.photoeditor.R;

import install.AppInstallChecker;

/**
 * Stand-in for the promotion SDK's rate dialog, which can't be had. "Rate" marks the app rated
 * (APP_RATE in the default preferences, so back no longer asks) and opens the app's store page;
 * "Exit" closes the activity that showed it.
 */
public class RateDialog extends DialogFragment {
    public static final String TAG = "RateDialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("APP_RATE", true).apply();
                    AppInstallChecker.openStoreListing(activity);
                })
                .setNegativeButton(R.string.rate_exit, (dialog, which) -> activity.finish())
                .create();
    }
}
