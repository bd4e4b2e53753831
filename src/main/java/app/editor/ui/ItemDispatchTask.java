/*
 * Runnable that passes one FreeSticker to the DAO reached through owner.owner.viewModel, casting
 * that DAO to StickerDaoImpl. When the DAO is null the task does nothing.
 */
package app.editor.ui;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;

import com.fenvaro.lib.photos.download.bean.FreeSticker;

public final class ItemDispatchTask implements Runnable {
    public final LayoutListObserver owner;
    public final FreeSticker item;

    public ItemDispatchTask(LayoutListObserver owner, FreeSticker item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        DownloadDao dao = this.owner.owner.viewModel;
        if (dao != null) {
            ((StickerDaoImpl) dao).updateFreeSticker(this.item);
        }
    }
}
