/*
 * Saves one BackgroundItem through SingleShopFragment's download DAO. PrepareDownloadsTask runs it
 * on a new thread after resetting an item whose path is empty.
 */
package app.cutout.ui2;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;
import model.BackgroundItem;

public final class EmptyPathRetryRunnable implements Runnable {
    public final SingleShopFragment fragment;
    public final BackgroundItem item;

    public EmptyPathRetryRunnable(SingleShopFragment fragment, BackgroundItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void run() {
        DownloadDao dao = fragment.downloadManager;
        // Nothing is saved while the fragment's DAO is still null.
        if (dao != null) {
            ((StickerDaoImpl) dao).insertCutoutBackground(item);
        }
    }
}
