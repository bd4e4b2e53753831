package callbacks;

import android.content.DialogInterface;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

/** The title's list of forms closed: the arrow beside the title turns back. */
public final class ShareDialogDismissListener implements DialogInterface.OnDismissListener {
    public final PhotoEditorActivity activity;

    public ShareDialogDismissListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.previewImage.setRotation(0.0f);
    }
}
