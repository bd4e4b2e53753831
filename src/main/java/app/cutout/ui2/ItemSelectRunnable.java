package app.cutout.ui2;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;

import com.fenvaro.lib.photos.download.bean.CutoutStencil;

/**
 * Saves one stencil through the fragment's downloadController when run. It does nothing if the
 * controller is null. The controller is cast to StickerDaoImpl, so any other DownloadDao type
 * fails at run time.
 */
public final class ItemSelectRunnable implements Runnable {
    public final ShopStencilBackgroundFragment fragment;
    public final CutoutStencil stencil;

    public ItemSelectRunnable(final ShopStencilBackgroundFragment fragment, final CutoutStencil stencil) {
        this.fragment = fragment;
        this.stencil = stencil;
    }
    
    @Override
    public final void run() {
        final DownloadDao downloadController = this.fragment.downloadController;
        if (downloadController != null) {
            ((StickerDaoImpl)downloadController).updateCutoutStencil(this.stencil);
        }
    }
}
