/*
 * Inserts one BackgroundItem through the owner's DAO when run. owner.taskManager is read at run
 * time rather than at construction, is cast to StickerDaoImpl, and a null value makes the run do
 * nothing.
 */
package app.cutout.ui2;

import app.cutout.model.BackgroundItem;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;

public final class BackgroundItemRunnable implements Runnable {
    public final ShopFragment owner;
    public final BackgroundItem item;

    public BackgroundItemRunnable(ShopFragment owner, BackgroundItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        DownloadDao taskManager = owner.taskManager;
        if (taskManager != null) {
            ((StickerDaoImpl) taskManager).insertCutoutBackground(item);
        }
    }
}
