/*
 * Receives the cutout dialog's callbacks and hands each saved file to the editor activity as a
 * file Uri, together with the saved bitmap's width and height; only the two save callbacks do
 * anything.
 */
package cutout;

import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvaro.aicutoutlib.AiCutoutDialogFragment;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import java.io.File;

/** Takes a saved cutout into the editor: the cut-out image becomes the photo being edited. */
public final class CutoutResultListener implements AiCutoutDialogFragment.CutoutCallback {
    public final PhotoEditorActivity activity;

    public CutoutResultListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onParameterReady(CutoutParameter parameter) {
    }

    @Override
    public void onSaveCutout(Bitmap maskBitmap, String path, CutoutParameter cutoutParameter) {
        // The path gives the Uri and the bitmap only gives its size, so a save missing either one
        // is dropped without calling the activity.
        if (path != null && maskBitmap != null) {
            activity.onCutoutResult(Uri.fromFile(new File(path)), maskBitmap.getWidth(), maskBitmap.getHeight());
        }
    }

    @Override
    public void onSaveAiBitmap(Bitmap originBitmap, String path, CutoutParameter cutoutParameter) {
        // Handled exactly like a cutout save, so the original bitmap's size is reported with its
        // path.
        onSaveCutout(originBitmap, path, cutoutParameter);
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void release() {
    }
}
