/*
 * Updates one CutoutBackground through the owner's DAO when run. owner.dao is read only when run
 * executes, must be a StickerDaoImpl for the cast to hold, and when it is null the update is
 * skipped.
 */
package app.cutout.ui2;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;

public final class ShopBackgroundRunnable implements Runnable {
    public final BackgroundFragment owner;
    public final CutoutBackground item;

    public ShopBackgroundRunnable(BackgroundFragment owner, CutoutBackground item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        DownloadDao repository = owner.dao;
        if (repository != null) {
            ((StickerDaoImpl) repository).updateCutoutBackground(item);
        }
    }
}
