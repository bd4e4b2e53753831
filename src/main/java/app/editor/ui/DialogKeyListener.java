package app.editor.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenvaro.lib.photos.editor.view.CutoutFragment;

/**
 * Back in the hand cutout dialog acts as its cancel button: it asks before the work is dropped.
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    private final CutoutFragment fragment;

    public DialogKeyListener(CutoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP && fragment.getOkEnabled()) {
            fragment.showCancelDialog();
        }
        return true;
    }
}
