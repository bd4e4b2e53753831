package app.editor.ui;

import com.fenvaro.lib.photos.editor.view.CutoutFragment;

/**
 * Discard in the hand cutout's cancel dialog: the question and the cutout dialog both close, and
 * nothing is saved.
 */
public final class CancelDiscardListener implements CancelDialog.DiscardListener {
    private final CutoutFragment fragment;

    public CancelDiscardListener(CutoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDiscard() {
        CancelDialog dialog = fragment.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        fragment.dismiss();
    }
}
