/*
 * Runnable that saves a changed FreeSticker through the owner fragment's repository.
 * FreeShopFragment starts it on a new thread so the database write stays off the main thread, and
 * a null repository skips the write.
 */
package app.poster.shop;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;
import com.fenvaro.lib.photos.download.bean.FreeSticker;

public final class ItemSaveTask implements Runnable {
    public final FreeShopFragment owner;
    public final FreeSticker item;

    public ItemSaveTask(FreeShopFragment owner, FreeSticker item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        DownloadDao repository = this.owner.repository;
        if (repository != null) {
            ((StickerDaoImpl) repository).updateFreeSticker(this.item);
        }

    }
}
