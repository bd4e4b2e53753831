package x6;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.view.CutoutFragment;

/**
 * The editor behind the hand cutout dialog: a saved cutout goes on to the editor's
 * cutout-background panel (PhotoEditorActivity.showCutoutBackground).
 */
public final class CutoutSaveListener implements CutoutFragment.CutoutListener {
    public final PhotoEditorActivity activity;

    public CutoutSaveListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }
}
