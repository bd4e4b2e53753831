package app.cutout.ui2;

import app.cutout.model.BackgroundItem;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;

/**
 * Writes the background to the download store on whatever thread runs it. Skipped when the owner's
 * repository is null. A DownloadDao other than StickerDaoImpl fails the cast.
 */
public final class ShopBackgroundRunnable implements Runnable {
    public final BackgroundFragment owner;
    public final BackgroundItem item;

    public ShopBackgroundRunnable(BackgroundFragment owner, BackgroundItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        DownloadDao repository = owner.repository;
        if (repository != null) {
            ((StickerDaoImpl) repository).insertCutoutBackground(item);
        }
    }
}
