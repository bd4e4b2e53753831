package app.cutout.ui2;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;

/**
 * Stores the item through downloadController and does nothing when no controller is set. The
 * controller must be a StickerDaoImpl.
 */
public final class ItemCallbackRunnable implements Runnable {

    public final ShopStencilBackgroundFragment owner;
    public final t6.BackgroundItem item;

    public ItemCallbackRunnable(ShopStencilBackgroundFragment shopStencilBackgroundFragment, t6.BackgroundItem backgroundItem) {
        this.owner = shopStencilBackgroundFragment;
        this.item = backgroundItem;
    }

    @Override
    public final void run() {
        DownloadDao downloadDao = this.owner.downloadController;
        if (downloadDao != null) {
            t6.BackgroundItem backgroundItem = this.item;
            ((StickerDaoImpl) downloadDao).updateCutoutBackground(backgroundItem);
        }

    }
}
