package callback;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import app.cutout.ui.CancelOperateDialog;

/**
 * What CancelOperateDialog's OK closes: the cutout dialog (fragment) and the question (dialog).
 */
public final class CancelOperateCallback implements CancelOperateDialog.CancelOperateListener {
    public final DialogFragment fragment;
    public final Dialog dialog;

    public CancelOperateCallback(DialogFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
