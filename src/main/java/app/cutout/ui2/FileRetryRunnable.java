/*
 * Saves one BackgroundItem through SingleShopFragment's download DAO. PrepareDownloadsTask runs it
 * on a new thread once an item's stored file is missing and its statuses have been reset.
 */
package app.cutout.ui2;

import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;
import model.BackgroundItem;

public final class FileRetryRunnable implements Runnable {
    public final SingleShopFragment fragment;
    public final BackgroundItem item;

    public FileRetryRunnable(SingleShopFragment fragment, BackgroundItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void run() {
        DownloadDao dao = fragment.downloadManager;
        // Skipped while the DAO is null.
        if (dao != null) {
            ((StickerDaoImpl) dao).insertCutoutBackground(item);
        }
    }
}
