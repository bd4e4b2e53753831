/*
 * Runnable that hands the captured stencil to the fragment's download controller by casting it to
 * StickerDaoImpl and calling updateCutoutStencil. The controller is read when run executes, and if
 * it is null nothing happens.
 */
package app.cutout.ui2;

import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;

public final class ColorResultRunnable implements Runnable {
    public final ShopStencilBackgroundFragment fragment;
    public final CutoutStencil stencil;

    public ColorResultRunnable(ShopStencilBackgroundFragment fragment, CutoutStencil stencil) {
        this.fragment = fragment;
        this.stencil = stencil;
    }

    @Override
    public final void run() {
        DownloadDao ctrl = fragment.downloadController;
        if (ctrl != null) {
            ((StickerDaoImpl) ctrl).updateCutoutStencil(stencil);
        }
    }
}
