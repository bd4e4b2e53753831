/*
 * Runnable that hands a downloaded item to the DAO held by an editor fragment, so the stored
 * record is updated when the task runs. The kind value picks one of two paths. A value of 0 casts
 * the pair to a mosaic editor and a Mosaic; any other value casts them to PhotoEditorConstants and
 * a CutoutBackground. Each path reads the fragment's DAO field and casts it to StickerDaoImpl
 * before calling its update method.
 */
package app.editor.ui;

import androidx.fragment.app.Fragment;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;

import com.fenvaro.lib.photos.editor.view.MosaicEditorFragment;
import com.fenvaro.lib.photos.editor.view.PhotoEditorConstants;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.DownloadItem;
import com.fenvaro.lib.photos.download.bean.Mosaic;

public final class EditorCallbackTask implements Runnable {
    public final Fragment target;
    public final DownloadItem callback;
    public final int kind; // 0 = mosaic, otherwise cutout background

    public EditorCallbackTask(Fragment target, DownloadItem callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // kind 0 requires a MosaicEditorFragment target and a Mosaic callback. Any other value
        // requires PhotoEditorConstants and CutoutBackground. A mismatched pair throws
        // ClassCastException.
        switch (kind) {
            case 0:
                MosaicEditorFragment mosaicEditor = (MosaicEditorFragment) target;
                Mosaic mosaic = (Mosaic) callback;
                int i = MosaicEditorFragment.DEFAULT_INDEX;

                // When the fragment has no mosaicNavigator the task does nothing. A DAO that is
                // not a StickerDaoImpl throws ClassCastException at the cast below.
                DownloadDao mosaicDownloadDao = mosaicEditor.mosaicNavigator;
                if (mosaicDownloadDao != null) {
                    ((StickerDaoImpl) mosaicDownloadDao).updateMosaic(mosaic);
                }
                break;

            default:
                PhotoEditorConstants editorFragment = (PhotoEditorConstants) target;
                CutoutBackground background = (CutoutBackground) callback;
                int j = PhotoEditorConstants.BACKGROUND_INDEX;

                // The same rule as the mosaic path applies here: a null backgroundNavigator skips
                // the update.
                DownloadDao cutoutBackgroundDownloadDao = editorFragment.backgroundNavigator;
                if (cutoutBackgroundDownloadDao != null) {
                    ((StickerDaoImpl) cutoutBackgroundDownloadDao).updateCutoutBackground(background);
                }
                break;
        }
    }
}
