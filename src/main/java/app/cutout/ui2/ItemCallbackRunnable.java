/*
 * Saves one cutout background item through the download DAO held by a
 * ShopStencilBackgroundFragment, as a Runnable that can run off the main thread. The DAO is read
 * when run executes rather than when the task is built, and if it is null nothing is saved.
 */
package app.cutout.ui2;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;

public final class ItemCallbackRunnable implements Runnable {

    public final ShopStencilBackgroundFragment owner;
    public final CutoutBackground item;

    public ItemCallbackRunnable(ShopStencilBackgroundFragment shopStencilBackgroundFragment, CutoutBackground backgroundItem) {
        this.owner = shopStencilBackgroundFragment;
        this.item = backgroundItem;
    }

    @Override
    public final void run() {
        DownloadDao downloadDao = this.owner.downloadController;
        if (downloadDao != null) {
            CutoutBackground backgroundItem = this.item;
            ((StickerDaoImpl) downloadDao).updateCutoutBackground(backgroundItem);
        }

    }
}
