/*
 * Runnable that writes one FreeSticker back through the fragment's repository with
 * updateFreeSticker and does nothing while that repository is null; the cast requires the
 * repository to be a StickerDaoImpl.
 */
package app.poster.shop;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;
import com.fenvaro.lib.photos.download.bean.FreeSticker;

public final class FreeItemSaveTask implements Runnable {
    public final FreeShopFragment fragment;
    public final FreeSticker item;

    public FreeItemSaveTask(FreeShopFragment fragment, FreeSticker item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void run() {
        DownloadDao repository = this.fragment.repository;
        if (repository != null) {
            ((StickerDaoImpl) repository).updateFreeSticker(this.item);
        }

    }
}
