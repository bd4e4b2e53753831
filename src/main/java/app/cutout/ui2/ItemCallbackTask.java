package app.cutout.ui2;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;

/**
 * Started on its own thread by DownloadListObserver after an item is reset. It skips storing when
 * repository is null.
 */
public final class ItemCallbackTask implements Runnable {
    public final BackgroundFragment owner;

    public ItemCallbackTask(BackgroundFragment backgroundFragment, t6.BackgroundItem backgroundItem) {
        this.owner = backgroundFragment;
        this.item = backgroundItem;
    }

    public final t6.BackgroundItem item;

    @Override
    public final void run() {
        DownloadDao downloadDao = this.owner.repository;
        if (downloadDao != null) {
            t6.BackgroundItem backgroundItem = this.item;
            ((StickerDaoImpl) downloadDao).updateCutoutBackground(backgroundItem);
        }
    }
}
