/*
 * Runnable that hands the captured background to the fragment's download controller, cast to
 * StickerDaoImpl, through updateCutoutBackground. The controller is read at run time, and a null
 * controller means nothing is done.
 */
package app.cutout.ui2;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;

public final class StrokeResultRunnable implements Runnable {
    public final ShopStencilBackgroundFragment fragment;
    public final CutoutBackground background;

    public StrokeResultRunnable(ShopStencilBackgroundFragment fragment, CutoutBackground background) {
        this.fragment = fragment;
        this.background = background;
    }

    @Override
    public final void run() {
        DownloadDao ctrl = fragment.downloadController;
        if (ctrl != null) {
            ((StickerDaoImpl) ctrl).updateCutoutBackground(background);
        }
    }
}
