/*
 * Click handler that dismisses the AlertDialog it was built with, but only while that dialog is
 * still showing; MivaRexFragment uses it for the update dialog's cancel button.
 */
package app.poster.shop;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

    }
}
