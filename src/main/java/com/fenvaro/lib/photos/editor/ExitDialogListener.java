/*
 * Handles the exit-confirmation dialog: cancel does nothing, while confirm returns an OK result
 * marked as a back-press exit and then closes the dialog and the host activity.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Intent;

import callback.AdListener;

public final class ExitDialogListener implements AdListener {
    public final PhotoEditorActivity.OnExitListener callback;

    public ExitDialogListener(PhotoEditorActivity.OnExitListener exitDialogCallback) {
        this.callback = exitDialogCallback;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onConfirm() {
        Intent intent = new Intent();
        intent.putExtra("key_go_home", false);
        intent.putExtra("key_go_home_type", "onBackPressed");
        // -1 is Activity.RESULT_OK, and the result is set even when the activity is already
        // finishing.
        this.callback.host.setResult(-1, intent);
        // Dismissing and finishing are skipped once the host is finishing or destroyed.
        if (this.callback.host.isFinishing() || this.callback.host.isDestroyed()) {
            return;
        }
        this.callback.dialog.dismiss();
        this.callback.host.finish();
    }
}
