/*
 * Updates one CutoutStencil through the owner's DAO when run. The dao field is read when run
 * executes, not at construction, must be a StickerDaoImpl, and a null dao skips the update.
 */
package app.cutout.ui2;

import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;

public final class StencilItemRetryRunnable implements Runnable {
    public final BackgroundFragment owner;
    public final CutoutStencil item;

    public StencilItemRetryRunnable(BackgroundFragment owner, CutoutStencil item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        DownloadDao repository = owner.dao;
        if (repository != null) {
            ((StickerDaoImpl) repository).updateCutoutStencil(item);
        }
    }
}
