/*
 * Writes one cutout background item back through the BackgroundFragment's DAO.
 * DownloadListObserver starts it on a new thread after resetting an item whose local file
 * disappeared, which persists the reset type, progress and state. With a null DAO the update is
 * skipped.
 */
package app.cutout.ui2;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;

public final class ItemCallbackTask implements Runnable {
    public final BackgroundFragment owner;

    public ItemCallbackTask(BackgroundFragment backgroundFragment, com.fenvaro.lib.photos.download.bean.CutoutBackground backgroundItem) {
        this.owner = backgroundFragment;
        this.item = backgroundItem;
    }

    public final com.fenvaro.lib.photos.download.bean.CutoutBackground item;

    @Override
    public final void run() {
        DownloadDao downloadDao = this.owner.dao;
        if (downloadDao != null) {
            com.fenvaro.lib.photos.download.bean.CutoutBackground backgroundItem = this.item;
            ((StickerDaoImpl) downloadDao).updateCutoutBackground(backgroundItem);
        }
    }
}
