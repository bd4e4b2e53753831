/*
 * Writes one CutoutStencil through the owner's DAO; ShopListObserver runs it on a new thread after
 * clearing stale file paths.
 */
package app.cutout.ui2;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;
import app.shop.model.CutoutStencil;

public final class ItemRefreshRunnable implements Runnable {
    public final MultiShopFragment owner;

    public final CutoutStencil item;

    public ItemRefreshRunnable(MultiShopFragment owner, CutoutStencil item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        DownloadDao dao = owner.downloadManager;

        if (dao != null) {
            CutoutStencil item = this.item;

            // Any DownloadDao other than StickerDaoImpl makes this cast throw ClassCastException.
            StickerDaoImpl stickerDao = (StickerDaoImpl) dao;

            stickerDao.insertCutoutStencil(item);
        }

    }
}
